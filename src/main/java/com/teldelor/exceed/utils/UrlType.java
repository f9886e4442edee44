package com.teldelor.exceed.utils;

/**
 * Url categories, with UNKNOWN standing for a url in none of the other ones.
 */
public enum UrlType {
    ACTIVITY, PATH, PAGE, COLLECTION, PLAN, CATALOG, LINK, UNKNOWN
}
