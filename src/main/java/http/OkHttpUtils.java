/*
 * Hands out fresh GET or POST builders typed by their result. It also holds one OkHttpClient,
 * created when the class loads, that every OkRequest uses, so connections and threads are pooled
 * across requests.
 */
package http;

import http.request.GetRequestBuilder;
import http.request.PostRequestBuilder;

import okhttp3.OkHttpClient;

/**
 * Entry point of the request builders; owns the OkHttpClient that every request shares.
 */
public class OkHttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static OkHttpClient getClient() {
        return CLIENT;
    }

    public static <T> GetRequestBuilder<T> get() {
        return new GetRequestBuilder<T>();
    }

    public static <T> PostRequestBuilder<T> post() {
        return new PostRequestBuilder<T>();
    }
}
