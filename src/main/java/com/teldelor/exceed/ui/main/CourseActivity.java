package com.teldelor.exceed.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.teldelor.exceed.R;
import com.teldelor.exceed.event.RefreshCatalogEvent;
import com.teldelor.exceed.utils.FragmentUtils;
import com.teldelor.exceed.utils.UiUtils;

/**
 * Shows one course URL in a full-screen PopFragment and posts a catalog refresh when destroyed.
 */
public class CourseActivity extends WebActivity {
    
    public static final String KEY_COURSE_URL = "KEY_COURSE_URL";
    public static final String KEY_OFFLINE_COURSE_ID = "KEY_OFFLINE_COURSE_ID";

    public CourseActivity() {
    }

    /**
     * Returns the intent that was already started.
     */
    public static Intent start(Activity activity, String courseUrl) {
        Intent intent = newIntent(activity, courseUrl);
        activity.startActivity(intent);
        return intent;
    }
    
    public static Intent newIntent(Activity activity, String courseUrl) {
        Intent intent = new Intent(activity, CourseActivity.class);
        intent.putExtra(KEY_COURSE_URL, courseUrl);
        return intent;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted on every destroy, whether or not the activity is finishing.
        refreshCatalog();
    }

    private void refreshCatalog() {
        getBus().post(new RefreshCatalogEvent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the web_activity layout set by WebActivity.onCreate. This layout must also hold
        // fragment_container, since every fragment lookup uses that id.
        setContentView(R.layout.course_activity);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus change, whether focus is gained or lost.
        UiUtils.setFullScreenMode(true, this);
    }

    public String getCourseUrl() {
        // Null when the intent was built without KEY_COURSE_URL.
        return getIntent().getStringExtra(KEY_COURSE_URL);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Creates a new PopFragment each time onPostCreate runs, including after the activity is
        // recreated.
        showCourseFragment();

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Whenever the back stack changes and the top fragment is a PopFragment, that
                // fragment reloads.
                Fragment topFrag = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (topFrag != null && topFrag instanceof PopFragment) {
                    PopFragment popFragment = (PopFragment) topFrag;
                    popFragment.reload();
                }
            }
        });
    }

    public void showCourseFragment() {
        PopFragment fragment = PopFragment.Companion.newInstance(getCourseUrl());
        FragmentUtils.replace(getSupportFragmentManager(), fragment, R.id.fragment_container);
    }
    
}
