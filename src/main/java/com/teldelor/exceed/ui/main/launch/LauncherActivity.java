/*
 * Decides at startup whether the user goes to login, to profile setup, or straight into the app.
 * onCreate checks the login state: a logged-out user is sent to LoginActivity, and a logged-in
 * user either launches at once or first reloads startup data when it is stale or incomplete.
 * StartupDataService loads the data and answers with a StartupDataReadyEvent on the bus.
 * isReloadingStartupData then decides whether that event leads to launch or to
 * SetupAccountActivity, so a fresh login goes through setup once its data loads. launch runs the
 * post-startup steps and ends by navigating to a screen and finishing this activity, while load
 * errors show a blocking dialog that can only restart login.
 */
package com.teldelor.exceed.ui.main.launch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.teldelor.auth.data.model.OrganizationTheme;
import com.teldelor.auth.view.LoginActivity;
import com.teldelor.exceed.Config;
import com.teldelor.exceed.R;
import com.teldelor.exceed.data.AnalyticsManager;
import com.teldelor.exceed.data.offline.OfflineManager;
import com.teldelor.exceed.data.remote.service.StartupDataService;
import com.teldelor.exceed.event.StartupDataReadyEvent;
import com.teldelor.exceed.fcm.FcmTokenSenderService;
import com.teldelor.exceed.navigation.NavigationManager;
import com.teldelor.exceed.ui.base.BaseActivity;
import com.teldelor.exceed.utils.ThemeUtils;
import com.teldelor.exceed.utils.UiUtils;
import com.squareup.otto.Subscribe;

import timber.log.Timber;

public class LauncherActivity extends BaseActivity {

    /**
     * These codes let onActivityResult tell the login result apart from the setup result.
     */
    public static final int REQUEST_CODE_AUTH = 8123;
    public static final int REQUEST_CODE_SETUP = 8124;

    /**
     * Set only by reloadStartupData, on the path for a user who is already logged in, and cleared
     * by the Retry button. When it is false, a successful load leads to setup rather than launch.
     */
    private boolean isReloadingStartupData = false;



    /*
    ================================================================================
    Public Methods
    ================================================================================
    */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LauncherActivity.class));
    }


    /*
    ================================================================================
    Activity Overrides
    ================================================================================
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_activity);


        if (getDataManager().isLoggedIn()) {
            if (shouldReloadStartupData())
                reloadStartupData();
            else
                launch();
        }
        else {
            getDataManager().logout();
            goToLogin();
        }
    }

    /**
     * For example, a fetch 11 minutes ago is past WHO_AM_I_FETCH_INTERVAL (10 minutes), so the
     * data is reloaded. This assumes getLoggedInUser() is non-null while logged in.
     */
    private boolean shouldReloadStartupData() {
        // Reload the startup data if any of the following are true:
        // * Last load was more than 10 minutes ago
        // * theme info is missing
        // * We have no screen data
        // * We have no filter data
        return System.currentTimeMillis() - getDataManager().getWhoAmILastFetchedTimeMillis()
                > Config.WHO_AM_I_FETCH_INTERVAL ||
                getDataManager().getTheme() == null ||
                getDataManager().getLoggedInUser().getScreens() == null ||
                getDataManager().getLoggedInUser().getScreens().isEmpty() ||
                getDataManager().getContentFilters() == null;
    }


    /*
    ================================================================================
    Auth
    ================================================================================
    */
    private void goToLogin() {
        // REQUEST_CODE_AUTH is the code onActivityResult checks to pick up the login outcome.
        LoginActivity.Companion.start(this, "lms-host.example", "",
                null, REQUEST_CODE_AUTH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_AUTH) {
            if (resultCode == Activity.RESULT_OK) {
                // saveAuthData must run first, because applyCookies reads the token it stores and
                // Config gets its subdomain there.
                saveAuthData(data);
                applyCookies(getDataManager().getAuthToken());

                loadStartupData();
                applyTheme();
            }
            else
                finish();
        }
        else if (requestCode == REQUEST_CODE_SETUP) {
            if (resultCode == Activity.RESULT_OK) {
                launch();
            } else {
                // A failed setup is logged as a failed login, and the user is offered only the
                // retry-through-login dialog.
                AnalyticsManager.logLogin(false, "Setup Profile Failed");
                handleUnrecoverableProblem("Unable to setup your account. Please try again.");
            }
        }
    }

    private void applyCookies(String cookies) {
        CookieManager.getInstance().setCookie("lms-host.example", cookies);
    }

    /**
     * Reads the token, subdomain and theme from the login result. The theme is stored as its Gson
     * JSON text, and the subdomain goes into Config.init.
     */
    private void saveAuthData(Intent data) {
        String token =
                data.getStringExtra(LoginActivity.Companion.getEXTRA_KEY_TOKEN());
        String subdomain =
                data.getStringExtra(LoginActivity.Companion.getEXTRA_KEY_SUBDOMAIN());
        OrganizationTheme theme =
                (OrganizationTheme) data.getSerializableExtra(LoginActivity.Companion.getEXTRA_KEY_THEME());

        getDataManager().saveTheme(new Gson().toJson(theme));
        getDataManager().setAuthToken(token);
        Config.init(subdomain);
    }

    private void applyTheme() {
        UiUtils.setStatusBarColor(this, ThemeUtils.getToolbarBgColor());
        findViewById(R.id.activity_launcher).setBackgroundColor(ThemeUtils.getToolbarBgColor());
    }

    private void ensureFcmTokenSent() {
        String token = FirebaseInstanceId.getInstance().getToken();
        // With no token, notifications cannot be registered: the user is warned and nothing is
        // sent, but launch goes on.
        if (token == null) {
            Timber.e(new RuntimeException("FCM token is null"), "Unable to read FCM token");
            Toast.makeText(this, "Unable to receive notifications. Please restart the app to try again.", Toast.LENGTH_LONG).show();
            return;
        }

        // The service starts only when the token differs from the one recorded as sent, so an
        // unchanged token costs no request.
        if (!token.equals(getDataManager().getSentFcmToken())) {
            Intent intent = new Intent(this, FcmTokenSenderService.class);
            intent.putExtra("KEY_TOKEN", token);
            startService(intent);
        }
    }


    /*
    ================================================================================
    Startup Data
    ================================================================================
    */
    private void reloadStartupData() {
        isReloadingStartupData = true;
        loadStartupData();
    }

    private void loadStartupData() {
        setProgressVisible(true);
        // The result comes back asynchronously in onStartupDataReadyEvent, and the progress
        // indicator stays visible until then.
        startService(new Intent(this, StartupDataService.class));
    }

    @Subscribe
    public void onStartupDataReadyEvent(StartupDataReadyEvent event) {
        // The event can arrive after this activity has started finishing, for example after
        // launch, and is ignored in that case.
        if (isFinishing()) return;
        setProgressVisible(false);

        // TextUtils.isEmpty treats both null and "" as success.
        if (TextUtils.isEmpty(event.errorMessage)) {
            if (isReloadingStartupData)
                launch();
            else
                goToSetupProfile();
        }
        else {
            AnalyticsManager.logLogin(false, "Startup Data: " + event.errorMessage);
            handleUnrecoverableProblem(event.errorMessage);
            Timber.e("Can't load startup data: %s", event.errorMessage);
        }
    }

    private void handleUnrecoverableProblem(String errorMessage) {
        // Because the dialog is not cancelable, Retry is the only way out. Retry clears the reload
        // flag, logs out and restarts login, so the next successful load goes through setup.
        new AlertDialog.Builder(this)
                .setTitle("Problem")
                .setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isReloadingStartupData = false;
                        getDataManager().logout();
                        goToLogin();
                        dialog.dismiss();
                    }
                }).show();
    }


    /*
    ================================================================================
    Post Startup Actions
    ================================================================================
    */
    private void launch() {
        // goHome finishes the activity, so it has to stay last. The steps before it set crash
        // keys, config and theme, then push the FCM token and start offline sync.
        setIdentityKeys();
        initConfig();
        ensureFcmTokenSent();
        syncOfflineCourses();
        goHome();
    }

    private void setIdentityKeys() {
        Crashlytics.setString("sub_domain", Config.getSubDomain());
        // Only the token's length is recorded: a 40-character token is stored as "40".
        // getAuthToken must be non-null here.
        Crashlytics.setString("auth_token", "" + getDataManager().getAuthToken().length());
    }

    private void initConfig() {
        Config.init();
        // Copies the stored theme into the static ThemeUtils.theme field.
        ThemeUtils.theme = getDataManager().getTheme();
    }

    private void goHome() {
        // A notification's "from" extra wins over a deep link, and a deep link wins over the
        // default screen. For a deep link, the intent's data string is passed along with the
        // default screen id.
        if (isFromNotificationTray()) {
            NavigationManager.Companion.goTo(this, "mentor");
        }
        else if (isFromDeepLink()) {
            NavigationManager.Companion.goTo(this, getDataManager().getDefaultScreenId(), getIntent().getDataString());
        }
        else
            NavigationManager.Companion.goTo(this, getDataManager().getDefaultScreenId());
        // Removes the launcher so that back from the destination screen does not return here.
        finish();
    }

    private void syncOfflineCourses() {
        OfflineManager.INSTANCE.syncAll();
    }


    /*
    ================================================================================
    User Profile Setup
    ================================================================================
    */
    private void goToSetupProfile() {
        SetupAccountActivity.start(this, REQUEST_CODE_SETUP);
    }


    /*
    ================================================================================
    Intent Utils
    ================================================================================
    */
    @Override
    protected void onNewIntent(Intent intent) {
        // Because setIntent is not called, isFromNotificationTray and isFromDeepLink keep reading
        // the intent this activity was first started with.
        super.onNewIntent(intent);
    }

    private boolean isFromNotificationTray() {
        Bundle extras = getIntent().getExtras();
        // Any extra named "from" counts, whatever its value.
        return extras != null && extras.containsKey("from");
    }

    private boolean isFromDeepLink() {
        Intent intent = getIntent();
        if (intent != null) {
            final String action = intent.getAction();
            final Uri data = intent.getData();
            // Needs both the VIEW action and a data URI.
            return action != null && action.equals(Intent.ACTION_VIEW) && data != null;
        }

        return false;
    }
}
