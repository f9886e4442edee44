/*
 * Returns a new OkHttp builder with default settings for the caller to configure.
 */
package com.teldelor.auth.data;

import okhttp3.OkHttpClient;

public class HttpUtils {
    public static OkHttpClient.Builder getOkHttpClientBuilder() {
        return new OkHttpClient.Builder();
    }
}
