/*
 * Soft-keyboard helpers: a layout-height heuristic that reports whether the keyboard is visible,
 * plus show and hide calls through InputMethodManager.
 */
package com.teldelor.exceed.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.teldelor.exceed.ExceedApp;

public class KeyboardUtils {


    /**
     * The listener stays on rootLayout's view tree and is not removed here, so it runs on every
     * global layout pass and reports the current state even when that state has not changed.
     */
    public static void setKeyboardVisibilityListener(final Activity activity, final ViewGroup rootLayout, final KeyboardVisibilityListener keyboardVisibilityListener) {
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // With a 1920 px root view, a 1100 px layout and the content area starting at 75
                // px, the difference is 745, which counts as the keyboard being visible.
                int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight() - activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
                if (heightDiff < 250) { // if more than 250 pixels, its probably a keyboard...
                    keyboardVisibilityListener.onKeyboardVisibilityChanged(false);
                } else {
                    keyboardVisibilityListener.onKeyboardVisibilityChanged(true);
                }
            }
        });
    }

    public static void hideKeyboard(Activity activity) {
        // Only if some view has focus:
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Uses the application context, so it needs no focused view; toggleSoftInput flips the current
     * state, so calling it while the keyboard is shown hides it.
     */
    public static void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) ExceedApp.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public interface KeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean keyboardVisible);
    }
}
