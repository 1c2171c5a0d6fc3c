/*
 * Adds the default headers as soon as it is created. At build time it writes each param as a form
 * field and posts them to the url. With no params the body is an empty form.
 */
package http.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Builds a POST request whose params go in a url-encoded form body.
 */
public class PostRequestBuilder<T> extends OkRequestBuilder<T> {
    public PostRequestBuilder() {
        this.addDefaultHeaders();
    }

    @Override
    public OkRequest<T> build() {
        FormBody.Builder form = new FormBody.Builder();
        if (this.params != null) {
            for (Map.Entry<String, String> entry : this.params.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
        }
        Request request = this.builder.url(this.url).post(form.build()).build();
        return new OkRequest<>(request, this.callback);
    }
}
