/*
 * Builds user-space requests under the "services/lexin" path of the shared HTTP helper's host:
 * praise user lists, feeds, profiles, status text and decorations. Each one returns the response
 * string. Every public call first runs initBeans, which fills the helper, base URL and current
 * user id once per instance. It then assembles a path from that id and its positional String
 * arguments and sends it through doGet or doPost. Any HttpException is rethrown as
 * AlbumConnectException built from the original exception.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class QzoneApiImpl implements QzoneApi {
	
	private HttpUtils httpUtils;
	private String baseUrl ;
	private String uid ;
	
	/**
	 * Expects at least four arguments: two path segments, then page and limit; fewer throw
	 * ArrayIndexOutOfBoundsException. For example ("a","b","1","20") requests
	 * base/uid/praise/a/b/users with page=1 and limit=20.
	 */
	@Override
	public String findUserList(Context context,String... param) throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl +"/"+uid+"/praise/"+param[0]+"/"+param[1]+"/users";
		Map <String,Object> mapParams = new HashMap<String, Object>();
		mapParams.put("page",param[2]);
		mapParams.put("limit",param[3]);
		try {
			return doGet(context, url,mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
	/**
	 * param[0] is the space owner, used both in the path and as suid; param[1] and param[2] are
	 * page and limit, and noHtml is always sent as 1.
	 */
	@Override
	public String findUserLiveInfos(Context context, String... param)
			throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl+"/user/"+uid+"/space/"+param[0]+"/feed/list";
		Map <String,Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid",uid);
		mapParams.put("suid",param[0]);
		mapParams.put("page",param[1]);
		mapParams.put("limit", param[2]);
		mapParams.put("noHtml", 1);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
	@Override
	public String findProfile(Context context, String... params)
			throws AlbumConnectException {
		initBeans(context);
		Map <String,Object> mapParams = new HashMap<String, Object>();
		String fuid = uid ;
		String tid = params[0];
		// Boolean.parseBoolean is true only for "true" in any letter case, so a missing second
		// argument, "1" or "yes" all leave usertype unset.
		boolean isThird = params.length > 1 ? Boolean.parseBoolean(params[1]) : false;
		if(isThird){
			mapParams.put("usertype","schoolUserId") ;
		}
		// params[0] is the same value sent as suid, so the viewed user appears in both the path
		// and the query.
		String url = baseUrl+"/user/"+fuid+"/space/"+params[0]+"/info";
		mapParams.put("uid", fuid);
		mapParams.put("suid", tid);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
	/**
	 * Sends the new status text in a POST body rather than in the query string.
	 */
	@Override
	public String updateSign(Context context, String... param)
			throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl+"/user/"+uid+"/update/status";
		Map <String,Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("text", param[0]);
		try {
			return doPost(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
	@Override
	public String findHonour(Context context, String... param)
			throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl+"/user/"+uid+"/space/"+param[0]+"/decoration";
		Map <String,Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("suid", param[0]);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
	
	/**
	 * Guarded by httpUtils being null, so the base URL and uid are read on the first call and then
	 * kept for the life of this instance.
	 */
	private void initBeans(Context context){
		if(httpUtils==null){
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost()+"services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}
	/**
	 * With null or empty params the URL is sent unchanged; otherwise HttpUtils.formatUrl builds
	 * the final URL from it and the map.
	 */
	public String doGet(Context context,String url, Map<String,Object> params) throws HttpException {
		String formatUrl = url;
		if(params!=null&&params.size()>0){
		   formatUrl = HttpUtils.formatUrl(url, params);
		}
		return httpUtils.httpGetForString(context, formatUrl);
	}
	/**
	 * Passes null in the fourth slot, the one TweetApiImpl fills with file attachments.
	 */
	public String doPost(Context context,String url, Map<String,Object> params) throws HttpException {
		return httpUtils.httpPostForString(context, url, params,null);
	}
}
