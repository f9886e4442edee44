/*
 * Classifies URL strings by looking for fixed path fragments, and extracts ID segments from them.
 * Most checks are plain substring tests on the whole string. A fragment found in the host, the
 * query or a longer segment therefore also matches, and a null URL makes these bare contains
 * checks throw. Only isSamePath and isSubPathOfUrl parse with java.net.URL; they compare paths
 * alone and return false when parsing fails.
 */
package com.teldelor.exceed.utils;

import java.net.URL;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class UrlUtils {

    public static boolean isSamePath(String url, String otherUrl) {
        try {
            String path = new URL(url).getPath();
            String otherPath = new URL(otherUrl).getPath();

            return StringUtils.strip(path, "/").equals(StringUtils.strip(otherPath, "/"));
        } catch (Exception e) {
            Timber.e(e, "Can't parse url: " + url + " or " + otherUrl);
            return false;
        }
    }


    //CATALOG RELATED

    /**
     * Checks if the url is an internal catalog url
     */
    public static boolean isCatalogUrl(String url) {
        // Any URL containing /catalog counts, which also covers the browse and list URLs, plus
        // discover, library and plan pages.
        return url.contains("/catalog") || isDiscoverUrl(url) || isLibraryUrl(url) || isPlanUrl(url);
    }

    public static boolean isBrowseUrl(String url) {
        return url.contains("/catalog/browse");
    }

    public static boolean isTopicUrl(String url) {
        return url.contains("/catalog/list");
    }

    public static boolean isDiscoverUrl(String url) {
        return url.contains("/discover");
    }

    public static boolean isLibraryUrl(String url) {
        return url.contains("/student/library") || url.contains("/student/home");
    }

    public static boolean isPlanUrl(String url) {
        return url.contains("/student/plan");
    }

    /**
     * Given a url it will check if it's a child path of given path
     * It will return true also if equals
     */
    public static boolean isSubPathOfUrl(String path, String url) {
        try {
            path = StringUtils.strip(path, "/");//remove slashes

            String urlPath = new URL(url).getPath();
            urlPath = StringUtils.strip(urlPath, "/");//remove slashes

            // The prefix test works on characters, not segments: path "catalog/list" matches the
            // URL path "catalog/listing", and an empty or all-slash path matches everything.
            return urlPath.startsWith(path);
        } catch (Exception e) {
            Timber.e(e, "Can't parse url: " + url);
            return false;
        }
    }

    public static boolean isSubPathOfPath(String parentPath, String childPath) {
        parentPath = StringUtils.strip(parentPath, "/");
        childPath = StringUtils.strip(childPath, "/");

        return childPath.startsWith(parentPath);
    }

    public static boolean isActivity(String url) {
        return url.contains("/activity/") || url.contains("/page/") || isLegacyActivity(url);
    }

    public static boolean isLegacyActivity(String url) {
        return url.contains("/home/show_enrollment/") || url.contains("/catalog/show/");
    }

    //This is naive logic, if url is activity inside path (thus is path activity) it will return true
    public static boolean isPathActivity(String url) {
        return url.contains("/path/") && url.contains("/activity/");
    }

    public static boolean isPath(String url) {
        return url.contains("/path/") && !url.contains("/activity/");
    }

    public static boolean isCollection(String url) {
        // URLs that also contain /path/ or /activity/ are excluded here and left to the path and
        // path-in-collection checks.
        return url.contains("/collection/") && !url.contains("/activity/") && !url.contains("/path/");
    }

    /**
     * if url is pathInCollection, will return true for both activity or main path screen
     */
    public static boolean isPathInCollection(String url) {
        return url.contains("/collection/") && url.contains("/path/");
    }

    public static boolean isAssessment(String url) {
        // A query parameter value also matches, so a URL tagged as a course assessment counts even
        // without an assessment path.
        return url.contains("/assessment_responses/") || url.contains("/assessment_response_questions/") || url.contains("neeman-activity-type=CourseAssessment");
    }

    public static boolean isAssessmentQuestion(String url) {
        return url.contains("/assessment_responses/take") || url.contains("assessment_responses/answer");
    }

    public static boolean isAssessmentReport(String url) {
        return url.contains("/assessment_responses/report/");
    }

    public static boolean isAssessmentConfirmation(String url) {
        return url.contains("/assessment_responses/confirm_completion/");
    }

    public static boolean isEvolveCourse(String url) {
        return url.contains("/enrollment_course_activities/launch/");
    }

    public static boolean isAwardPage(String url) {
        return url.contains("/student/award/");
    }

    public static String getActivityId(String url) {
        return extractPathParam(url, "/activity");
    }

    public static String getEvolveActivityId(String url) {
        return extractPathParam(url, "/launch");
    }

    public static String getPathId(String url) {
        return extractPathParam(url, "/path");
    }

    public static boolean isPrintUrl(String url) {
        // A null url returns false instead of throwing.
        return url != null && url.contains("print_");
    }


    public static String extractPathParam(String url, String param) {
        try {
            //No such param in the url
            if (!url.contains(param)) {
                return null;
            }

            int start = url.indexOf(param) + param.length() + 1;
            int end = url.indexOf("/", start);

            //For the query activity params
            if (end < 0) {
                end = url.indexOf("?", start);
            }
            // With neither '/' nor '?' after it, the segment runs to the end of the string. If the
            // URL ends right at the parameter, start passes the length, substring throws, and null
            // is returned.
            return url.substring(start, end < 0 ? url.length() : end);
        } catch (Exception e) {
            Timber.e(e, "Can't extract param %s, %s", url, param);
            return null;
        }
    }
}
