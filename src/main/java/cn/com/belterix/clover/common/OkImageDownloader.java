/*
 * Replaces the image loader's network fetch. It builds an OkHttp GET for the URI, runs it with
 * synExecute on the calling thread and hands back the response body's stream for the loader to
 * read.
 */
package cn.com.belterix.clover.common;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import http.OkHttpUtils;
import http.request.GetRequestBuilder;
import http.request.OkRequestBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Response;

/**
 * Fetches the image loader's network pictures with OkHttp. A Map given as the display options'
 * extra for the downloader is sent as the request headers; otherwise the app's default headers
 * (user agent, access token) are sent.
 */
public class OkImageDownloader extends BaseImageDownloader {

	public OkImageDownloader(Context context) {
		super(context);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		OkRequestBuilder<Object> builder;
		// The map is cast without checks, so its keys and values must be strings.
		if (extra instanceof Map) {
			builder = new GetRequestBuilder<Object>((Map<String, String>) extra);
		} else {
			builder = OkHttpUtils.get();
		}
		Response response = builder.url(imageUri).build().synExecute();
		if (!response.isSuccessful()) {
			// Closes a failed response before throwing so its connection is freed; a 404 becomes
			// "HTTP 404 for" followed by the URI.
			response.close();
			throw new IOException("HTTP " + response.code() + " for " + imageUri);
		}
		return response.body().byteStream();
	}
}
