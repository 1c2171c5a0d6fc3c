/*
 * Sends blocking HTTP requests through the client from OkHttpUtils and returns reply bodies as
 * strings or a decoded bitmap. Each public call builds its request with newRequest, which adds the
 * User-Agent and Authorization headers. It then attaches a form or multipart body and runs the
 * request through execute. execute reads the body, hands non-2xx statuses to checkStatus, and
 * turns every IOException into HttpException. When a progress callback is given, the multipart
 * body is wrapped in ProgressBody; its IOException "stop" comes out of execute as
 * HttpException("stop").
 */
package com.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.exception.HttpException;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import http.OkHttpUtils;
import http.WebCallback;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * The app's HTTP calls to its server (the host given here) and to the other hosts it names.
 * Requests carry the app's user agent and an Authorization header: the token given, or else the
 * signed-in user's access token for the url. Posts send a url-encoded form, or a multipart form
 * when there are files: each file goes in a part named "file", under its own name or the name
 * given for it. A reply with a status other than 2xx is handed to AppContext's token check and
 * fails with HttpException; so does a failed connection. A cancelled upload fails with the
 * message "stop".
 */
public class HttpUtils {
	private static final String FILE_PART = "file";
	private static final String STOP = "stop";
	/**
	 * Every file part is sent with this type, as raw bytes, whatever the file holds.
	 */
	private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

	/**
	 * host is only returned by getHost; the request methods take full urls.
	 */
	private final String host;

	public HttpUtils(String host) {
		this.host = host;
	}

	/**
	 * The server's base url, ending with "/".
	 */
	public String getHost() {
		return host;
	}

	/**
	 * Appends the params to the url as a query ("?" or, when the url has one, "&"), each value as
	 * its text and as given: values that need it are encoded by the caller.
	 */
	public static String formatUrl(String url, Map<String, ?> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder builder = new StringBuilder(url);
		builder.append(url.indexOf('?') < 0 ? '?' : '&');
		Iterator<? extends Map.Entry<String, ?>> it = params.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, ?> entry = it.next();
			builder.append(entry.getKey()).append('=').append(String.valueOf(entry.getValue()));
			if (it.hasNext()) {
				builder.append('&');
			}
		}
		return builder.toString();
	}

	public String httpGetForString(String url) throws HttpException {
		// Without a context, a failed call's HttpException wraps the IOException instead of
		// carrying the localized network error text.
		return execute(null, newRequest(null, url).get().build());
	}

	public String httpGetForString(Context context, String url) throws HttpException {
		return execute(context, newRequest(null, url).get().build());
	}

	public String httpGetForString(String token, Context context, String url) throws HttpException {
		return execute(context, newRequest(token, url).get().build());
	}

	public String httpPostForString(String url, Map<String, Object> params) throws HttpException {
		return execute(null, newRequest(null, url).post(formBody(params)).build());
	}

	public String httpPostForString(Context context, String url, Map<String, Object> params)
			throws HttpException {
		return execute(context, newRequest(null, url).post(formBody(params)).build());
	}

	/**
	 * A multipart post of the params and files (keyed by path); a plain form when files is null.
	 */
	public String httpPostForString(Context context, String url, Map<String, Object> params,
			Map<String, File> files) throws HttpException {
		// The cast picks the WebCallback overload; a bare null would match the fileNames overload
		// just as well, and the call would not compile.
		return httpPostForString(context, url, params, files, (WebCallback<Object>) null);
	}

	/**
	 * As the multipart post, reporting the bytes sent to progress, which may stop the upload.
	 */
	public String httpPostForString(Context context, String url, Map<String, Object> params,
			Map<String, File> files, WebCallback<Object> progress) throws HttpException {
		// A null files map posts the params as a plain form; any non-null map, even an empty one,
		// builds a multipart body.
		RequestBody body = files == null ? formBody(params) : multipartBody(params, files, null, progress);
		return execute(context, newRequest(null, url).post(body).build());
	}

	/**
	 * The multipart post of a homework: the i-th file is sent under the i-th of fileNames.
	 */
	public String httpPostForString(Context context, String url, Map<String, Object> params,
			LinkedHashMap<String, File> files, LinkedList<String> fileNames) throws HttpException {
		// files must not be null here, because multipartBody iterates it directly. Names pair with
		// files in iteration order, which LinkedHashMap keeps as inserted.
		return execute(context, newRequest(null, url).post(multipartBody(params, files, fileNames, null)).build());
	}

	public String httpPostForString(String token, Context context, String url, Map<String, Object> params)
			throws HttpException {
		return execute(context, newRequest(token, url).post(formBody(params)).build());
	}

	public String httpPostForString(String token, Context context, String url, Map<String, Object> params,
			LinkedHashMap<String, File> files, LinkedList<String> fileNames,
			WebCallback.SimpleCallback<Object> progress) throws HttpException {
		RequestBody body = files == null ? formBody(params) : multipartBody(params, files, fileNames, progress);
		return execute(context, newRequest(token, url).post(body).build());
	}

	/**
	 * The multipart upload of a transfer job; a job cancelled before it starts is not sent.
	 */
	public String postWithProgress(String url, Map<String, Object> params, Map<String, File> files,
			WebCallback<Object> progress, RemoteJob job) throws HttpException {
		// The job is checked only here; once sending starts, only progress returning false stops
		// the upload.
		if (job.isCancel()) {
			throw new HttpException(STOP);
		}
		return execute(null, newRequest(null, url).post(multipartBody(params, files, null, progress)).build());
	}

	public Bitmap getNetBitmap(String url) throws HttpException {
		Response response = null;
		try {
			response = OkHttpUtils.getClient().newCall(newRequest(null, url).get().build()).execute();
			if (!response.isSuccessful()) {
				// An image reply's body is not read, so checkStatus gets an empty string and the
				// reply code stays 0.
				checkStatus(response.code(), "");
				throw new HttpException(new IOException("HTTP " + response.code() + " for " + url));
			}
			// decodeStream returns null for data that is not an image. The stream is read before
			// the finally block closes the response.
			return BitmapFactory.decodeStream(response.body().byteStream());
		} catch (IOException e) {
			throw new HttpException(e);
		} finally {
			if (response != null) {
				response.close();
			}
		}
	}

	/**
	 * The active network's type: -1 with none, 1 (ConnectivityManager.TYPE_WIFI) on Wi-Fi,
	 * another type number on a mobile network.
	 */
	public int getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is not yet connected also gives -1.
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	private Request.Builder newRequest(String token, String url) {
		AppContext app = AppContext.getInstance();
		Request.Builder builder = new Request.Builder().url(url);
		String userAgent = app.getUserAgent();
		if (userAgent != null) {
			builder.header("User-Agent", userAgent);
		}
		// An explicit token wins; otherwise AppContext supplies the access token for this url.
		builder.header("Authorization", token != null ? token : app.getAccess_Token(url));
		return builder;
	}

	private String execute(Context context, Request request) throws HttpException {
		Response response = null;
		try {
			response = OkHttpUtils.getClient().newCall(request).execute();
			// The body is read before the status check so that checkStatus can look for a "code"
			// in error replies too. string() loads the whole body into memory.
			String body = response.body().string();
			if (!response.isSuccessful()) {
				checkStatus(response.code(), body);
				// Thrown as IOException so the catch below handles it like a network failure.
				throw new IOException("HTTP " + response.code() + " for " + request.url());
			}
			return body;
		} catch (IOException e) {
			// The message is compared so that a stopped upload still reports "stop" even when a
			// context would otherwise give the network error text.
			if (STOP.equals(e.getMessage())) {
				throw new HttpException(STOP);
			}
			if (context != null) {
				// With a context, the caller gets the localized network error text and the cause
				// is dropped.
				throw new HttpException(R.string.ex_network_error, context);
			}
			throw new HttpException(e);
		} finally {
			if (response != null) {
				response.close();
			}
		}
	}

	/**
	 * Hands the status and the reply's "code" (0 when it has none) to AppContext, on the UI
	 * thread, since a rejected token shows a message there.
	 */
	private void checkStatus(final int status, String body) {
		int code = 0;
		try {
			// Any body that is not a JSON object with a numeric "code" leaves code at 0, e.g.
			// {"code":401} gives 401 and a non-JSON page gives 0.
			JsonElement json = JsonParser.parseString(body);
			if (json.isJsonObject() && json.getAsJsonObject().has("code")) {
				code = json.getAsJsonObject().get("code").getAsInt();
			}
		} catch (RuntimeException e) {
			// not JSON, or no number: no code
		}
		// Copied into a final local so the Runnable can read it.
		final int replyCode = code;
		// Posting lets the calling thread go on and throw at once; the check runs later on the
		// main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AppContext.getInstance().checkHttpResponseStatus(status, replyCode);
			}
		});
	}

	private static RequestBody formBody(Map<String, Object> params) {
		FormBody.Builder form = new FormBody.Builder();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// Null values are left out; others are sent as their String.valueOf text, e.g. the
				// number 3 becomes "3".
				if (entry.getValue() != null) {
					form.add(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
		}
		return form.build();
	}

	private static RequestBody multipartBody(Map<String, Object> params, Map<String, File> files,
			List<String> fileNames, WebCallback<Object> progress) {
		MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (entry.getValue() != null) {
					multipart.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
		}
		int index = 0;
		for (File file : files.values()) {
			// e.g. with fileNames ["a.jpg"] and two files, the first is sent as a.jpg and the
			// second under its own name. Every file part is named "file".
			String name = fileNames != null && index < fileNames.size() ? fileNames.get(index) : file.getName();
			multipart.addFormDataPart(FILE_PART, name, RequestBody.create(OCTET_STREAM, file));
			index++;
		}
		MultipartBody body = multipart.build();
		// Only multipart bodies are wrapped, so plain forms never report progress.
		return progress == null ? body : new ProgressBody(body, progress);
	}

	/**
	 * A body that reports each write to the callback, and stops when the callback says so. It is
	 * sent once: a stopped upload is not retried.
	 */
	private static class ProgressBody extends RequestBody {
		private final RequestBody body;
		private final WebCallback<Object> progress;

		ProgressBody(RequestBody body, WebCallback<Object> progress) {
			this.body = body;
			this.progress = progress;
		}

		@Override
		public MediaType contentType() {
			return body.contentType();
		}

		@Override
		public long contentLength() throws IOException {
			return body.contentLength();
		}

		@Override
		public boolean isOneShot() {
			return true;
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {
			// The total is -1 when a part's length is unknown, and it is passed to the callback
			// unchanged.
			final long total = contentLength();
			Sink counting = new ForwardingSink(sink) {
				private long written;

				@Override
				public void write(Buffer source, long byteCount) throws IOException {
					// Bytes are passed on before they are counted, so the callback gets (total,
					// running sum of bytes that reached the real sink).
					super.write(source, byteCount);
					written += byteCount;
					if (!progress.onProgress(total, written)) {
						// This exception ends writeTo and the call, and execute recognizes it by
						// its message.
						throw new IOException(STOP);
					}
				}
			};
			BufferedSink buffered = Okio.buffer(counting);
			body.writeTo(buffered);
			// Flushing pushes the last buffered bytes through the counting sink, so the final
			// progress report reaches the full count.
			buffered.flush();
		}
	}
}
