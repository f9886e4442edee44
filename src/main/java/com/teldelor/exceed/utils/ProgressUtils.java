/*
 * Shows a loading dialog and later dismisses it. A weak reference tracks only the most recently
 * shown dialog, so hideDialog cannot reach an earlier one.
 */
package com.teldelor.exceed.utils;

import android.app.ProgressDialog;
import android.content.Context;

import java.lang.ref.WeakReference;

public class ProgressUtils {

    private static WeakReference<ProgressDialog> progressDialogWeak;

    public static void showDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Wait while loading...");
        progressDialog.show();

        progressDialogWeak = new WeakReference<ProgressDialog>(progressDialog);
    }

    public static void hideDialog() {
        // Each check covers a case with nothing to dismiss: no dialog was ever shown, the dialog
        // was already collected, or it is no longer showing.
        if (progressDialogWeak != null && progressDialogWeak.get() != null && progressDialogWeak.get().isShowing()) {
            progressDialogWeak.get().dismiss();
        }
    }

    public static void setDialogVisible(Context context, boolean show) {
        if (show) {
            showDialog(context);
        } else {
            hideDialog();
        }
    }
}
