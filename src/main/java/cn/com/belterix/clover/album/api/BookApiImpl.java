/*
 * Queries an external REST catalogue over HTTP GET for textbook filters, books and book resources.
 * Every public method first calls initBeans, which on the first call fetches the HttpUtils bean,
 * fixes the base URL with its common query string and reads the host user's id. Each method then
 * appends a method name, merges its parameters into the URL through HttpUtils.formatUrl and parses
 * a JSON reply with Gson. A non-JSON reply returns the empty result object created up front rather
 * than null, and any exception is wrapped in AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.bean.BookFilterListResult;
import cn.com.belterix.clover.bean.BookListResult;
import cn.com.belterix.clover.bean.BookResResult;
import cn.com.belterix.clover.common.BeanFactoryProxy;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class BookApiImpl implements BookApi{
	private String baseUrl;
	private String uid;
	private HttpUtils httpUtils;
	
	/**
	 * httpUtils acts as the initialised flag, so all three fields are filled together on the first
	 * call and never refreshed.
	 */
	private void initBeans(){
		if(httpUtils == null){
			httpUtils = (HttpUtils)BeanFactoryProxy.getBean("httpUtils");
			// The base URL already carries a query string, so each method appends its own pieces
			// starting with "&".
			baseUrl = "http://rest.changyan.com/api" + "?&appkey=YOUR_APP_KEY"
					+"&loacal=zh_CN"
					+"&version=1.0"
					+"&format=json"
					+"&fromApp=1"
					+"&ct=1"
					+"&cver=55"
					+"&access_token=YOUR_ACCESS_TOKEN";
			uid = AppContext.getInstance().getHost().getId();
		}
	}

	@Override
	public BookFilterListResult getFilterList(String key, String grade,
			String volumn, String edition) throws AlbumConnectException {
		initBeans();
		// Starting from an empty object instead of null means a non-JSON reply returns this empty
		// result.
		BookFilterListResult result = new BookFilterListResult();
		String url = baseUrl + "&method=jx.category.list"
				+ "&subject=03";
		
		Map<String, Object> params = new HashMap<String, Object>();
		// key is always added, even when empty, while grade, volumn and edition are added only
		// when non-empty.
		params.put("key", key);
		if(!StringUtils.isEmpty(grade))
			params.put("grade", grade);
		if(!StringUtils.isEmpty(volumn))
			params.put("volumn", volumn);
		if(!StringUtils.isEmpty(edition))
			params.put("edition", edition);
		
		url = HttpUtils.formatUrl(url, params);
		
		try {
			String jsonString = httpUtils.httpGetForString(AppContext.getInstance(), url);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<BookFilterListResult>(){}.getType());
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

	@Override
	public BookListResult getBookList(String grade, String volumn,
			String edition) throws AlbumConnectException {
		initBeans();
		BookListResult result = new BookListResult();
		String url = baseUrl + "&method=jx.book.list"
				+ "&subject=03";
		
		Map<String, Object> params = new HashMap<String, Object>();
		// All three filters are sent here unconditionally, empty or not.
		params.put("grade", grade);
		params.put("volumn", volumn);
		params.put("edition", edition);
		
		url = HttpUtils.formatUrl(url, params);
		
		try {
			String jsonString = httpUtils.httpGetForString(AppContext.getInstance(), url);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<BookListResult>(){}.getType());	
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

	@Override
	public BookResResult getBookRes(String bookcode)
			throws AlbumConnectException {
		initBeans();
		BookResResult result = new BookResResult();
		String url = baseUrl + "&method=jx.book.res.list";
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bookcode", bookcode);
		params.put("userId", uid);
		// Only page 1 with at most 100 items is requested; nothing fetches later pages.
		params.put("limit", 100);
		params.put("page", 1);
		// The name field is a fixed value, not taken from the caller.
		params.put("name", "七年级");
		
		url = HttpUtils.formatUrl(url, params);
		
		try {
			String jsonString = httpUtils.httpGetForString(AppContext.getInstance(), url);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<BookResResult>(){}.getType());	
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

}
