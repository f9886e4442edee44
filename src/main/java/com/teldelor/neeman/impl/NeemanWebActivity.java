package com.teldelor.neeman.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.teldelor.exceed.R;

/**
 * Generic web screen: shows one URL in a NeemanWebFragment under a toolbar titled with the given
 * label.
 */
public class NeemanWebActivity extends AppCompatActivity {

    public static final String EXTRA_KEY_URL = "EXTRA_KEY_URL";
    public static final String EXTRA_KEY_TITLE = "EXTRA_KEY_TITLE";
    public static final String EXTRA_KEY_SHOW_UP_BUTTON = "EXTRA_KEY_SHOW_UP_BUTTON";

    /**
     * showUpButton puts a back arrow on the toolbar, which acts like the Back key.
     */
    public static Intent newIntent(Context context, String url, String title, boolean showUpButton) {
        Intent intent = new Intent(context, NeemanWebActivity.class);
        intent.putExtra(EXTRA_KEY_URL, url);
        intent.putExtra(EXTRA_KEY_TITLE, title);
        intent.putExtra(EXTRA_KEY_SHOW_UP_BUTTON, showUpButton);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_web_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra(EXTRA_KEY_SHOW_UP_BUTTON, false));
        }
        String title = getIntent().getStringExtra(EXTRA_KEY_TITLE);
        if (title != null) {
            setTitle(title);
        }
        // The fragment on top again after a pop puts its title back.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.web_fragment_container);
                if (fragment instanceof NeemanWebFragment) {
                    ((NeemanWebFragment) fragment).resetTitle();
                }
            }
        });
    }

    /**
     * The fragment is shown once setContentView in onCreate has created its container.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showFragment();
    }

    protected void showFragment() {
        NeemanWebFragment fragment = NeemanWebFragment.newInstance(
                getIntent().getStringExtra(EXTRA_KEY_URL), getIntent().getStringExtra(EXTRA_KEY_TITLE));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.web_fragment_container, fragment)
                .commit();
    }

    /**
     * The session cookie for the pages, as a Cookie header value. This generic screen has none of
     * its own, so its pages use the cookies the WebView already stores.
     */
    public String getAuthCookie() {
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The page goes back first (popups, then history); the screen closes when it cannot.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.web_fragment_container);
        if (fragment instanceof NeemanWebFragment && ((NeemanWebFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
