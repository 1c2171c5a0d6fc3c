/*
 * Four hooks that a request calls back into. SimpleCallback implements all of them as no-ops
 * returning null or true, so callers override only what they need.
 */
package http;

import okhttp3.Response;

/**
 * Callback of an OkRequest. parseNetworkResponse runs on the worker thread; onSuccess and onFailure
 * run on the UI thread. onProgress reports upload progress; returning false stops the upload.
 */
public abstract class WebCallback<T> {

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onSuccess(T result);

    public abstract void onFailure(Exception e);

    public abstract boolean onProgress(long total, long current);

    /**
     * A callback that does nothing unless a method is overridden; uploads go on.
     */
    public static class SimpleCallback<T> extends WebCallback<T> {

        @Override
        public T parseNetworkResponse(Response response) throws Exception {
            // Unless this is overridden, onSuccess receives null.
            return null;
        }

        @Override
        public void onSuccess(T result) {
        }

        @Override
        public void onFailure(Exception e) {
        }

        @Override
        public boolean onProgress(long total, long current) {
            // True lets an upload continue.
            return true;
        }
    }
}
