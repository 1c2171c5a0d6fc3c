/*
 * Wraps the app-store endpoints of the lexin service. Each method builds a URL from a shared base
 * and the host user's id, posts a parameter map through the HttpUtils bean, and parses a JSON
 * reply into a typed result with Gson. The constructor reads the bean, base URL and id once, so
 * the AppContext host must already be set when an instance is made. A non-JSON reply yields null,
 * while any exception during the request or parsing is rethrown wrapped in AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.AppCategoryResult;
import cn.com.belterix.clover.entity.AppDetailsResult;
import cn.com.belterix.clover.entity.AppListResult;
import cn.com.belterix.clover.entity.MsgResult;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class AppApiImpl implements AppApi{

	/**
	 * Set once by the constructor and shared by every request method; none of them looks it up
	 * again.
	 */
	private HttpUtils httpUtils;
	private String baseUrl;
	private String uid;
	public AppApiImpl() {
		if(httpUtils == null){
			httpUtils = (HttpUtils)BeanFactoryProxy.getBean("httpUtils");
			// The host string and "services/lexin" are joined with no separator, so any slash
			// between them has to come from getHost.
			baseUrl = httpUtils.getHost() + "services/lexin";
			// The id is read only here, so a later change of the AppContext host is not seen by
			// this instance.
			uid = AppContext.getInstance().getHost().getId();
		}
	}

	@Override
	public AppListResult getAppList(String appName, String appType,
			String appScope, int page, int limit) throws AlbumConnectException {
		AppListResult result = null;
		String url = baseUrl + "/appstore/" + uid + "/list";
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		// Empty filters are left out of the map entirely rather than sent blank, so the server
		// sees only the filters the caller set.
		if(!StringUtils.isEmpty(appName))
			params.put("appName", appName);
		if(!StringUtils.isEmpty(appType))
			params.put("appType", appType);
		if(!StringUtils.isEmpty(appScope))
			params.put("appScope", appScope);
		
		params.put("page", page);
		params.put("limit", limit);
		// page and limit are always sent, even when zero. Only the list and category calls add the
		// fixed "android" device field.
		params.put("device", "android");
		
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			// A non-JSON body leaves result null, so callers must handle a null return as well as
			// the exception.
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<AppListResult>(){}.getType());
			}
		} catch (Exception e) {
			// The catch covers everything in the try, including Gson parse errors, so malformed
			// JSON also surfaces as AlbumConnectException.
			throw new AlbumConnectException(e);
		}
		return result;
	}

	@Override
	public AppCategoryResult getAppCategoryList(String appScope) throws AlbumConnectException {
		AppCategoryResult result = null;
		// appScope is used both as a path segment and as a form field; scope "x" posts to
		// ".../appstore/<uid>/x/category/list".
		String url = baseUrl + "/appstore/" + uid + "/" + appScope + "/category/list";
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("appScope", appScope);
		params.put("device", "android");
		
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<AppCategoryResult>(){}.getType());
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

	@Override
	public MsgResult addApp(String appid) throws AlbumConnectException {
		MsgResult result = null;
		// The add, remove and details calls differ only in the last path segment and the result
		// type, and send just uid and appid.
		String url = baseUrl + "/appstore/" + uid + "/" + appid + "/add";
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("appid", appid);
		
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<MsgResult>(){}.getType());
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

	@Override
	public MsgResult removeApp(String appid) throws AlbumConnectException {
		MsgResult result = null;
		String url = baseUrl + "/appstore/" + uid + "/" + appid + "/remove";
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("appid", appid);
		
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<MsgResult>(){}.getType());
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

	@Override
	public AppDetailsResult appDetails(String appid) throws AlbumConnectException {
		AppDetailsResult result = null;
		String url = baseUrl + "/appstore/" + uid + "/" + appid + "/details";
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("appid", appid);
		
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<AppDetailsResult>(){}.getType());
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

}
