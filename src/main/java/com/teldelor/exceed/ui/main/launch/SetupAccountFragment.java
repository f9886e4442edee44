/*
 * Runs the post-login account setup web page. On create it points the web view at the logged-in
 * user's post-login location under Config.BASE_URL, and while any page loads it shows a progress
 * indicator in place of the web view. When a page finishes, a path matching one of the user's
 * screens or a fixed catalog or welcome path tells the hosting SetupAccountActivity that setup is
 * ready; any other page is shown. On a company-info page, injected JavaScript checks the form, and
 * a complete form sends the view to the catalog. Load errors either go to the catalog or report
 * setup as not complete.
 */
package com.teldelor.exceed.ui.main.launch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;

import com.teldelor.exceed.Config;
import com.teldelor.exceed.ExceedApp;
import com.teldelor.exceed.R;
import com.teldelor.exceed.data.DataManager;
import com.teldelor.exceed.data.model.Screen;
import com.teldelor.neeman.impl.NeemanWebFragment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Expects to be hosted by a SetupAccountActivity, because handleSetupComplete casts the activity
 * to that type.
 */
public class SetupAccountFragment extends NeemanWebFragment {

    /**
     * Passes no "URL" argument; the start URL is set in onCreate from the logged-in user instead.
     */
    public static SetupAccountFragment newInstance() {
        Bundle args = new Bundle();
        args.putString("TITLE", "Welcome!");
        args.putBoolean("IS_SINGLE_WINDOW", false);
        SetupAccountFragment fragment = new SetupAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        String postLoginUrl = extractPostLoginUrl();
        setUrl(postLoginUrl);
    }

    /**
     * Slashes are stripped from both ends of the stored location, so BASE_URL must supply any
     * separator. For example, "/student/home/" becomes "student/home" and is appended to BASE_URL
     * unchanged.
     */
    private String extractPostLoginUrl() {
        String path = StringUtils.strip(getDataManager().getLoggedInUser().getPostLoginLocation(), "/");
        return Config.BASE_URL + path;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the web view hidden behind the progress indicator until onPageFinished decides
        // what to show.
        showProgressOverlay(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.setup_account, menu);
    }

    @Override
    public String getAuthCookie() {
        return getDataManager().getAuthToken();
    }

    private DataManager getDataManager() {
        return ExceedApp.get().getComponent().dataManager();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.logout:
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.confirm_exit_title)
                        .setMessage(R.string.logout_confirmation)
                        .setPositiveButton(R.string.log_out, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getDataManager().logout();
                                // The launcher is started and this activity finished with the
                                // ones below it (the launcher awaiting setup's result), so back
                                // cannot return to them after logout.
                                LauncherActivity.start(getActivity());
                                getActivity().finishAffinity();
                            }
                        })
                        .setNegativeButton(R.string.confirm_exit_negative, null)
                        .show();
                // Returns false even though the item was handled; the logout itself runs only when
                // the dialog's positive button is pressed.
                result = false;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Returning false reports back as unhandled, so the host activity applies its own back
     * behaviour.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean openUrl(String url) {
        return false;
    }

    @Override
    public void onPageStarted(String url) {
        super.onPageStarted(url);
        showProgressOverlay(true);
    }

    /**
     * Calls that arrive after the activity is gone or finishing are ignored, so nothing touches a
     * dead host.
     */
    @Override
    public void onPageFinished() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;

        if (isMainScreenUrl(vWebView.getUrl())) {
            // If it is a valid screen url, then assume the setup is
            // complete
            handleSetupComplete(true);
        } else {
            showProgressOverlay(false);
        }
        // This check runs even when the main-screen branch above has already reported setup as
        // ready.
        if (isRegistrationPage()) {
            // We are on the registration page
            vWebView.evaluateJavascript("javascript:(function() {" +
                            "var isComplete = true;" +
                            "var company = $('#user_custom_b');" +
                            "if (company.length > 0){" +
                            "     isComplete = company.val().trim().length > 0;" +
                            "} " +
                            "var timezone = $('#user_tzid');" +
                            "if (timezone.length > 0){" +
                            "     isComplete = isComplete && timezone.val().trim().length > 0;" +
                            "} " +
                            " return isComplete && $('div.errors').length == 0;;" +
                            "})()",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            // evaluateJavascript returns the script's result JSON-encoded, so a
                            // boolean true arrives as the string "true". Any other value,
                            // including null or "false", leaves the form on screen.
                            if ("true".equals(s)) {
                                // Registration complete
                                handleRegistrationComplete();
                            } else {
                                // Registration not complete
                                handleSetupNotComplete();
                            }
                        }
                    });

        }
    }

    public boolean isMainScreenUrl(String url) {
        if (url == null) {
            return false;
        }
        try {
            String path = StringUtils.strip(new URL(url).getPath(), "/");
            List<Screen> screens = getDataManager().getLoggedInUser().getScreens();
            for (Screen screen : screens) {
                if (path.equals(StringUtils.strip(screen.getUrl(), "/"))) {
                    return true;
                }
            }
            if (path.equals("student/catalog") ||
                    path.equals("student/catalog/list") ||
                    path.equals("student/home/welcome_page")) {
                return true;
            }
        } catch (MalformedURLException e) {
            Timber.e(e, "Invalid url %s", url);
        }
        return false;
    }

    private void handleRegistrationComplete() {
        goToUrl(Config.BASE_URL + "student/catalog");
    }

    private void handleSetupNotComplete() {
        showProgressOverlay(false);
    }

    private void showProgressOverlay(boolean show) {
        setWebViewVisible(!show);
        setProgressVisible(show);
    }

    /**
     * Does nothing if the activity is detached or finishing. Otherwise it passes the flag straight
     * to the host activity.
     */
    private void handleSetupComplete(boolean complete) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;

        ((SetupAccountActivity) activity).onSetupReady(complete);
    }

    @Override
    public void onReceivedError(String error, int statusCode, String url) {
        // statusCode / 100 is integer division, so any 5xx code gives 5. For example, 503 gives 5
        // and goes to the catalog, 404 also goes to the catalog, and 401 gives 4, which reports
        // setup as not complete.
        if (Math.round(statusCode / 100) == 5 || statusCode == 404) {
            handleRegistrationComplete();
        } else {
            handleSetupComplete(false);
        }
    }

    private boolean isRegistrationPage() {
        return vWebView.getUrl().contains("company_info");
    }

}
