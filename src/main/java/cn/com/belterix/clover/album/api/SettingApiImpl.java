/*
 * Fetches settings data under the "services/lexin" path and returns the response string, leaving
 * HttpException to the caller. Unlike the other API classes it keeps no fields: each method looks
 * up the helper and current uid again on every call.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingApiImpl implements SettingApi {
	
	@Override
	public String loadNoticeConfig(Context context) throws HttpException {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String uid = AppContext.getInstance().getHost().getId();
		String url = httpUtils.getHost() + "services/lexin/"
				+ uid + "/noticeConfig";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		// uid goes into both the path and the query string.
		url = HttpUtils.formatUrl(url, mapParams);
		return httpUtils.httpGetForString(context, url);
	}

	@Override
	public String getDxingPwChangeUri() throws HttpException {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String uid = AppContext.getInstance().getHost().getId();
		String url = httpUtils.getHost() + "services/lexin/u/"
				+ uid + "/enterModifyPwd";
		return httpUtils.httpGetForString(AppContext.getInstance(), url);
	}

	@Override
	public String preLoadConfig(String configName) throws HttpException {
		HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String uid = AppContext.getInstance().getHost().getId();
		// configName is sent as the POST field paramArr, alongside uid, through a two-argument
		// post that takes no Context.
		String url = httpUtils.getHost() + "services/lexin"+"/preload/"+uid;
		Map<String,Object> mapMarams = new HashMap<String,Object>();
		mapMarams.put("uid", uid);
		mapMarams.put("paramArr", configName);
		String result = httpUtils.httpPostForString(url,mapMarams);
		return result;
	}

}
