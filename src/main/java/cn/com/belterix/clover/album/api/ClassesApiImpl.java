/*
 * Builds URLs under the cached services/lexin root for class, grade and level lookups, for joining
 * a class by code or id, and for creating a class, and returns the raw response text. Its own
 * initBeans lazily fetches HttpUtils and caches baseUrl and uid, and its doGet and doPost helpers
 * work the same way as the classroom calls. Each endpoint turns HttpException into
 * AlbumConnectException. The two by-code lookups keep only the message, and the other endpoints
 * keep the exception as the cause.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ClassesApiImpl implements ClassesApi{

	private HttpUtils httpUtils;
	private String baseUrl;
	private String uid;
	
	@Override
	public String findClassesByUid(Context context,String uId,String version) throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl + "/teacher/" + uid+"/classes";
		Map<String,Object> mapParams = new HashMap<String, Object>();
		// The cached uid appears both in the path and as the id query value; version is sent only
		// when non-empty.
		mapParams.put("id", uid);
		if(!StringUtils.isEmpty(version)){
			mapParams.put("version", version);
		}
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	@Override
	public String getJoinClassString(Context ctx, String... parms)throws AlbumConnectException {
		initBeans(ctx);
		// parms[0] and parms[1] form two path segments, so a and b give baseUrl/a/b/class/list,
		// with no query parameters.
		String url = baseUrl +"/"+ parms[0] +"/"+ parms[1]+ "/class/list";
		try {
			return doGet(ctx, url, null);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	@Override
	public String getJoinGradeString(Context ctx, String... parms)throws AlbumConnectException {
		initBeans(ctx);
		String url = baseUrl + "/"+parms[0] +"/"+ parms[1]+ "/grade/list";
		try {
			return doGet(ctx, url, null);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	@Override
	public String getJoinLevelString(Context ctx, String... parms)throws AlbumConnectException {
		initBeans(ctx);
		// Needs only parms[0].
		String url = baseUrl + "/"+parms[0] +"/level/list";
		try {
			return doGet(ctx, url, null);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
	
	@Override
	public String JoinClassByCode(Context ctx, String... parms)throws AlbumConnectException {
		
		initBeans(ctx);
		// parms[0] is appended as the last path segment.
		String url = baseUrl +"/"+uid+"/json/join/classcode/" + parms[0];
		try {
			return doGet(ctx, url, null);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	@Override
	public String JoinClassById(Context ctx, String... parms)throws AlbumConnectException {
		initBeans(ctx);
		String url = baseUrl +"/"+uid+"/json/join/classid/" + parms[0];
		Map<String,Object> mapParams = null;
		// parms must have two entries. Any non-null parms[1] adds cover=1 whatever its value,
		// while null sends no query at all.
		if(parms[1] != null){
			mapParams = new HashMap<String,Object>();
			mapParams.put("cover", 1);
		}
		try {
			return doGet(ctx, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	@Override
	public String createClass(Context ctx, String... parms)throws AlbumConnectException {
		initBeans(ctx);
		String url = baseUrl +"/clazz/"+uid+"/create";
		Map<String,Object> mapParams = new HashMap<String,Object>();
		// Posted fields are read by position from parms[0] to parms[2], so fewer than three
		// entries throw ArrayIndexOutOfBoundsException.
		mapParams.put("levelId", parms[0]);
		mapParams.put("rxnd", parms[1]);
		mapParams.put("name", parms[2]);
		try {
			return doPost(ctx, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	@Override
	public String getClassLevel(Context ctx, String... parms)throws AlbumConnectException {
		initBeans(ctx);
		String url = baseUrl +"/clazz/"+uid+"/level";
		try {
			return doGet(ctx, url, null);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	@Override
	public String getClassNameByCode(Context ctx, String... parms)throws AlbumConnectException {
		initBeans(ctx);
		// parms[1] is both a path segment and the classCode query value.
		String url = baseUrl +"/"+ parms[0] +"/classcode/"+ parms[1] +"/info";
		Map<String,Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("classCode", parms[1]);
		try {
			return doGet(ctx, url,mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e.getMessage());
		}
	}

	@Override
	public String getClassNamesByCode(Context ctx, String... parms)throws AlbumConnectException {
		initBeans(ctx);
		String url = baseUrl +"/"+ parms[0] +"/class/"+ parms[1] +"/info";
		Map<String,Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		// Same shape as the lookup above, with parms[1] sent as phonenumber.
		mapParams.put("phonenumber", parms[1]);
		try {
			return doGet(ctx, url,mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e.getMessage());
		}
	}
	/**
	 * Fetches the shared HttpUtils bean and caches baseUrl and uid on the first call only; the
	 * context is unused.
	 */
	private void initBeans(Context context) {
		if(httpUtils == null){
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost() + "services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}

	public String doGet(Context context,String url,Map<String,Object> params) throws HttpException{
		String urlString = url;
		// Null or empty params leave the URL unchanged.
		if(params != null && params.size() >0){
			urlString = HttpUtils.formatUrl(url, params);
		}
		return httpUtils.httpGetForString(context, urlString);
	}

	public String doPost(Context context,String url,Map<String,Object> params)throws HttpException{
		return httpUtils.httpPostForString(context, url, params, null);
	}

}
