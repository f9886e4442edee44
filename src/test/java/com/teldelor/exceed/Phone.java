package com.teldelor.exceed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;

import com.teldelor.exceed.ui.main.catalog.CatalogActivity;
import com.teldelor.exceed.ui.main.launch.LauncherActivity;
import com.teldelor.exceed.ui.main.launch.SetupAccountActivity;
import com.teldelor.portalstub.PortalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper that plays the phone's part under Robolectric: it starts the activities and services
 * the app asks for, keeps the back stack with its lifecycle (pause below, resume on return),
 * hands results back, and waits for background work.
 */
public final class Phone {

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        /** A result that reached this activity while it was stopped: delivered when it resumes. */
        Runnable result;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<>();

    public Phone() {
        PortalServer.start();
        // A phone's network is validated; WorkManager runs network-bound work on API 26+ only then.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), capabilities);
        // Android creates the manifest's content providers when the process starts; Robolectric
        // only on first use. WorkManager starts from its provider, once per process: statics
        // outlive a test, so the last test's instance and its state trackers are dropped first.
        reset(WorkManagerImpl.class, "sDelegatedInstance");
        reset(WorkManagerImpl.class, "sDefaultInstance");
        reset(Trackers.class, "sInstance");
        // The same holds for the app's local broadcasts and the screens registered with them.
        reset(LocalBroadcastManager.class, "mInstance");
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.teldelor.exceed.workmanager-init").close();
    }

    private static void reset(Class<?> type, String staticField) {
        try {
            Field field = type.getDeclaredField(staticField);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the launcher icon. */
    public Activity launch() {
        return start(new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class));
    }

    /**
     * Logs in through the UI as a user would (launcher, organization, password, setup page reaching
     * its main-screen URL) and returns the home screen. Needs a logged-out start.
     */
    public CatalogActivity loginAs(String sub, String user, String password) {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.vSubdomain)).setText(sub);
        login.findViewById(R.id.vNextButton).performClick();
        until(() -> login.findViewById(R.id.vPasswordBox) != null
                && login.findViewById(R.id.vPasswordBox).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.vUsernameInput)).setText(user);
        ((EditText) login.findViewById(R.id.vPasswordInput)).setText(password);
        login.findViewById(R.id.vLoginButton).performClick();
        WebView page = top(SetupAccountActivity.class).findViewById(R.id.vWebView);
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        return top(CatalogActivity.class);
    }

    public Activity start(Intent intent) {
        open(intent, -1);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        until(() -> type.isInstance(top()));
        return (T) top();
    }

    /** Turns the phone: the top activity is recreated from its saved state. */
    public void rotate() {
        stack.get(stack.size() - 1).controller.recreate();
        settle();
    }

    public void back() {
        top().onBackPressed();
        settle();
    }

    /** Runs what the app asked for until nothing is left to do at this moment. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            ShadowLooper.idleMainLooper();
            if (!step()) return;
        }
    }

    /** Settles and waits (10 s at most) for background work until the condition holds. */
    public void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            settle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out; screen: " + top());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private boolean step() {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null) {
            runService(service);
            return true;
        }
        // Each start is queued twice by Robolectric, with and without its request code.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        IntentForResult started = intent == null ? null : shadowOf(top()).getNextStartedActivityForResult();
        if (started != null && started.intent.getComponent() != null) {
            if ((started.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) stack.remove(stack.size() - 1).controller.pause().stop().destroy();
            }
            open(started.intent, started.requestCode);
            return true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).controller.get();
            if (activity.isFinishing()) {
                if (((AffinityShadow) Shadow.extract(activity)).finishedAffinity) {
                    for (int j = 0; j < i; j++) stack.get(j).controller.get().finish();
                }
                close(i);
                return true;
            }
        }
        return false;
    }

    private void open(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1).controller;
                if (!below.get().isFinishing()) below.pause().stop();
            }
            stack.add(new Entry(Robolectric.buildActivity(type, intent).setup(), requestCode));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void close(int index) {
        Entry entry = stack.remove(index);
        Activity finished = entry.controller.get();
        boolean wasTop = index == stack.size();
        if (wasTop) entry.controller.pause();
        if (entry.requestCode >= 0 && index > 0) {
            Activity caller = stack.get(index - 1).controller.get();
            int code = shadowOf(finished).getResultCode();
            Intent data = shadowOf(finished).getResultIntent();
            stack.get(index - 1).result = () -> shadowOf(caller).callOnActivityResult(entry.requestCode, code, data);
        }
        if (wasTop && index > 0) {
            Entry below = stack.get(index - 1);
            if (below.result != null) below.result.run();
            below.result = null;
            below.controller.restart().resume();
        }
        entry.controller.stop().destroy();
    }

    /**
     * Android's finishAffinity also ends the activities below in the task; Robolectric marks only
     * the caller finishing, so this shadow (robolectric.properties) tells Phone which call it was.
     */
    @Implements(Activity.class)
    public static class AffinityShadow extends ShadowActivity {
        boolean finishedAffinity;

        @Implementation
        @Override
        protected void finishAffinity() {
            finishedAffinity = true;
            super.finishAffinity();
        }
    }

    private void runService(Intent intent) {
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
