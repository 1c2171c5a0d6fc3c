/*
 * Holds the pieces of one request, some in fields and the headers in an OkHttp Request.Builder.
 * Every setter returns this for chaining, and a subclass's build turns the pieces into an
 * OkRequest. Headers go straight into builder, so a later header of the same name replaces an
 * earlier one, the defaults included.
 */
package http.request;

import cn.com.belterix.clover.AppContext;

import http.WebCallback;

import java.util.Map;

import okhttp3.Request;

/**
 * Collects the url, headers, params and callback of a request; subclasses build the method.
 */
public abstract class OkRequestBuilder<T> {
    protected String url;
    protected Map<String, String> params;
    /**
     * One per builder instance; headers gather here until build adds the url and the method.
     */
    protected Request.Builder builder = new Request.Builder();
    protected WebCallback<T> callback;

    /**
     * The app's user agent and the signed-in user's access token.
     */
    protected void addDefaultHeaders() {
        AppContext app = AppContext.getInstance();
        String userAgent = app.getUserAgent();
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }
        // addHeaders(String) or addHeader can replace this value later.
        builder.header("Authorization", app.getAccess_Token(""));
    }

    protected void addHeaders(String token) {
        builder.header("Authorization", token);
    }

    protected void addHeaders(Map<String, String> header) {
        for (Map.Entry<String, String> entry : header.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
    }

    public OkRequestBuilder<T> url(String url) {
        this.url = url;
        return this;
    }

    /**
     * Sets a header, replacing one of the same name.
     */
    public OkRequestBuilder<T> addHeader(String name, String value) {
        builder.header(name, value);
        return this;
    }

    public OkRequestBuilder<T> removeHeader(String name) {
        builder.removeHeader(name);
        return this;
    }

    public OkRequestBuilder<T> addParams(Map<String, String> params) {
        // Keeps the caller's map itself, so changes made to it before build still show up.
        this.params = params;
        return this;
    }

    public OkRequestBuilder<T> callback(WebCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    public abstract OkRequest<T> build();
}
