/*
 * Keeps the server address the app talks to, built from a stored subdomain plus the fixed
 * BuildConfig domain, along with relative page paths. init() restores the subdomain from shared
 * preferences, and init(String) records a new one and saves it. Both pass through setSubDomain,
 * which rewrites DOMAIN and BASE_URL together. These are mutable statics, so code should read
 * BASE_URL only after one of the init calls has run.
 */
package com.teldelor.exceed;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.teldelor.exceed.data.local.PrefsHelper;

public class Config {

    public static final String REGISTRATION_URL = "student/home/edit_company_info";
    public static final String  WELCOME_URL = "student/home/welcome_page";


    public static final String KEY_BASE_DOMAIN = "KEY_BASE_DOMAIN";
    public static String SUB_DOMAIN = "";
    public static String CORE_DOMAIN = BuildConfig.DOMAIN;
    public static String DOMAIN = SUB_DOMAIN + "." + CORE_DOMAIN;
    public static String BASE_URL = "https://" + DOMAIN + "/";
    public static final long WHO_AM_I_FETCH_INTERVAL = 10 * 60 * 1000; // 10 minutes

    // Paths
    public final static String AUTH_URL = "student/authentication";
    public final static String MENTOR_URL = "student/user_mentor_cards";
    public final static String MY_LIST_URL = "student/home";
    public final static String HISTORY_URL = "student/home/history";
    public final static String CATALOG_LIST_URL = "student/catalog/list";
    public final static String CATALOG_HOME_URL = "student/catalog";
    public final static String FCM_REGISTER_DEVICE_URL = "android_registration_tokens";
    public final static String MANAGE_URL = "/manage";
    public final static String PROFILE_URL = "student/profile";

    public static void init() {
        // Needs ExceedApp.onCreate to have set the instance first. A key that was never stored
        // reads as "", which gives the leading-dot domain.
        SharedPreferences pref = ExceedApp.get()
                .getSharedPreferences(PrefsHelper.PREF_FILE_NAME, Context.MODE_PRIVATE);
        setSubDomain(pref.getString(KEY_BASE_DOMAIN, ""));
    }

    public static void init(String subdomain) {
        Crashlytics.setString("subdomain", subdomain);
        // apply() writes to disk in the background, but the fields change at once below, so
        // callers see the new URL immediately.
        ExceedApp.get().getSharedPreferences(PrefsHelper.PREF_FILE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_BASE_DOMAIN, subdomain)
                .apply();
        setSubDomain(subdomain);
    }


    public static String getSubDomain() {
        return SUB_DOMAIN;
    }

    private static void setSubDomain(String subDomain) {
        SUB_DOMAIN = subDomain;
        DOMAIN = SUB_DOMAIN + "." + BuildConfig.DOMAIN;
        BASE_URL = "https://" + DOMAIN + "/";
    }

    public static boolean isGRT() {
        return "sampleclient".equals(SUB_DOMAIN);
    }
}
