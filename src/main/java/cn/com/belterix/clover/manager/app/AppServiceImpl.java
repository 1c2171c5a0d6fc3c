/*
 * Fetches the update endpoint, parses a JSON reply into an Update, and returns it only when its
 * version differs from versionId; every other outcome, including any caught exception, returns
 * null.
 */
package cn.com.belterix.clover.manager.app;

import android.content.Context;

import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.lechat.core.entity.Update;

import com.google.gson.Gson;
import com.tools.HttpUtils;
import com.utils.StringUtils;

public class AppServiceImpl implements AppService {
	
	private HttpUtils httpUtils;
	@Override
	public Update isExistNewVersion(String versionId, Context activity) throws HttpException {
		// Looked up again on every call, replacing whatever the field held before.
		httpUtils =  (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		String url = httpUtils.getHost() + Constants.APP_UPDATE_URI;
		String result = "";
		Update update = null;
		try {
			result = httpUtils.httpGetForString(activity, url);
			if(StringUtils.isJson(result)) {
			    Gson g = new Gson();
			    update = g.fromJson(result, Update.class);
			    // Any version string other than versionId counts as new, even an older one.
			    if(!versionId.equals(update.getVersion()))
			    	return update;
			}
		} catch (Exception e) {
		} 
		return null;
	}

}
