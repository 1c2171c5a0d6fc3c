/*
 * Implements GroupApi over the shared HttpUtils bean. Every public call first runs initBeans, then
 * builds its URL with groupUrl (or, for the signature, the user root). It sends the request
 * through doGet, doPost or a multipart post, rewraps any HttpException as AlbumConnectException
 * and hands back the reply text unchanged.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import http.WebCallback;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Group album and file calls under "forum/{uid}/{forumId}/{fieldId}", the same root as the group
 * file upload (Constants.buildUpLoadGroupFileUrl). uid is read once, on the first call.
 */
public class GroupApiImpl implements GroupApi {
	/**
	 * Null until the first call. initBeans tests only this field, so baseUrl and uid are set in
	 * the same step and never change afterward.
	 */
	private HttpUtils httpUtils;
	private String baseUrl;
	private String uid;

	@Override
	public String getGroupAlbum(Context context, Long forumId, Long fieldId, Long page, Long limit) throws AlbumConnectException {
		initBeans(context);
		// For forumId 12 and fieldId 3 this gives baseUrl + "/forum/" + uid + "/12/3/album/list";
		// doGet then adds page and limit through HttpUtils.formatUrl.
		String url = groupUrl(forumId, fieldId) + "/album/list";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("page", page);
		mapParams.put("limit", limit);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	@Override
	public String getGroupPic(Context context, Long forumId, Long fieldId, Long albumId, Long page, Long limit) throws AlbumConnectException {
		initBeans(context);
		String url = groupUrl(forumId, fieldId) + "/album/" + albumId + "/photo/list";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("page", page);
		mapParams.put("limit", limit);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	@Override
	public String groupUpPicture(Context context, String forumId, String fieldId, String albumId, String name,
			String description, List<File> files, WebCallback<Object> callback) throws AlbumConnectException {
		initBeans(context);
		String url = groupUrl(forumId, fieldId) + "/album/" + albumId + "/upload/photo";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("name", name);
		// name is always put, even when null, while description is left out when it is null or
		// empty.
		if (!StringUtils.isEmpty(description)) {
			mapParams.put("description", description);
		}
		// Keys are absolute paths, so a file listed twice is sent once, and the LinkedHashMap
		// keeps the rest in list order; a null or empty list sends no attachments.
		LinkedHashMap<String, File> attachments = new LinkedHashMap<String, File>();
		if (!CollectionUtils.isEmpty(files)) {
			for (File file : files) {
				attachments.put(file.getAbsolutePath(), file);
			}
		}
		try {
			// Unlike doPost, this five-argument post carries both the attachments and the caller's
			// callback.
			return httpUtils.httpPostForString(context, url, mapParams, attachments, callback);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	@Override
	public String groupDeleteAlbum(Context context, Long forumId, Long fieldId, Long albumId) throws AlbumConnectException {
		initBeans(context);
		String url = groupUrl(forumId, fieldId) + "/album/" + albumId + "/remove";
		try {
			// Every id is in the path, so the post body map is empty.
			return doPost(context, url, new HashMap<String, Object>());
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	@Override
	public String getGroupFiles(Context context, Long forumId, Long fieldId, Long page, Long limit) throws AlbumConnectException {
		initBeans(context);
		String url = groupUrl(forumId, fieldId) + "/lib/list";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("page", page);
		mapParams.put("limit", limit);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	@Override
	public String groupDelFile(Context context, String forumId, String fieldId, String fileIds) throws AlbumConnectException {
		initBeans(context);
		String url = groupUrl(forumId, fieldId) + "/lib/remove";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		// fileIds is neither split nor checked; the string goes out as it is.
		mapParams.put("ids", fileIds);
		try {
			return doPost(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	@Override
	public String groupDelPictures(Context context, String forumId, String fieldId, String albumId, String pictureIds) throws AlbumConnectException {
		initBeans(context);
		String url = groupUrl(forumId, fieldId) + "/album/" + albumId + "/photo/delete";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("ids", pictureIds);
		try {
			return doPost(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	@Override
	public String freshSinature(Context context) throws AlbumConnectException {
		initBeans(context);
		// The profile summary lives under /user/{uid}, outside the group root, and sends no
		// parameters, so doGet leaves the URL as built.
		String url = baseUrl + "/user/" + uid + "/signature";
		try {
			return doGet(context, url, null);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	/**
	 * Object parameters let both the Long and the String id methods share this; Java string
	 * concatenation writes a null id as the text "null".
	 */
	private String groupUrl(Object forumId, Object fieldId) {
		return baseUrl + "/forum/" + uid + "/" + forumId + "/" + fieldId;
	}

	/**
	 * Must run before groupUrl, doGet or doPost, which all read these fields; the context argument
	 * is not used here.
	 */
	private void initBeans(Context context) {
		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			// No slash is added between the host and "services/lexin", so the path only separates
			// correctly if getHost's value ends with one.
			baseUrl = httpUtils.getHost() + "services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}

	public String doGet(Context context, String url, Map<String, Object> params) throws HttpException {
		// With null or empty params the URL is sent exactly as given.
		if (params != null && params.size() > 0) {
			url = HttpUtils.formatUrl(url, params);
		}
		return httpUtils.httpGetForString(context, url);
	}

	public String doPost(Context context, String url, Map<String, Object> params) throws HttpException {
		// The null argument means no attachments, so the body carries only params.
		return httpUtils.httpPostForString(context, url, params, null);
	}
}
