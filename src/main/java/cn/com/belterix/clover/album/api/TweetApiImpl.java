/*
 * Handles cover uploads, advertisement and vote lookups, and splash image download under the
 * "services/lexin" path of the shared helper's host. initBeans lazily sets the helper, base URL
 * and uid once. String results are the helper's response strings. HTTP failures, and in
 * getSplashImage any exception, are rethrown as AlbumConnectException. Its doPost, unlike those of
 * the other API classes, forwards a file map so uploads can carry attachments.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;
import android.graphics.Bitmap;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.DiskCacheProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TweetApiImpl implements TweetApi {
	
	private HttpUtils httpUtils;
	private String baseUrl ;
	private String uid ;
	
	
	@Override
	public String refreshVoteResult(Context context, String... params) throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl+"/user/"+uid+"/refresh/"+params[0]+"/vote";
		try {
			return doGet(context, url,null);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
	@Override
	public String UpdateBackPicture(Context context, File picture,String... params) throws AlbumConnectException {
		initBeans(context);
		String url = baseUrl+"/user/"+uid+"/cover/upload";
		Map <String,Object> mapParams = new HashMap<String, Object>();
		// The optional first argument is sent as front; with no arguments only userId goes out.
		if(params!=null&&params.length>0)
		mapParams.put("front", params[0]);
		mapParams.put("userId", uid);
		LinkedHashMap<String,File> attachments = new LinkedHashMap<String, File>();
		// A null or absent file leaves the attachment map empty, so the post carries only the form
		// fields.
		if(picture!=null&&picture.exists()){
			attachments.put(picture.getName(), picture);
		}
		try {
			return doPost(context, url,mapParams,attachments);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
	@Override
	public String loadAdInfo(Context context, String... params) throws AlbumConnectException {
		initBeans(context);
		// params[0] is the path segment before /advertisement/new and params[1] is the role;
		// version is always sent as 1.
		String url = baseUrl+"/"+params[0]+"/advertisement/new";
		Map <String,Object> mapParams = new HashMap<String, Object>();
		mapParams.put("role", params[1]);
		mapParams.put("version", 1);
		try {
			return doGet(context, url,mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}
	@Override
	public boolean getSplashImage(Context context,String...params) throws AlbumConnectException {
		boolean result = false;
		initBeans(context);
		// The splash address comes from Constants rather than from baseUrl.
		String uri = Constants.buildSplashUrl();
		Map <String,Object> mapParams = new HashMap<String, Object>();
		mapParams.put("loadingLatestTime", params[0]);
		String url = HttpUtils.formatUrl(uri, mapParams);
		Bitmap bitmap;
		try {
			bitmap = httpUtils.getNetBitmap(url);
			if(bitmap!=null){
				// The bitmap is stored under the address without the loadingLatestTime query, so
				// the cache key stays the same whatever time is passed; a null bitmap stores
				// nothing and returns false.
				DiskCacheProxy.sInstance.get().save(uri, bitmap);
				result = true;
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}

	private void initBeans(Context context){
		if(httpUtils==null){
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost()+"services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}
	public String doGet(Context context,String url, Map<String,Object> params) throws HttpException {
		String formatUrl = url;
		if(params!=null&&params.size()>0){
		   formatUrl = HttpUtils.formatUrl(url, params);
		}
		return httpUtils.httpGetForString(context, formatUrl);
	}
	public String doPost(Context context,String url, Map<String,Object> params,Map<String,File> files) throws HttpException {
		return httpUtils.httpPostForString(context, url, params,files);
	}
}
