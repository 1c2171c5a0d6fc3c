/*
 * Builds an OkHttp GET request by appending the stored params to the url as a query string, then
 * pairs the request with the stored callback in an OkRequest. The constructors choose the headers:
 * defaults, ones derived from a token, or a given map.
 */
package http.request;

import com.utils.CollectionUtils;

import java.util.Iterator;
import java.util.Map;

import okhttp3.Request;

public class GetRequestBuilder<T> extends OkRequestBuilder<T> {
    public GetRequestBuilder() {
        this.addDefaultHeaders();
    }

    public GetRequestBuilder(String token) {
        this.addHeaders(token);
    }

    public GetRequestBuilder(Map<String, String> header) {
        this.addHeaders(header);
    }

    @Override
    public OkRequest<T> build() {
        // An empty map adds nothing, so the url is left untouched
        if(this.params != null && !CollectionUtils.isEmpty(this.params)) {
            StringBuilder mUrl = new StringBuilder(this.url);
            // Without a "?", the params start a new query; otherwise they extend the existing one
            // after "&", so "a?x=1" with {y:2} becomes "a?x=1&y=2".
            if(mUrl.indexOf("?") < 0) {
                mUrl.append("?");
            } else if(!CollectionUtils.isEmpty(this.params)) {
                mUrl.append("&");
            }

            if(!CollectionUtils.isEmpty(this.params)) {
                Iterator<String> keyIterator = this.params.keySet().iterator();

                while(keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    // Each pair ends with "&", which is why the last character is cut below.
                    mUrl.append(key).append("=").append(String.valueOf(this.params.get(key))).append("&");
                }
            }

            // Drop the trailing separator
            this.url = mUrl.toString().substring(0, mUrl.length() - 1);
        }

        // The url here already holds any query built above.
        Request request = this.builder.url(this.url).get().build();
        OkRequest<T> proxy = new OkRequest<>(request, this.callback);
        return proxy;
    }
}
