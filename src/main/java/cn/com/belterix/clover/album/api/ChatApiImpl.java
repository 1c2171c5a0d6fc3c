/*
 * Calls the lexin IM endpoints for the host user. Each method looks up the HttpUtils bean and the
 * user id anew on every call, so nothing is cached between calls. The conversation-list call and
 * the blocking sync return the response body as a String. The callback variant builds an OkHttp
 * GET with the callback attached and returns the request from asynExecute.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import http.OkHttpUtils;
import http.WebCallback;
import http.request.GetRequestBuilder;
import http.request.OkRequest;

import java.util.HashMap;
import java.util.Map;

public class ChatApiImpl implements ChatApi{

	/* (non-Javadoc)
	 * @see cn.com.belterix.clover.album.api.ChatApi#getLastChatHistory()
	 */
	@Override
	public String getLastChatHistory() throws HttpException {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy
				.getBean("httpUtils");
		String uid = AppContext.getInstance().getHost().getId();
		String url = httpUtils.getHost() + "services/lexin/im/" + uid
				+ "/conversation/list";
		// The body is returned unparsed; decoding is left to the caller.
		String result = httpUtils.httpGetForString(url);
		return result;
	}

	/* (non-Javadoc)
	 * @see cn.com.belterix.clover.album.api.ChatApi#synChatRecord(java.lang.String, java.lang.String, int, http.WebCallback)
	 */
	@Override
	public OkRequest<Boolean> synChatRecord(final String minMesId,
			final String maxMesId, final int mesCount,
			final WebCallback<Boolean> callback) {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy
				.getBean("httpUtils");
		String uid = AppContext.getInstance().getHost().getId();
		String url = httpUtils.getHost() + "services/lexin/im/" + uid
				+ "/synchronizationChatRecord";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("maxMesId", maxMesId);
		params.put("minMesId", minMesId);
		params.put("mesCount", mesCount);
		// The ids and count become query parameters of a GET, with uid in both the path and the
		// query.
		url = HttpUtils.formatUrl(url, params);
		GetRequestBuilder<Boolean> builder = OkHttpUtils.get();
		// The callback is attached before asynExecute runs the request, and the request handle is
		// returned to the caller.
		return builder.url(url).callback(callback).build().asynExecute();
	}
	
	@Override
	public String synChatRecord(final String minMesId,
			final String maxMesId, final int mesCount,final String groupId,final String toUserId) throws HttpException {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy
				.getBean("httpUtils");
		String uid = AppContext.getInstance().getHost().getId();
		String url = httpUtils.getHost() + "services/lexin/im/" + uid
				+ "/synchronizationChatRecord";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("maxMesId", maxMesId);
		params.put("minMesId", minMesId);
		params.put("mesCount", mesCount);
		// Builds the same URL as the callback variant but runs it synchronously through HttpUtils,
		// passing any HttpException straight up.
		url = HttpUtils.formatUrl(url, params);
		try {
			String  result = httpUtils.httpGetForString(url);
			return result;
		} catch (HttpException e1) {
			throw e1;
		}
	}

}
