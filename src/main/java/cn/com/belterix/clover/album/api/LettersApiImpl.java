/*
 * Fetches pages of the host's letters. loadLetters fills the HttpUtils bean, base URL and uid
 * once, then sends a GET to letter/{uid}/list with page, limit and flag added by
 * HttpUtils.formatUrl. It uses the application context and lets HttpException through unwrapped.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Letters (private messages from the school) of the host, under "letter/{uid}".
 */
public class LettersApiImpl {
	private HttpUtils httpUtils;
	private String baseUrl;
	private String uid;

	/**
	 * A page of letters, newest first; flag -1 asks for all letters, 0 for unread, 1 for read.
	 */
	public String loadLetters(int page, int limit, int flag) throws HttpException {
		initBeans();
		String url = baseUrl + "/letter/" + uid + "/list";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("page", page);
		mapParams.put("limit", limit);
		mapParams.put("flag", flag);
		return httpUtils.httpGetForString(AppContext.getInstance(), HttpUtils.formatUrl(url, mapParams));
	}

	/**
	 * Each instance keeps its own copy of these values, filled only on its first call.
	 */
	private void initBeans() {
		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost() + "services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}
}
