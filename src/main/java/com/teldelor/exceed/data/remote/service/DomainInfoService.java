/*
 * Downloads the organization info JSON on an IntentService worker thread, checks that it parses,
 * and saves the raw text through DataManager. Each intent builds its own OkHttp client without
 * cookies. The outcome goes out as one DomainInfoReadyEvent on the Otto bus: unreachable hosts,
 * malformed JSON and other failures each set their own errorMessage.
 */
package com.teldelor.exceed.data.remote.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.teldelor.exceed.Config;
import com.teldelor.exceed.ExceedApp;
import com.teldelor.exceed.data.DataManager;
import com.teldelor.exceed.data.remote.Utils;
import com.teldelor.exceed.event.DomainInfoReadyEvent;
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

public class DomainInfoService extends IntentService {
    public static final String TAG = "DomainInfoService";
    @Inject
    Bus bus;
    @Inject
    DataManager dataManager;
    /**
     * Assigned at the start of each onHandleIntent; fetchJson relies on it being set first.
     */
    private OkHttpClient client;

    
    public DomainInfoService() {
        super("DomainInfoService");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        Timber.tag(TAG);
        // Injects bus and dataManager before onHandleIntent uses them.
        ExceedApp.get().getComponent().inject(this);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        // On success this event is posted with errorMessage unset; each failure replaces it with
        // one that carries a message.
        DomainInfoReadyEvent event = new DomainInfoReadyEvent();
        try {
            client = HttpUtils.getOkHttpClientBuilder().addInterceptor(new HttpLoggingInterceptor()).build();
            String response = fetchDomainInfo();
            Timber.d("Response: %s", response);
            // Parsed only to reject malformed JSON before saving
            new JsonParser().parse(response);
            // The raw response text is stored, not the parsed tree.
            dataManager.saveOrganization(response);
        } catch (UnknownHostException e) {
            event = new DomainInfoReadyEvent();
            event.errorMessage = "Unable to connect to the server. Please check your internet connection.";
            Timber.e(e, "Login error - %s", e.getMessage());
            return;
        } catch (JsonSyntaxException e) {
            event = new DomainInfoReadyEvent();
            event.errorMessage = "We've been notified about this problem and we are currently working on fixing this. Please check back in later.";
            Timber.e(e, "Login error - %s", e.getMessage());
            return;
        } catch (Exception e) {
            event = new DomainInfoReadyEvent();
            // An exception without a message still reports a failure.
            event.errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
            Timber.e(e, "Login error - %s", e.getMessage());
            return;
        } finally {
            // Runs after each return above, so one event is posted per intent.
            bus.post(event);
        }
    }
    
  
    
    private String fetchDomainInfo() throws IOException {
        String url = Config.BASE_URL+ "neeman/info";
        return fetchJson(url);
    }

    /**
     * Requests JSON with an Accept header and returns the body as a string, read before
     * try-with-resources closes the response. A status outside 200 to 399 becomes a
     * RuntimeException.
     */
    private String fetchJson(String url) throws IOException {
        Timber.d("Fetching Domain Info: %s", url);
        Request request = new Request.Builder().header("Accept", "application/json").url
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
