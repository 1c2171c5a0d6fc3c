/*
 * Sends the sign-up flow's requests to the "services/lexin" path of the shared HTTP helper's host:
 * availability checks, account creation, school search, joining a school and captcha requests.
 * Each returns the response string. initBeans fills the helper, base URL and user id lazily, once.
 * Each method then maps its positional arguments into a path or parameter map. Failures come back
 * as AlbumConnectException. Most methods hand on only the HttpException message, while
 * validateUsername passes the exception itself.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class RegisterApiImpl implements RegisterApi {
	
	private HttpUtils httpUtils;
	private String baseUrl ;
	private String uid ;
	
	@Override
	public String validateMobile(Context context,String... params) throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl +"/registerValidate";
		Map <String,Object> mapParams = new HashMap<String, Object>();
		mapParams.put("mobile",params[0]);
		// The captcha is optional and is sent only when a second, non-null argument is given.
		if(params.length >1&&params[1]!=null)
		mapParams.put("captcha", params[1]);
		try {
			return httpUtils.httpPostForString(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e.getMessage());
		}
	}
	/**
	 * 验证用户名可用性
	 */
	@Override
	public String validateUsername(Context context, String... params) throws AlbumConnectException {
		initBeans(context);
		// Posts to the same registerValidate endpoint as validateMobile, told apart only by
		// sending username instead of mobile.
		String url = baseUrl+"/registerValidate";
		Map <String,Object> mapParams = new HashMap<String, Object>();
		mapParams.put("username",params[0]);
		try {
			return httpUtils.httpPostForString(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
	/**
	 * params[0] is the account type and becomes the last path segment. "student" posts username
	 * and password from params[1] and params[2]. Any other type posts mobile and password and then
	 * reads params[3] and params[4], so it needs at least five elements. Null or empty captcha and
	 * inviteCode are left out: ("teacher","m","pw","","abc") sends mobile, password and
	 * inviteCode=abc but no captcha.
	 */
	@Override
	public String registerAccout(Context context,boolean isMobile, String... params)
			throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl+"/register/"+params[0];
		Map <String,Object> mapParams = new HashMap<String, Object>();
		if(!"student".equals(params[0])){
			mapParams.put("mobile", params[1]);
			mapParams.put("password", params[2]);
			if(!TextUtils.isEmpty(params[3])){
			    mapParams.put("captcha", params[3]);
			}
			if(!TextUtils.isEmpty(params[4]))mapParams.put("inviteCode", params[4]);
		}else{
			mapParams.put("username", params[1]);
			mapParams.put("password", params[2]);
		}
		
		try {
			return httpUtils.httpPostForString(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e.getMessage());
		}
	}
	@Override
	public String searchSchool(Context context, String... params) throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl+"/school/search";
		Map <String,Object> mapParams = new HashMap<String, Object>();
		// Query text, page number and page size come from params[0], params[1] and params[2] in
		// that order and are sent as a POST.
		mapParams.put("query", params[0]);
		mapParams.put("pageNum", params[1]);
		mapParams.put("limit", params[2]);
		try {
			return doPost(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e.getMessage());
		}
	}
	@Override
	public String joinSchoolById(Context context, String... params)
			throws AlbumConnectException {
		initBeans(context);
		// The school id is only in the path, and passing null params makes doGet send the URL
		// exactly as built.
		String url = baseUrl+"/"+uid+"/join/school/"+params[0];
		try {
			return doGet(context, url,null);
		} catch (HttpException e) {
			throw new AlbumConnectException(e.getMessage());
		}
	}	
	@Override
	public String getPhoneCaptcha(Context context, String params) throws AlbumConnectException {
		initBeans(context);
		// The number goes both into the path and into the phonenumber query parameter.
		String url = baseUrl+"/register/phone/"+params+"/captcha";
		Map <String,Object> mapParams = new HashMap<String, Object>();
		mapParams.put("phonenumber", params);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e.getMessage());
		}
	}
	
	private void initBeans(Context context){
		if(httpUtils==null){
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost()+"services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}
	public String doPost(Context context,String url, Map<String,Object> params) throws HttpException {
		return httpUtils.httpPostForString(context, url, params,null);
	}
	public String doGet(Context context,String url, Map<String,Object> params) throws HttpException {
		String formatUrl = url;
		if(params!=null&&params.size()>0){
		   formatUrl = HttpUtils.formatUrl(url, params);
		}
		return httpUtils.httpGetForString(context, formatUrl);
	}

}
