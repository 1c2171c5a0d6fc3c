/*
 * Sends account requests (password change, captcha, mobile and email change, password recovery by
 * SMS or email, and recovery-info lookup) as form POSTs to the lexin service and maps the JSON
 * reply with Gson. Every public method first calls initBeans, which on the first call fetches the
 * shared HttpUtils bean and caches the base URL and the logged-in host's id; later calls reuse
 * them. Each method then builds its URL and a parameter map, leaving out empty optional values,
 * and returns a default-constructed object when the reply is not JSON. Any exception from the
 * request or parsing is rethrown wrapped in AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.model.PasscodeRetrieve;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @description 账号相关Api实现
 */
public class AccountApiImpl implements AccountApi {

	/**
	 * Null until initBeans runs; its null check is what decides whether the cached fields still
	 * need to be filled.
	 */
	private HttpUtils httpUtils;
	private String baseUrl;
	private String uid;
	
	/**
	 * The body runs only while httpUtils is null, so baseUrl and uid are computed once and kept
	 * for the life of this object. The host string is joined directly to "services/lexin", so the
	 * host must supply its own trailing slash.
	 */
	private void initBeans(Context context) {
		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost() + "services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}
	
	@Override
	public Result updatePassword(String oldPsw, String newPsw) throws AlbumConnectException {
		// Must come before the URL is built: on a first call baseUrl and uid are still null and
		// would be concatenated into the URL as the text "null".
		initBeans(AppContext.getInstance());
		Result result = new Result();
		// The cached uid goes into the path; for uid 42 this gives baseUrl +
		// "/user/42/update/password".
		String url = baseUrl + "/user/" + uid + "/update/password";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("oldPwd", oldPsw);
		params.put("newPwd", newPsw);
		
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			// A reply that is not JSON leaves result as the empty Result created above instead of
			// failing.
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<Result>() {}.getType());
			}
		} catch (Exception e) {
			// Network and parse errors alike reach callers only as AlbumConnectException.
			throw new AlbumConnectException(e);
		}
		
		return result;
	}

	@Override
	public Result requestCaptcha(String viewFlag, String userId,
			String mobile) throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		Result result = new Result();
		String url;
		Map<String, Object> params = new HashMap<String, Object>();
		// The view flag picks the endpoint: "myaccount_view_flag" targets the mobile-change
		// captcha and adds the fixed shielding field; any other value, including null, targets the
		// password-recovery captcha.
		if("myaccount_view_flag".equals(viewFlag)){
			url = baseUrl + "/user/update/mobile/captcha";
			params.put("shielding", "shielding");
		}else{
			url = baseUrl + "/user/password/captcha";
		} 
		// A blank mobile or userId is left out of the form rather than sent empty; userId here is
		// the caller's argument, not the cached uid.
		if(!StringUtils.isEmpty(mobile)){
			params.put("mobile", mobile);
		}
		if(!StringUtils.isEmpty(userId)){
			params.put("userId", userId);
		}
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<Result>() {}.getType());
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}
	
	@Override
	public Result updateMobile(String mobile, String captcha,String shielding)
			throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		Result result = new Result();
		String url = baseUrl + "/user/" + uid + "/update/mobile";
		Map<String, Object> params = new HashMap<String, Object>();
		
		if(!StringUtils.isEmpty(mobile)){
			params.put("mobile", mobile);
		}
		if(!StringUtils.isEmpty(captcha)){
			params.put("captcha", captcha);
		}
		// Unlike mobile and captcha, shielding is put unconditionally, so a null or empty argument
		// still gets a map entry.
		params.put("shielding",shielding);
		try {
			String jsonString = 
					httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<Result>() {
				}.getType());
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

	@Override
	public Result retrievePasswordBySms(String userId, String mobile,
			String captcha) throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		Result result = new Result();
		// Recovery endpoints carry no uid in the path; the user is identified only through the
		// optional userId parameter.
		String url = baseUrl + "/user/password/mobile";
		Map<String, Object> params = new HashMap<String, Object>();
		
		if(!StringUtils.isEmpty(mobile)){
			params.put("mobile", mobile);
		}
		if(!StringUtils.isEmpty(captcha)){
			params.put("captcha", captcha);
		}
		if(!StringUtils.isEmpty(userId)){
			params.put("userId", userId);
		}
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<Result>() {
				}.getType());
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

	@Override
	public Result retrievePasswordByMail(String userId, String email)
			throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		Result result = new Result();
		String url = baseUrl + "/user/password/email";
		Map<String, Object> params = new HashMap<String, Object>();
		
		if(!StringUtils.isEmpty(email)){
			params.put("email", email);
		}
		if(!StringUtils.isEmpty(userId)){
			params.put("userId", userId);
		}
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<Result>() {
				}.getType());
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

	@Override
	public Result updateEmail(String email) throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		Result result = new Result();
		String url = baseUrl + "/user/" + uid + "/update/email";
		Map<String, Object> params = new HashMap<String, Object>();
		
		if(!StringUtils.isEmpty(email)){
			params.put("email", email);
		}
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<Result>() {
				}.getType());
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

	@Override
	public PasscodeRetrieve getRetrieveInfo(String account, String role)
			throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		// Same flow as the Result methods, but the reply is parsed into PasscodeRetrieve; account
		// and role are each sent only when non-empty.
		PasscodeRetrieve result = new PasscodeRetrieve();
		String url = baseUrl + "/user/password";
		Map<String, Object> params = new HashMap<String, Object>();
		
		if(!StringUtils.isEmpty(account)){
			params.put("account", account);
		}
		if(!StringUtils.isEmpty(role)){
			params.put("role", role);
		}
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<PasscodeRetrieve>() {
				}.getType());
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

}
