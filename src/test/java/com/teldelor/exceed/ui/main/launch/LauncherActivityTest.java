package com.teldelor.exceed.ui.main.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.teldelor.auth.view.LoginActivity;
import com.teldelor.exceed.Phone;
import com.teldelor.exceed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /** J1, logged out: the launcher opens login, which shows the organization picker. */
    @Test
    public void loggedOutStartShowsOrganizationPicker() {
        Activity login = new Phone().launch();
        assertTrue(login instanceof LoginActivity);
        TextView suffix = login.findViewById(R.id.vDomainSuffix);
        Button nextButton = login.findViewById(R.id.vNextButton);
        assertEquals(".lms-host.example", suffix.getText().toString());
        assertTrue(nextButton.isShown());
    }
}
