/*
 * Static helpers that add or replace a fragment in a container by building a transaction and
 * committing it, with or without a back-stack entry. Every path starts in newTransactionNoAnim,
 * which begins the transaction and adds a back-stack entry only when the tag is non-empty.
 * newTransaction adds slide animations on top of that. Any failure while building or committing is
 * caught and logged, so callers get no signal that nothing changed.
 */
package com.teldelor.exceed.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.teldelor.exceed.R;

import timber.log.Timber;

public class FragmentUtils {

    /**
     * A null tag means no back-stack entry, so Back will not reverse this replace.
     */
    public static void replaceNoAnim(FragmentManager fragmentManager, Fragment fragment, int layoutId) {
        replaceNoAnim(fragmentManager, fragment, layoutId, null);
    }

    public static void replace(FragmentManager fragmentManager, Fragment fragment, int layoutId) {
        replace(fragmentManager, fragment, layoutId, null);
    }

    /**
     * See {@link FragmentTransaction#replace}
     */
    public static void replaceNoAnim(FragmentManager fragmentManager, Fragment fragment, int layoutId, String tag) {
        // Any exception, including the IllegalStateException that commit throws once the manager's
        // state has been saved, is logged and swallowed rather than propagated.
        try {
            newTransactionNoAnim(fragmentManager, tag)
                    .replace(layoutId, fragment, tag)
                    .commit();
        } catch (Exception e) {
            Timber.e(e, "Can't replace fragment");
        }
    }

    /**
     * See {@link FragmentTransaction#replace}
     */
    public static void replace(FragmentManager fragmentManager, Fragment fragment, int layoutId, String tag) {
        try {
            newTransaction(fragmentManager, tag)
                    .replace(layoutId, fragment, tag)
                    .commit();
        } catch (Exception e) {
            Timber.e(e, "Can't replace fragment");
        }
    }

    public static void add(FragmentManager fragmentManager, Fragment fragment, int layoutId) {
        add(fragmentManager, fragment, layoutId, null);
    }

    public static void addNoAnim(FragmentManager fragmentManager, Fragment fragment, int layoutId, String tag) {
        try {
            newTransactionNoAnim(fragmentManager, tag)
                    .add(layoutId, fragment, tag)
                    .commit();
        } catch (Exception e) {
            Timber.e(e, "Can't add fragment");
        }
    }

    /**
     * See {@link FragmentTransaction#add}
     */
    public static void add(FragmentManager fragmentManager, Fragment fragment, int layoutId, String tag) {
        try {
            newTransaction(fragmentManager, tag)
                    .add(layoutId, fragment, tag)
                    .commit();
        } catch (Exception e) {
            Timber.e(e, "Can't add fragment");
        }
    }

    private static FragmentTransaction newTransaction(FragmentManager fragmentManager, String tag) {
        FragmentTransaction transaction = newTransactionNoAnim(fragmentManager, tag);

        // The order is enter, exit, popEnter, popExit: the new fragment slides in from the right,
        // and the pop pair reverses the direction when the back-stack entry is popped.
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

        return transaction;
    }

    private static FragmentTransaction newTransactionNoAnim(FragmentManager fragmentManager, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The same tag names both the back-stack entry and the fragment, so a null or empty tag
        // skips the back stack entirely.
        if (!TextUtils.isEmpty(tag)) {
            transaction.addToBackStack(tag);
        }

        return transaction;
    }
}
