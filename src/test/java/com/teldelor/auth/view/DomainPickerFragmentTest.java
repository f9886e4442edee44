/*
 * Robolectric tests of the organization step of the login screen, each on its own Phone. One taps
 * the domain box until a version line shows, then submits "acme" and checks which login options
 * appear. The other submits each bad entry in turn, checking the error dialog and that the form
 * can be used again once the dialog is closed.
 */
package com.teldelor.auth.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teldelor.exceed.Phone;
import com.teldelor.exceed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DomainPickerFragmentTest {

    /** J2: three taps show the version; "acme" shows its login methods. */
    @Test
    public void organizationShowsItsLoginMethods() {
        Phone phone = new Phone();
        Activity login = phone.launch();
        View box = login.findViewById(R.id.vDomainBox);
        box.performClick();
        box.performClick();
        // Two taps leave the version hidden and the third shows it, so the test pins the threshold
        // at exactly three.
        assertEquals(View.GONE, login.findViewById(R.id.vVersion).getVisibility());
        box.performClick();
        TextView version = login.findViewById(R.id.vVersion);
        assertTrue(version.isShown());
        assertTrue(version.getText().toString().startsWith("Version: "));

        ((EditText) login.findViewById(R.id.vSubdomain)).setText("acme");
        login.findViewById(R.id.vNextButton).performClick();
        // The login options appear only after the submitted organization is handled, so the test
        // waits; the null check covers vPasswordBox not being found until then.
        phone.until(() -> login.findViewById(R.id.vPasswordBox) != null
                && login.findViewById(R.id.vPasswordBox).isShown());
        assertTrue(login.findViewById(R.id.vGoogleBox).isShown());
        assertTrue(login.findViewById(R.id.vFacebookBox).isShown());
        assertTrue(login.findViewById(R.id.vSignupLink).isShown());
        // For acme, the vSamlBox and vAmazonBox stay GONE while the Google, Facebook, signup and
        // password parts show.
        assertEquals(View.GONE, login.findViewById(R.id.vSamlBox).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.vAmazonBox).getVisibility());
    }

    /** J2: empty text, a space and an unknown organization each give the error dialog. */
    @Test
    public void badOrganizationShowsErrorAndEnablesNext() {
        Phone phone = new Phone();
        Activity login = phone.launch();
        String invalid = login.getString(R.string.auth_invalid_subdomain);
        for (String text : new String[] {"", "a b", "nosuchorg"}) {
            // Kept so that the wait below needs a dialog newer than the previous round's, not the
            // one just closed.
            Dialog before = ShadowDialog.getLatestDialog();
            ((EditText) login.findViewById(R.id.vSubdomain)).setText(text);
            login.findViewById(R.id.vNextButton).performClick();
            phone.until(() -> ShadowDialog.getLatestDialog() != before
                    && ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The input is the assertion message, so a failure names which of the three entries
            // went wrong.
            assertEquals(text, invalid,
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // Closing with the positive button must leave Next enabled and the field visible, so
            // the next round starts from the same form.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(text, login.findViewById(R.id.vNextButton).isEnabled());
            assertTrue(login.findViewById(R.id.vSubdomain).isShown());
        }
    }
}
