package com.teldelor.exceed.data.remote.utils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import timber.log.Timber;

/**
 * Retrofit converter that parses leniently and turns a login-page body into an IOException, so
 * callers see an auth failure instead of a parse error.
 */
public class LenientGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    public LenientGsonResponseBodyConverter(Gson gson,
                                   TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The whole body is read first, so a failed parse can still search all of it.
        final String responseBody = value.string();
        JsonReader jsonReader = gson.newJsonReader(new StringReader(responseBody));
        // Lenient mode makes JsonReader accept input that strict parsing rejects, such as unquoted
        // names or single-quoted strings.
        jsonReader.setLenient(true);

        try {
            return adapter.read(jsonReader);
        } catch (Exception e) {
            Timber.e(e, responseBody);
            // A login page instead of JSON means the session is no longer valid
            if (responseBody.contains("login-form")) {
                throw new IOException("Unauthorized");
            } else {
                throw e;
            }
        } finally {
            // Runs on every path, including both throws, so the body is always closed.
            value.close();
        }
    }
}
