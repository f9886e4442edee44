/*
 * Sends a new FCM registration token to the app's server on the IntentService worker thread, which
 * handles queued intents one at a time. onHandleIntent reads the token from the KEY_TOKEN extra.
 * It returns early if the token is empty, if it equals the token DataManager records as already
 * sent, or if no auth token is stored. Otherwise it runs the call from createFcmTokenCall
 * synchronously. A confirmed success records the token as sent, while any failure or exception
 * clears that record so the same token is not skipped next time.
 */
package com.teldelor.exceed.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;
import com.teldelor.exceed.Config;
import com.teldelor.exceed.ExceedApp;
import com.teldelor.exceed.data.DataManager;
import com.teldelor.exceed.data.remote.Utils;
import com.teldelor.auth.data.HttpUtils;

import javax.inject.Inject;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FcmTokenSenderService extends IntentService {
    public static final String TAG = "FcmTokenSenderService";

    /**
     * Intent extra key under which callers pass the token string.
     */
    public static final String KEY_TOKEN = "KEY_TOKEN";

    @Inject
    DataManager dataManager;

    public FcmTokenSenderService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Timber.tag(TAG);

        ExceedApp.get().getComponent().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Declared outside the try so the catch and finally blocks can log and close whatever
        // response exists.
        Response response = null;

        try {
            final String newToken = intent.getStringExtra(KEY_TOKEN);

            if (TextUtils.isEmpty(newToken)) {
                Timber.e(new RuntimeException("newToken is empty"), "Can't send an empty token");
                return;
            }

            // Skips a duplicate send. Because handleFcmTokenFailure clears the stored token, a
            // token that failed before gets through this check again.
            if (newToken.equals(dataManager.getSentFcmToken())) {
                Timber.d("This token has been sent to the server already. Ignoring.");

                return;
            }

            if (TextUtils.isEmpty(dataManager.getAuthToken())) {
                Timber.e("Not authenticated with the server. Skipping the change of FCM token.");
                return;
            }

            // execute blocks this worker thread until the server answers or the call throws, and
            // any throw lands in the catch below.
            response = createFcmTokenCall(newToken).execute();

            if (response.isSuccessful()) {
                handleFcmTokenSuccess(response, newToken);
            } else {
                handleFcmTokenFailure(response);
            }
        } catch (Exception e) {
            // An exception thrown before execute returns leaves response null, so the failure is
            // logged as a null server response.
            handleFcmTokenFailure(response);
        } finally {
            if (response != null) response.close();
        }
    }

    private Call createFcmTokenCall(final String newToken) {
        // A new client is built on every call, adding a logging interceptor on top of what the
        // HttpUtils builder supplies.
        OkHttpClient httpClient = HttpUtils.getOkHttpClientBuilder()
                .addInterceptor(new HttpLoggingInterceptor())
                .build();

        final JSONObject json = new JSONObject();
        try {
            // The body comes out as {"device_id": instance id, "registration_token": newToken}; if
            // a put throws, it and any later field are left out.
            json.put("device_id", InstanceID.getInstance(getApplicationContext()).getId());
            json.put("registration_token", newToken);
        } catch (JSONException e) {
            // do nothing
        }
        String jsonString = json.toString();

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                jsonString
        );

        // The stored auth token is sent unchanged as the Cookie header, and the request is a POST
        // of the JSON body.
        return httpClient.newCall(new Request.Builder()
                .header("Cookie", dataManager.getAuthToken())
                .url(Config.BASE_URL + "android_registration_tokens")
                .post(body)
                .build());
    }

    private void handleFcmTokenSuccess(Response response, final String newToken) {
        // Only reached for responses OkHttp calls successful. Utils.isSuccessfulResponse then
        // tests the status code again, and a code it rejects goes down the failure path.
        if (Utils.isSuccessfulResponse(response.code())) {
            dataManager.saveSentFcmToken(newToken);
        } else {
            handleFcmTokenFailure(response);
        }
    }

    private void handleFcmTokenFailure(Response response) {
        if (response != null) {
            Timber.e(new RuntimeException(response.message()), "Failed sending FCM token to the server. %s", response.code());

        } else {
            Timber.e(new RuntimeException("FCM server response is null"), "Failed sending FCM token to the server.");
        }

        // Clearing the record means the equality check in onHandleIntent no longer matches, so a
        // later intent can resend the same token.
        dataManager.saveSentFcmToken(null);
    }
}
