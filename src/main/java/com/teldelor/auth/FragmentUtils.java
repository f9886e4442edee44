/*
 * Runs each fragment add or replace as one committed transaction, logging and swallowing any
 * exception. A non-empty back-stack name turns on slide animations, pushes the change onto the
 * back stack and becomes the fragment tag. Without a name, the change is not animated and Back
 * cannot undo it.
 */
package com.teldelor.auth;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import timber.log.Timber;

public class FragmentUtils {

    /**
     * Passes a null name, so it acts the same as the three-argument replace: no animation and no
     * back-stack entry.
     */
    public static void replaceNoAnim(FragmentManager fm, Fragment fragment, int resId) {
        replace(fm, fragment, resId, null);
    }

    public static void replace(FragmentManager fm, Fragment fragment, int resId) {
        replace(fm, fragment, resId, null);
    }

    public static void replace(FragmentManager fm, Fragment fragment, int resId, String backStateName) {
        try {
            newTransaction(fm, backStateName)
                    .replace(resId, fragment, backStateName)
                    .commit();
        } catch (Exception e) {
            // Commit can throw, for example once the host has saved its state. The failure is only
            // logged and the fragment is not shown.
            Timber.e(e, "Can't replace fragment");
        }
    }

    public static void add(FragmentManager fm, Fragment fragment, int resId) {
        add(fm, fragment, resId, null);
    }

    public static void add(FragmentManager fm, Fragment fragment, int resId, String backStateName) {
        try {
            newTransaction(fm, backStateName)
                    .add(resId, fragment, backStateName)
                    .commit();
        } catch (Exception e) {
            Timber.e(e, "Can't add fragment");
        }
    }

    private static FragmentTransaction newTransaction(FragmentManager fm, String backStateName) {
        FragmentTransaction transaction = fm.beginTransaction();
        if (!TextUtils.isEmpty(backStateName)) {
            // The first pair animates the forward change. The second pair plays when this entry is
            // popped from the back stack.
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            transaction.addToBackStack(backStateName);
        }
        return transaction;
    }
}
