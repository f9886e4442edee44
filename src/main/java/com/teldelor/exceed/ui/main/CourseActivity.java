/*
 * Shows one course URL in a full-screen web fragment with a menu to favourite it, add it to or
 * remove it from the plan, or queue it for offline download. The URL arrives as an intent extra;
 * onPostCreate puts a PopFragment for it in the container and asynchronously loads the
 * ActivityDetail that drives the menu. Each load or menu action stores its result and calls
 * invalidateOptionsMenu, so onPrepareOptionsMenu recomputes visibility and titles from
 * activityDetail. On destroy a RefreshCatalogEvent is posted on the bus so listeners can reload
 * the catalog.
 */
package com.teldelor.exceed.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.teldelor.exceed.ExceedApp;
import com.teldelor.exceed.R;
import com.teldelor.exceed.data.model.ActivityDetail;
import com.teldelor.exceed.data.offline.OfflineManager;
import com.teldelor.exceed.data.offline.room.Course;
import com.teldelor.exceed.event.RefreshCatalogEvent;
import com.teldelor.exceed.utils.FragmentUtils;
import com.teldelor.exceed.utils.UiUtils;
import com.teldelor.exceed.utils.UrlUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

public class CourseActivity extends WebActivity {
    
    public static final String KEY_COURSE_URL = "KEY_COURSE_URL";
    public static final String KEY_OFFLINE_COURSE_ID = "KEY_OFFLINE_COURSE_ID";

    /**
     * The course's activity detail, which decides the menu; null until loaded.
     */
    private ActivityDetail activityDetail;

    /**
     * Starts the activity and returns the same intent it used, so the caller can inspect its
     * extras.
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
        refreshCatalog();
    }

    private void refreshCatalog() {
        getBus().post(new RefreshCatalogEvent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the web_activity layout set by WebActivity.onCreate; the later setContentView
        // wins, so course_activity must still contain R.id.fragment_container, which the fragment
        // code below uses.
        setContentView(R.layout.course_activity);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, gained or lost, so full-screen mode is reapplied each time.
        UiUtils.setFullScreenMode(true, this);
    }

    public String getCourseUrl() {
        return getIntent().getStringExtra(KEY_COURSE_URL);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        showCourseFragment();
        loadActivityDetail();

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // When the back stack changes, for example a fragment added by addNewFragment is
                // popped, the fragment now on top of the container is reloaded if it is a
                // PopFragment.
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

    /**
     * Loads the detail of the course URL's activity (in its path, if any) for the menu.
     */
    private void loadActivityDetail() {
        String activityId = UrlUtils.getActivityId(getCourseUrl());
        // Without an activity id no request is made, activityDetail stays null and the favourite,
        // plan and download items stay hidden.
        if (activityId == null) return;
        // The path id is read from the same URL; the subscription is added to getCp() and errors
        // are only logged, leaving the menu items hidden.
        getCp().add(getDataManager().getActivityById(activityId, UrlUtils.getPathId(getCourseUrl()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(detail -> {
                    activityDetail = detail;
                    invalidateOptionsMenu();
                }, Timber::e));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.course, menu);
        getMenuInflater().inflate(R.menu.download, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Copied to a local so every check sees one value; each visibility test starts with
        // loaded, so a null detail short-circuits before any getter is called.
        ActivityDetail detail = activityDetail;
        boolean loaded = detail != null;
        menu.findItem(R.id.menu_favourite).setVisible(loaded && detail.canFavorite())
                .setTitle(loaded && detail.isFavorited() ? R.string.course_unfavourite : R.string.course_favourite);
        // The plan item needs the URL for the action it would perform: removeFromPlanUrl when in
        // plan, addToPlanUrl otherwise; for example, in plan with a null remove URL hides the
        // item.
        menu.findItem(R.id.menu_plan).setVisible(loaded && (detail.isInPlan() ? detail.getRemoveFromPlanUrl() : detail.getAddToPlanUrl()) != null)
                .setTitle(loaded && detail.isInPlan() ? R.string.course_remove_from_plan : R.string.course_add_to_plan);
        // Download for offline: Evolve courses not stored yet, for users who have the offline screen.
        menu.findItem(R.id.menu_download).setVisible(loaded && "CourseEvolve".equals(detail.getType())
                && getDataManager().isDownloadEnabled()
                && ExceedApp.database().courseDao().findById(detail.getId()) == null);
        // Items from the download menu that this screen never shows.
        menu.findItem(R.id.menu_sync_state).setVisible(false);
        menu.findItem(R.id.menu_download_delete).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // detail is used without a null check; the three handled items are only made visible once
        // activityDetail is set.
        final ActivityDetail detail = activityDetail;
        if (item.getItemId() == R.id.menu_favourite) {
            // Requests the opposite of the current state and stores the boolean the Single emits
            // as the new favourite flag.
            runMenuAction(getDataManager().doFavourite(detail.getId(), !detail.isFavorited()), detail::setFavorited);
            return true;
        } else if (item.getItemId() == R.id.menu_plan) {
            // add is fixed before the request, so the callback sets inPlan to the requested state
            // and ignores the emitted boolean; for example, in plan gives add=false,
            // removeFromPlan, then setInPlan(false).
            final boolean add = !detail.isInPlan();
            runMenuAction(add ? getDataManager().addToPlan(detail.getAddToPlanUrl())
                    : getDataManager().removeFromPlan(detail.getRemoveFromPlanUrl()), done -> detail.setInPlan(add));
            return true;
        } else if (item.getItemId() == R.id.menu_download) {
            // The row is inserted as downloading before the download starts, so the following
            // invalidateOptionsMenu finds it by id and hides the download item; id and evolveId
            // both take the detail id.
            Course course = new Course();
            course.id = detail.getId();
            course.evolveId = detail.getId();
            course.title = detail.getName();
            course.status = Course.STATUS_DOWNLOADING;
            ExceedApp.database().courseDao().insert(course);
            OfflineManager.INSTANCE.download(course);
            invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs a menu action off the main thread; its result updates the menu, a failure shows a toast.
     */
    private void runMenuAction(Single<Boolean> action, Consumer<Boolean> onResult) {
        // The subscription joins getCp(); on error onResult is never called, so detail keeps its
        // previous state.
        getCp().add(action
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    onResult.accept(result);
                    invalidateOptionsMenu();
                }, e -> Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show()));
    }

}
