/*
 * Wraps an OkHttp Request and its WebCallback. asynExecute enqueues the call: the OkHttp worker
 * parses the body, then posts onSuccess or onFailure to the main looper. call holds the latest
 * Call so that cancel can reach it. cancel before any execute does nothing; after it, the
 * cancelled check drops every callback.
 */
package http.request;

import android.os.Handler;
import android.os.Looper;

import http.OkHttpUtils;
import http.WebCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One request on the shared client, run either blocking (synExecute) or in the background
 * (asynExecute) with its callback. A cancelled request calls back nothing.
 */
public class OkRequest<T> {
    private final Request request;
    private final WebCallback<T> callback;
    /**
     * Set by each execute. A second execute replaces it, so cancel reaches only the newest call.
     */
    private Call call;

    public OkRequest(Request request, WebCallback<T> callback) {
        this.request = request;
        this.callback = callback;
    }

    public Response synExecute() throws IOException {
        call = OkHttpUtils.getClient().newCall(request);
        // Blocks the calling thread and ignores the callback; the caller owns and must close the
        // response.
        return call.execute();
    }

    /**
     * Parses a 2xx response with the callback on the worker thread and hands the result to
     * onSuccess on the UI thread; any other status or error goes to onFailure.
     */
    public OkRequest<T> asynExecute() {
        call = OkHttpUtils.getClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliverFailure(c, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status becomes an IOException so it takes the same failure
                        // path: a 404 reaches onFailure as "HTTP 404".
                        throw new IOException("HTTP " + response.code());
                    }
                    // Without a callback the response is only closed, by the finally.
                    if (callback == null) {
                        return;
                    }
                    // Parsing runs here on the worker thread, before finally closes the body;
                    // onSuccess receives only the parsed result.
                    final T result = callback.parseNetworkResponse(response);
                    // Checked after parsing, so a cancel during a slow parse still drops the
                    // result.
                    if (c.isCanceled()) {
                        return;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (Exception e) {
                    deliverFailure(c, e);
                } finally {
                    // Closed on every path. onSuccess never touches the response, so closing it
                    // before that runs is fine.
                    response.close();
                }
            }
        });
        return this;
    }

    private void deliverFailure(Call c, final Exception e) {
        // Nothing is posted for a cancelled call, including the IOException that OkHttp reports
        // when a call is cancelled.
        if (callback == null || c.isCanceled()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
