/*
 * Hosts SetupAccountFragment inside the web activity layout and returns its outcome to the caller
 * as an activity result. start launches it for a result using the caller's request code.
 * onSetupReady, which can be called from within this package, turns its boolean into RESULT_OK or
 * RESULT_CANCELED and finishes the activity.
 */
package com.teldelor.exceed.ui.main.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;

import com.teldelor.exceed.R;
import com.teldelor.exceed.ui.main.WebActivity;
import com.teldelor.exceed.utils.FragmentUtils;
import com.teldelor.exceed.utils.ThemeUtils;
import com.teldelor.exceed.utils.UiUtils;

public class SetupAccountActivity extends WebActivity {

    private SetupAccountFragment setupAccountFragment;

    public static Intent start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SetupAccountActivity.class);
        activity.startActivityForResult(intent, requestCode);
        // The returned Intent has already been used to start the activity, so changing it
        // afterwards has no effect.
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_web_activity);
        getActivityComponent().inject(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs in onPostCreate, after setContentView in onCreate has created the fragment
        // container. A recreated activity keeps its restored fragment.
        if (savedInstanceState == null) showFragment();
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The layout may have no toolbar, in which case the status bar keeps its colour as well.
        if (toolbar != null) {
            toolbar.setBackgroundColor(ThemeUtils.getToolbarBgColor());
            toolbar.setTitleTextColor(ThemeUtils.getToolbarTextColor());
            UiUtils.setStatusBarColor(this, ThemeUtils.getToolbarBgColor());
        }
    }

    protected void showFragment() {
        // This is the only place the field is set, so after recreation it stays null even though a
        // restored fragment is showing.
        setupAccountFragment = SetupAccountFragment.newInstance();
        FragmentUtils.replace(getSupportFragmentManager(), setupAccountFragment,
                R.id.web_fragment_container);
    }

    void onSetupReady(boolean isSuccess) {
        exit(isSuccess);
    }

    private void exit(boolean isSuccess) {
        // Guards against a second call once finishing has begun, so only the first outcome is set
        // as the result.
        if (isFinishing()) return;

        setResult(isSuccess ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
