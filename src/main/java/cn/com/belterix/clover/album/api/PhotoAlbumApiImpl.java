/*
 * Calls the class album, photo and micro-course endpoints under the HttpUtils host plus
 * "services/lexin" and returns the raw response text. Each PhotoAlbumApi method first runs
 * initBeans, which fills httpUtils, baseUrl and uid once. It then builds a path from uid, albumId
 * or classId and either GETs through doGet, which puts the parameters in the query string, or
 * POSTs through a doPost overload with form fields and optional files. Failures are rethrown as
 * AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhotoAlbumApiImpl implements PhotoAlbumApi {
	/**
	 * These fields are null until initBeans runs, so the public doGet and doPost helpers work only
	 * after a PhotoAlbumApi method has been called.
	 */
	private HttpUtils httpUtils;
	private String baseUrl;
	private String uid;
	@Override
	public String findAlbumList(Context context, String... params) throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl + "/class/" + uid + "/album/list";
		Map<String, Object>mapParams = new HashMap<String, Object>();
		// params[0] is the page and params[1] the limit, so callers must pass at least two values.
		// Fewer throws ArrayIndexOutOfBoundsException, which the catch below does not wrap.
		mapParams.put("page", params[0]);
		mapParams.put("limit", params[1]);
		// classId is read from params[2] only in the JXT version, where a third argument is
		// required.
		if(Constants.SCHOOL_TYPE == CustomVersion.JXT){
			mapParams.put("classId", params[2]);
		}
		// 存在个人---或-- 教师的id
		mapParams.put("id", uid);

		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
	
	@Override
	public String findCreatAlbum(Context context, String classId, String power, String name, String description) throws AlbumConnectException {
		initBeans(context);
		// classId and uid appear both in the path and in the form fields.
		String url = baseUrl + "/class/" + classId + "/" + uid + "/album/add";
		Map<String, Object>mapParams = new HashMap<String, Object>();
		mapParams.put("classId", classId);
		mapParams.put("uid",uid);
		mapParams.put("power", power);
		try {
			mapParams.put("name", name);
			mapParams.put("description", description);
			return doPost(context, url, mapParams);
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
	}

	@Override
	public String findPictures(Context context, String albumId, String page, String limit) throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl + "/class/album/"+albumId+"/photo/list";
		Map<String, Object>mapParams = new HashMap<String, Object>();
		mapParams.put("albumId", albumId);
		mapParams.put("page", page);
		mapParams.put("limit", limit);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
	
	@Override
	public String findDeletePictures(Context context, String albumId, String moduleTypeId) throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl+"/class/"+uid+"/album/"+albumId+"/photo/delete";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("albumId", albumId);
		mapParams.put("moduleTypeIds", moduleTypeId);
		try {
			return doPost(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
	
	@Override
	public String findEditAlbum(Context context, String albumId, String power, String name, String description) throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl + "/class/"+albumId+"/" + uid+"/album/edit";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("albumId", albumId);
		mapParams.put("power", power);
		try {
			// Name and description are percent-encoded as UTF-8 before posting, so "a b" becomes
			// "a+b". A null value makes URLEncoder throw NullPointerException, which the Exception
			// catch wraps.
			mapParams.put("name", URLEncoder.encode(name, "utf-8"));
			mapParams.put("description", URLEncoder.encode(description, "utf-8"));
			return doPost(context, url, mapParams);
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
	}
	
	@Override
	public String findDeleteAlbum(Context context, String albumId) throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl+"/class/" +uid+"/album/albumId/remove";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("albumId", albumId);
		mapParams.put("uid", uid);
		try {
			return doPost(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
	
	@Override
	public String findPowerAlbumList(Context context) throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl + "/" + uid + "/class/album/power/list/new";
		Map<String, Object>mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
	@Override
	public String findCourseList(Context context, String... params)
			throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl + "/global/micro/course/" + uid + "/list";
		Map<String, Object>mapParams = new HashMap<String, Object>();
		// Like findAlbumList, this needs at least two arguments: page, then limit.
		mapParams.put("page", params[0]);
		mapParams.put("limit", params[1]);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
	
	@Override
	public String findUploadPictures(Context context, String albumId, String description, List<File> files) throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl + "/class/" + uid + "/album/" + albumId + "/upload/photo";
		Map<String,Object> mapParams = new HashMap<String, Object>();
		mapParams.put("albumId", albumId);
		if(!StringUtils.isEmpty(description)){
			mapParams.put("description", description);
		}
		// Files are keyed by absolute path in a LinkedHashMap, so list order is kept and the same
		// path given twice produces one entry. A null or empty list still passes an empty map, not
		// null.
		LinkedHashMap<String, File> attachments = new LinkedHashMap<String, File>();
		if(!CollectionUtils.isEmpty(files)){
			for (File file : files) {
				attachments.put(file.getAbsolutePath(), file);
			}
		}
		try {
			return doPost(context, url, mapParams,attachments);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
	
	@Override
	public String deleteClassAlbum(Context context, String albumId) throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl + "/class/" + uid+"/albumId/"+albumId+"/remove";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("albumId", albumId);
		try {
			return doPost(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
	
	/**
	 * Runs only while httpUtils is null, so baseUrl and uid keep their first values. The context
	 * argument is not read.
	 */
	private void initBeans(Context context) {
		if(httpUtils == null){
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost() + "services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}

	public String doPost(Context context,String url,Map<String, Object> params,Map<String, File> files) throws HttpException{
		return httpUtils.httpPostForString(context, url, params, files);
	}
	
	/**
	 * Null or empty params leave the URL as given. Otherwise the URL is replaced by the result of
	 * HttpUtils.formatUrl.
	 */
	public String doGet(Context context,String url,Map<String, Object> params) throws HttpException{
		if(params != null && params.size()>0){
			url = HttpUtils.formatUrl(url, params);
		}
		return httpUtils.httpGetForString(context, url);
	}
	
	/**
	 * Same as the four-argument doPost with no files.
	 */
	public String doPost(Context context,String url,Map<String, Object> params) throws HttpException{
		return httpUtils.httpPostForString(context, url, params, null);
	}
}
