/*
 * Loads the startup data an authenticated session needs, on an IntentService worker thread, and
 * stores it through DataManager. For each intent, in order: it fetches and saves the content
 * filters. It fetches who_am_i and adds a default screens list when the server omits one. It
 * fetches info.json for its theme only when no theme is stored yet. Every request sends the stored
 * auth token as a cookie. Any failure stops the remaining steps, and one StartupDataReadyEvent is
 * posted on the Otto bus in every case.
 */
package com.teldelor.exceed.data.remote.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.teldelor.auth.data.model.OrganizationTheme;
import com.teldelor.exceed.Config;
import com.teldelor.exceed.ExceedApp;
import com.teldelor.exceed.data.DataManager;
import com.teldelor.exceed.data.remote.Utils;
import com.teldelor.exceed.event.StartupDataReadyEvent;
import com.teldelor.auth.data.HttpUtils;
import com.squareup.otto.Bus;

import java.io.IOException;
import java.net.UnknownHostException;

import javax.inject.Inject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import timber.log.Timber;

public class StartupDataService extends IntentService {
    /**
     * Default screens array, each entry with an id and a url path, added to the who_am_i JSON when
     * the server response has no "screens" key.
     */
    public static final String SCREENS = "[{\"id\":\"home\",\"url\":\"/student/catalog\",\"is_searchable\":true},{\"id\":\"browse\",\"url\":\"/student/catalog/browse\",\"is_searchable\":true},{\"id\":\"my_list\",\"url\":\"/student/home\",\"is_searchable\":true},{\"id\":\"mentor\",\"url\":\"/student/user_mentor_cards\"}]";
    public static final String TAG = "AuthService";
    private static String SAMPLE_WHOAMI_RESPONSE = "{\"login\":\"100000000000000000001\",\"locale\":\"en\",\"ios_devices\":[],\"post_login_location\":\"/student/catalog\"}";
    @Inject
    DataManager dataManager;
    @Inject
    Bus mBus;
    /**
     * Built per intent in onHandleIntent before any fetch runs.
     */
    private OkHttpClient client;
    
    public StartupDataService() {
        super("AuthService");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        Timber.tag(TAG);
        ExceedApp.get().getComponent().inject(this);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        StartupDataReadyEvent event = new StartupDataReadyEvent();
        try {
            client = HttpUtils.getOkHttpClientBuilder().addInterceptor(new HttpLoggingInterceptor()).build();
            String response = fetchContentFilters();
            // Parsing before saving means malformed filter JSON throws JsonSyntaxException and is
            // never stored.
            JsonElement responseJson = new JsonParser().parse(response);
            dataManager.saveContentFilters(response);
            
            response = fetchWhoAmI();
            Timber.d(response);
            // applyDefaultValues needs a JSON object; any other JSON type throws
            // IllegalStateException and ends in the generic catch.
            responseJson = new JsonParser().parse(response);
            String whoAmIResponse = applyDefaultValues(responseJson);
            dataManager.saveWhoAmI(whoAmIResponse);
            OrganizationTheme theme = dataManager.getTheme();
            
            // The theme is fetched only when none is stored; an info.json without a "theme" key
            // leaves it unset and still counts as success.
            if(theme == null){
                response = fetchInfo();
                Timber.d(response);
                JsonObject responseObject = new JsonParser().parse(response).getAsJsonObject();
                if(responseObject.has("theme")){
                    dataManager.saveTheme(responseObject.get("theme").getAsJsonObject().toString());
                }
            }
        }catch (UnknownHostException e) {
            event = new StartupDataReadyEvent();
            event.errorMessage = "Unable to connect to the server. Please check your internet connection.";
            Timber.e(e, "Login error - %s", e.getMessage());
            return;
        } catch (JsonSyntaxException e) {
            event = new StartupDataReadyEvent();
            event.errorMessage = "We've been notified about this problem and we are currently working on fixing this. Please check back in later.";
            Timber.e(e, "Login error - %s", e.getMessage());
            return;
        } catch (Exception e) {
            event = new StartupDataReadyEvent();
            event.errorMessage = "Unable to login. Please try again.";
            Timber.e(e, "Login error - %s", e.getMessage());
            return;
        } finally {
            // Runs after each return above, so one event is posted per intent, with errorMessage
            // unset on success.
            mBus.post(event);
        }
    }
    
    /**
     * Changes the parsed object in place and returns it serialized. For example, {"login":"u"}
     * becomes {"login":"u","screens":[...]} with the four SCREENS entries. A "screens" value the
     * server did send is kept as it is.
     */
    @NonNull
    private String applyDefaultValues(JsonElement responseJson) {
        JsonObject whoAmIJsonObj = responseJson.getAsJsonObject();
        if(!whoAmIJsonObj.has("screens")){
            JsonElement screensArray = new JsonParser().parse(SCREENS);
            whoAmIJsonObj.add("screens", screensArray);
        }
        return whoAmIJsonObj.toString();
    }
    
    private String fetchContentFilters() throws IOException {
        String url = Config.BASE_URL + "neeman/content_type_filters.json";
        return fetchJson(url);
    }
    
    private String fetchHistoryFilters() throws IOException {
        String url = Config.BASE_URL + "student/history/types.json";
        return fetchJson(url);
    }
    
    @NonNull
    private String fetchWhoAmI() throws IOException {
        String url = Config.BASE_URL + "neeman/who_am_i.json";
        return fetchJson(url);
    }

    @NonNull
    private String fetchInfo() throws IOException {
        String url = Config.BASE_URL + "neeman/info.json";
        return fetchJson(url);
    }
    
    /**
     * Sends dataManager.getAuthToken() as the raw Cookie header; AuthService stores its merged
     * _base_session cookie through setAuthToken. A status outside 200 to 399 becomes a
     * RuntimeException carrying errorMessageForCode's text.
     */
    @NonNull
    private String fetchJson(String url) throws IOException {
        String authToken = dataManager.getAuthToken();
        Timber.d("Fetching Startup Data: %s", url);
        Request request = new Request.Builder().header("Cookie", authToken).header("Accept", "application/json").url
                (url).get().build();
        try (Response response = client.newCall(request).execute()) {
            int code = response.code();
            if (Utils.isSuccessfulResponse(code)) {
                return response.body().string();
            } else {
                String message = Utils.errorMessageForCode(code, response.message());
                throw new RuntimeException(message);
            }
        }
    }
}
