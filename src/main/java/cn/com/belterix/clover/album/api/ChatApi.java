/*
 * Declares chat calls: fetching the latest conversation list, and syncing message records between
 * two ids, either through a callback or as a blocking call.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.exception.HttpException;

import http.WebCallback;
import http.request.OkRequest;

public interface ChatApi {

	public String getLastChatHistory() throws HttpException;

	public OkRequest<Boolean> synChatRecord(String minMesId, String maxMesId,
			int mesCount, WebCallback<Boolean> callback);

	public String synChatRecord(final String minMesId,
			final String maxMesId, final int mesCount,final String groupId,final String toUserId) throws HttpException;

}
