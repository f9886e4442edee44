/*
 * Hosts the profile web pages. It puts a ProfileWebFragment in the web container and passes along
 * the auth token captured into the launching intent. Edit pages that ProfileWebFragment adds on
 * top are popped by back, which also reloads the profile so edits show.
 */
package com.teldelor.exceed.ui.main.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.teldelor.exceed.ExceedApp;
import com.teldelor.exceed.R;
import com.teldelor.exceed.utils.FragmentUtils;
import com.teldelor.exceed.utils.ThemeUtils;
import com.teldelor.exceed.utils.UiUtils;
import com.teldelor.neeman.impl.NeemanWebActivity;
import com.teldelor.neeman.impl.NeemanWebFragment;

public class ProfileWebActivity extends NeemanWebActivity {

    /**
     * Set in showFragment; onBackPressed reloads it after popping an edit page.
     */
    private ProfileWebFragment profileWebFragment;

    /**
     * Returns the intent it started, so a caller can reuse it.
     */
    public static Intent start(Activity activity) {
        Intent intent = newIntent(activity);
        activity.startActivity(intent);
        return intent;
    }

    public static Intent newIntent(Activity activity) {
        // The session cookie the profile pages need (see getAuthCookie).
        return new Intent(activity, ProfileWebActivity.class)
                .putExtra("auth", ExceedApp.get().getComponent().dataManager().getAuthToken());
    }

    /**
     * Colours the toolbar and status bar from the theme after creation, and only when the layout
     * has a toolbar.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(ThemeUtils.getToolbarBgColor());
            toolbar.setTitleTextColor(ThemeUtils.getToolbarTextColor());
            UiUtils.setStatusBarColor(this, ThemeUtils.getToolbarBgColor());
        }
    }

    @Override
    protected void showFragment() {
        profileWebFragment = ProfileWebFragment.newInstance();
        FragmentUtils.replace(getSupportFragmentManager(), profileWebFragment, R.id.web_fragment_container);
    }

    /**
     * The visible fragment gets first refusal. If it returns true from its own onBackPressed,
     * nothing else happens.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.web_fragment_container);
        if (fragment != null && (fragment instanceof NeemanWebFragment) &&
                ((NeemanWebFragment) fragment).onBackPressed()) {
            return;
        }

        // A back-stack entry means an edit page is on top. Popping it and reloading the profile
        // refreshes the profile after the edit.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0){
            getSupportFragmentManager().popBackStack();
            profileWebFragment.reload();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reads the token captured when the intent was built, not the current token in DataManager.
     */
    @Override
    public String getAuthCookie() {
        return getIntent().getStringExtra("auth");
    }
}
