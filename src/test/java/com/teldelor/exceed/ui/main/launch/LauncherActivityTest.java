package com.teldelor.exceed.ui.main.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.teldelor.auth.view.LoginActivity;
import com.teldelor.exceed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /** J1, logged out: the launcher opens login, which shows the organization picker. */
    @Test
    public void loggedOutStartShowsOrganizationPicker() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        TextView suffix = login.findViewById(R.id.vDomainSuffix);
        Button nextButton = login.findViewById(R.id.vNextButton);
        assertEquals(".lms-host.example", suffix.getText().toString());
        assertTrue(nextButton.isShown());
    }
}
