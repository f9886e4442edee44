/*
 * Logs a user in to the web backend on a background IntentService thread, then posts one AuthEvent
 * on the Otto bus. For each intent it builds an OkHttp client around a fresh in-memory cookie jar.
 * It fetches the login page to scrape an authenticity token, then posts the credentials and
 * follows redirects. The final redirected URL is saved as the post-auth URL. The session cookie
 * captured by the jar is merged into a string and stored as the auth token through DataManager.
 */
package com.teldelor.exceed.data.remote.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.teldelor.exceed.Config;
import com.teldelor.exceed.ExceedApp;
import com.teldelor.exceed.data.DataManager;
import com.teldelor.exceed.data.remote.Utils;
import com.teldelor.exceed.event.AuthEvent;
import com.teldelor.auth.data.HttpUtils;
import com.squareup.otto.Bus;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import timber.log.Timber;

public class AuthService extends IntentService {
    public static final String EXTRA_KEY_USERNAME = "EXTRA_KEY_USERNAME";
    public static final String EXTRA_KEY_PASSWORD = "EXTRA_KEY_PASSWORD";
    public static final String TAG = "AuthService";
    @Inject
    Bus mBus;
    @Inject
    DataManager dataManager;
    /**
     * Rebuilt at the start of each onHandleIntent; authWithWeb and getAuthenticityToken both use
     * it, so it must be set before either runs.
     */
    private OkHttpClient client;
    
    /**
     * Unchecked so it can leave the helpers without being declared; onHandleIntent catches it
     * separately but shows the same user text as the generic catch.
     */
    class AuthException extends RuntimeException {
        public AuthException() {
        }
        
        public AuthException(String message) {
            super(message);
        }
    }
    
    /**
     * Keys cookies by host only, and each save replaces the earlier list for that host rather than
     * adding to it.
     */
    private class TeldelorCookieJar implements CookieJar {
        private final Map<String, List<Cookie>> cookieStore = new HashMap<>();
        
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            cookieStore.put(url.host(), cookies);
        }
        
        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies = cookieStore.get(url.host());
            return cookies != null ? cookies : new ArrayList<Cookie>();
        }
        
        /**
         * Returns the live map, which storeTokens reads once the login requests have finished.
         */
        public Map<String, List<Cookie>> getCookieStore() {
            return cookieStore;
        }
    }
    
    public AuthService() {
        super("AuthService");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        Timber.tag(TAG);
        // Fills mBus and dataManager, which onHandleIntent needs, before any intent is handled.
        ExceedApp.get().getComponent().inject(this);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        String username = intent.getStringExtra(EXTRA_KEY_USERNAME);
        String password = intent.getStringExtra(EXTRA_KEY_PASSWORD);
        Timber.d("username: %s, password: %s, domain: %s", username, TextUtils.isEmpty(password), "");
        // Every catch replaces this, so the initial failure event is posted only if an Error
        // escapes all the catch clauses.
        AuthEvent event = new AuthEvent(false);
        try {
            // A new jar per intent means each login attempt starts with no cookies from an earlier
            // one.
            TeldelorCookieJar cookieJar = new TeldelorCookieJar();
            // Redirects are followed so the response of the credentials POST carries the final
            // page URL, which authWithWeb uses to judge success.
            client = HttpUtils.getOkHttpClientBuilder()
                              .cookieJar(cookieJar)
                              .addInterceptor(new HttpLoggingInterceptor())
                              .followRedirects(true)
                              .followSslRedirects(true)
                              .build();
            // Order matters: the login requests fill the jar, so storeTokens runs only after
            // authWithWeb returns without throwing.
            String postAuthUserPath = authWithWeb(username, password);
            dataManager.savePostAuthUrl(postAuthUserPath);
            storeTokens(cookieJar);
            event = new AuthEvent(true);
            Timber.d("Login Success");
            return;
        } catch (UnknownHostException e) {
            event = new AuthEvent(false);
            event.errorMessage = "Unable to connect to the server. Please check your internet connection.";
            Timber.e(e, "Login error - %s", e.getMessage());
            return;
        } catch (AuthException e) {
            event = new AuthEvent(false);
            event.errorMessage = "Unable to login. Please try again.";
            Timber.e(e, "Login error - %s", e.getMessage());
            return;
        } catch (Exception e) {
            event = new AuthEvent(false);
            event.errorMessage = "Unable to login. Please try again.";
            Timber.e(e, "Login error - %s", e.getMessage());
            return;
        } finally {
            // Runs after every return above, so exactly one event is posted per intent.
            mBus.post(event);
        }
    }
    
    private void storeTokens(TeldelorCookieJar cookieJar) {
        storeApiToken(cookieJar.getCookieStore());
    }
    
    private void storeApiToken(Map<String, List<Cookie>> cookieStore) {
        // Config.DOMAIN must equal the host the jar recorded, because the store is keyed by
        // url.host().
        String cookiesForDomain = mergeCookiesForDomain(cookieStore, Config.DOMAIN);
        dataManager.setAuthToken(cookiesForDomain);
        Timber.d("API token saved");
    }
    
    /**
     * Keeps only cookies named _base_session and joins them as name=value pairs separated by "; ".
     * For example, cookies _base_session=abc and other=x give "_base_session=abc".
     */
    private String mergeCookiesForDomain(Map<String, List<Cookie>> cookieStore, String domain) {
        List<Cookie> cookies = cookieStore.get(domain);
        String mergedCookieValue = "";
        for (Cookie cookie : cookies) {
            String value = cookie.value();
            String name = cookie.name();
            if (name.equals("_base_session")) {
                if (!TextUtils.isEmpty(mergedCookieValue)) {
                    mergedCookieValue += "; ";
                }
                // A value such as "abc;path=/" is cut to "abc"; only a ';' found after position 0
                // triggers the cut.
                if (value.indexOf(";") > 0) {
                    value = value.substring(0, value.indexOf(";"));
                }
                mergedCookieValue += name + "=" + value;
            }
        }
        return mergedCookieValue;
    }
    
    /**
     * Posts login, password and the scraped token as a form. Success needs a 2xx or 3xx code and a
     * final URL that is neither the base URL nor the login page, because landing there means the
     * form was shown again. That final URL is returned.
     */
    private String authWithWeb(String username, String password) throws Exception {
        Timber.d("starting auth");
        String authenticityToken = getAuthenticityToken();
        final FormBody.Builder builder = new FormBody.Builder();
        builder.add("login", username);
        builder.add("password", password);
        builder.add("authenticity_token", authenticityToken);
        Timber.d("logging in: %s", username);
        FormBody formBody = builder.build();
        String url = Config.BASE_URL + "student/authentication";
        Request request = new Request.Builder().url(url).post(formBody).build();
        try (Response response = client.newCall(request).execute()){
            // response.request() is the last request in the redirect chain, not the one built
            // above.
            String redirectedUrl = response.request().url().toString();
            int code = response.code();
            // Landing back on the base or login page means the credentials were rejected
            if (Utils.isSuccessfulResponse(code)) {
                if(!redirectedUrl.equals(Config.BASE_URL) &&  !redirectedUrl.equals(Config.BASE_URL+"student/authentication")) {
                    return redirectedUrl;
                }
            } 
            throw new AuthException("Wrong username or password. Please try again.");
            
        }

    }
    
    /**
     * Fetches the login page with GET; the client's jar records any cookies it sets. A failing
     * status becomes an AuthException whose text comes from errorMessageForCode, though
     * onHandleIntent shows the user its own fixed message.
     */
    private String getAuthenticityToken() throws IOException {
        Timber.d("extracting authenticity token");
        String url = Config.BASE_URL + "student";
        Timber.i("REQUEST: %s", url);
        Request request = new Request.Builder().url(url).get().build();
        
        try (Response response = client.newCall(request).execute()){
            int code = response.code();
            if (!Utils.isSuccessfulResponse(code)) {
                String message = Utils.errorMessageForCode(code, response.message());
                throw new AuthException(message);
            }
            String authenticityToken = extractAuthenticityToken(response.body().string());
            if (TextUtils.isEmpty(authenticityToken)) {
                throw new AuthException("Empty authenticity token");
            }
            return authenticityToken;
        } 
        
    }
    
    /**
     * Finds the hidden input's value by text search: for a body containing
     * name="authenticity_token" value="xyz" />, it returns xyz. Returns null when the marker is
     * absent, which the caller rejects through TextUtils.isEmpty.
     */
    private String extractAuthenticityToken(String body) {
        int markerIndex = body.indexOf("name=\"authenticity_token\" value=\"");
        if (markerIndex == -1) return null;
        int beginIndex = markerIndex + "name=\"authenticity_token\" value=\"".length();
        int endIndex = body.indexOf("\" />", beginIndex);
        return body.substring(beginIndex, endIndex);
    }
    
}
