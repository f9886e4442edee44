/*
 * Checks what LauncherActivity opens at start, using Phone.launch to start it. When logged out it
 * leads to LoginActivity, which shows the domain suffix and the Next button. When logged in it
 * opens a new home CatalogActivity and refetches the who-am-I data only when its last-fetched time
 * has been reset. A failing startup request shows a Problem dialog whose positive button logs out
 * and returns to login.
 */
package com.teldelor.exceed.ui.main.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.teldelor.auth.view.LoginActivity;
import com.teldelor.exceed.ExceedApp;
import com.teldelor.exceed.Phone;
import com.teldelor.exceed.R;
import com.teldelor.exceed.data.DataManager;
import com.teldelor.exceed.ui.main.catalog.CatalogActivity;
import com.teldelor.portalstub.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /** J1, logged out: the launcher opens login, which shows the organization picker. */
    @Test
    public void loggedOutStartShowsOrganizationPicker() {
        Activity login = new Phone().launch();
        assertTrue(login instanceof LoginActivity);
        TextView suffix = login.findViewById(R.id.vDomainSuffix);
        Button nextButton = login.findViewById(R.id.vNextButton);
        // The suffix shown after the organization field is checked word for word.
        assertEquals(".lms-host.example", suffix.getText().toString());
        assertTrue(nextButton.isShown());
    }

    /** J1, logged in: fresh data opens home at once; data marked stale is reloaded first. */
    @Test
    public void loggedInStartOpensHomeReloadingStaleData() {
        Phone phone = new Phone();
        CatalogActivity first = phone.loginAs("acme", "ada", "ada-pass-1");
        DataManager data = ExceedApp.get().getComponent().dataManager();
        // The last-fetched time is kept so later checks can tell whether a launch fetched again.
        long fetched = data.getWhoAmILastFetchedTimeMillis();

        assertTrue(phone.launch() instanceof CatalogActivity);
        assertNotEquals(first, phone.top());
        // An unchanged time shows that fresh data was not fetched again.
        assertEquals(fetched, data.getWhoAmILastFetchedTimeMillis());

        // Resetting the time marks the data as stale for the next launch.
        data.resetWhoAmILastFetchedTimeMillis();
        phone.launch();
        phone.top(CatalogActivity.class);
        // The check is at least, not greater, because the refetch may land in the same
        // millisecond.
        assertTrue(data.getWhoAmILastFetchedTimeMillis() >= fetched);
    }

    /** J1: a startup-data failure shows "Problem"; Retry logs out and opens login. */
    @Test
    public void startupDataFailureRetryLogsOut() {
        Phone phone = new Phone();
        phone.loginAs("acme", "ada", "ada-pass-1");
        DataManager data = ExceedApp.get().getComponent().dataManager();
        data.resetWhoAmILastFetchedTimeMillis();
        // Arms a 500 on one of the startup requests, which the stale data forces the launch to
        // make.
        PortalServer.failNext("/neeman/content_type_filters.json", 500);

        phone.launch();
        // Startup loading is asynchronous, so the test waits until an AlertDialog is actually
        // showing.
        phone.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog problem = ShadowDialog.getLatestDialog();
        assertEquals("Problem", ((TextView) problem.findViewById(R.id.alertTitle)).getText().toString());
        ((AlertDialog) problem).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The positive button leads to login, and the user is logged out.
        LoginActivity login = phone.top(LoginActivity.class);
        assertFalse(data.isLoggedIn());
        assertTrue(login.findViewById(R.id.vNextButton).isShown());
    }
}
