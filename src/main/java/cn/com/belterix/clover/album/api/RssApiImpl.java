/*
 * Fetches RSS data as JSON from the "services/lexin" path and parses it with Gson into an RssItem
 * list or an RssContentDTO. Both methods set up the shared helper once through initBeans using the
 * application context. Each returns an empty result, not null, when the body fails
 * StringUtils.isJson.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.RssContentDTO;
import cn.com.belterix.clover.manager.dto.RssItem;
import cn.com.belterix.exception.HttpException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RssApiImpl implements RssApi {
	
	private HttpUtils httpUtils;
	private String baseUrl ;
	private String uid ;

	private void initBeans(Context context){
		if(httpUtils==null){
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost()+"services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}
	@Override
	public List<RssItem> getRssList() throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		// Starts as an empty list, so a non-JSON body yields no items instead of null.
		List<RssItem> result = new ArrayList<RssItem>();
		try{
			String url = baseUrl +"/rss/"+uid+"/list";
			String jsonString = httpUtils.httpGetForString(AppContext.getInstance(), url);
			Gson gson = new Gson();
			if (StringUtils.isJson(jsonString)) {
				// The anonymous TypeToken subclass keeps the generic List<RssItem> type, so Gson
				// builds RssItem elements rather than untyped maps.
				result = gson.fromJson(jsonString, new TypeToken<List<RssItem>>() {}.getType());
			}
		}catch(HttpException e){
			throw new AlbumConnectException(e);
		}
		return result;
	}

	@Override
	public RssContentDTO getRssContentList(String id)
			throws AlbumConnectException {
		initBeans(AppContext.getInstance());
		RssContentDTO result = new RssContentDTO();
		try {
			// The path uses the given feed id, not the current user id.
			String url = baseUrl +"/rss/"+id+"/content/list";
			String jsonString = httpUtils.httpGetForString(AppContext.getInstance(), url);
			if(!StringUtils.isEmpty(jsonString)){//过滤控制字符
				// \p{Cntrl} covers ASCII 0–31 and 127, so tabs and newlines go too; raw control
				// characters are not allowed inside JSON strings.
				jsonString= jsonString.toString().replaceAll("\\p{Cntrl}", "");
			}
			Gson gson = new Gson();
			if (StringUtils.isJson(jsonString)){
				result = gson.fromJson(jsonString, new TypeToken<RssContentDTO>() {}.getType());
			}
		}catch(HttpException e){
			throw new AlbumConnectException(e);
		}
		return result;
	}
}
