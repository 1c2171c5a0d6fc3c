/*
 * Fetches and updates class activeness data from the lexin service: this week's class support
 * figures, adding a point to a class, one day's point detail for a class, and last week's ranking.
 * Each method calls initBeans first, which caches the HttpUtils bean, base URL and host id on the
 * first call only. The first three methods POST form parameters, while the ranking uses a GET with
 * its parameters applied to the URL. Replies are parsed with Gson, and any exception is rethrown
 * as AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.ActivenessClassItem;
import cn.com.belterix.clover.entity.ActivenessMyClassesResult;
import cn.com.belterix.clover.entity.ActivenessPowerResult;
import cn.com.belterix.clover.entity.ActivenessRankResult;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ActivenessApiImpl implements ActivenessApi {

	private HttpUtils httpUtils;
	private String baseUrl;
	private String uid;
	
	private void initBeans(Context context) {
		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost() + "services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}

	/**
	 * 获取本周各班级活跃情况
	 * @throws AlbumConnectException  
	 */
	@Override
	public ActivenessMyClassesResult getMyClassActvnsInfo() throws AlbumConnectException{
		// Of the methods here, only this one checks isJson; a non-JSON reply returns the empty
		// result created above.
		initBeans(AppContext.getInstance());
		ActivenessMyClassesResult result = new ActivenessMyClassesResult();
		String url = baseUrl + "/cs/week/class/support";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		// The school id is read from the host on every call instead of being cached like uid.
		params.put("schoolId", AppContext.getInstance().getHost().getSchoolId());
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
			if (StringUtils.isJson(jsonString)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsonString, new TypeToken<ActivenessMyClassesResult>() {
				}.getType());
			}
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		
		return result;
		
	}
	
	/**
	 * 给班级活跃度加分
	 * @throws AlbumConnectException  
	 */
	@Override
	public ActivenessClassItem powerClassActvns(String activenessClassId) throws AlbumConnectException{
		
		initBeans(AppContext.getInstance());
		ActivenessClassItem result = new ActivenessClassItem();
		String schId = AppContext.getInstance().getHost().getSchoolId();
		// The same prefix as baseUrl + "/cs/", with the class id in the path and again as a form
		// field.
		String url = httpUtils.getHost() + "services/lexin/cs/" + activenessClassId + "/support";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("classId", activenessClassId);
		params.put("uid", uid);
		params.put("schoolId", schId);
		
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params,null);
			Gson gson = new Gson();
			// There is no isJson check here. A reply Gson cannot parse, or a null result that then
			// fails on getSuccess, ends up as AlbumConnectException through the catch below.
			result = gson.fromJson(jsonString, new TypeToken<ActivenessClassItem>() {
			}.getType());
			// On success, a non-null percent is also passed to setPrecent, and classId is set from
			// the argument, so activenessClassId must be numeric: "17" gives 17L, while "abc"
			// throws NumberFormatException, which the catch wraps.
			if (result.getSuccess()){
				if (result.getPercent()!=null)
					result.setPrecent(result.getPercent());
				result.setClassId(Long.parseLong(activenessClassId));
			};
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
		
	}
	
	/**
	 * 获取班级某天的加分明细
	 * @throws AlbumConnectException  
	 */
	@Override
	public ActivenessPowerResult getClassPowerDetail(long clsId, long date) throws AlbumConnectException{
		
		initBeans(AppContext.getInstance());
		ActivenessPowerResult result = new ActivenessPowerResult();
		
		String url = httpUtils.getHost() + "services/lexin/cs/" + clsId + "/date/support/detail";
		Map<String, Object> params = new HashMap<String, Object>();
		// clsId is sent both in the path and as a form field; date is passed as the raw long
		// value.
		params.put("classId", clsId);
		params.put("date", date);
		
		try {
			String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params,null);
			Gson gson = new Gson();
			result = gson.fromJson(jsonString, new TypeToken<ActivenessPowerResult>() {
			}.getType());
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
	}
	
	
	
	/**
	 * 获取活跃积分上周排名
	 * @throws AlbumConnectException  
	 */
	@Override
	public ActivenessRankResult getActvnsRank(Integer page, Integer pageCount) throws AlbumConnectException{
		
		initBeans(AppContext.getInstance());
		ActivenessRankResult result = new ActivenessRankResult();
		String schId = AppContext.getInstance().getHost().getSchoolId();
		
		// The school id appears in the path and again as a parameter.
		String url = httpUtils.getHost() + "services/lexin/cs/" + schId + "/last/week/roll";
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("schoolId",schId);
		params.put("page", page);
		params.put("limit", pageCount);
		
		try {
			// No form body is sent, so the parameters, including the caller's page and limit, are
			// applied to the URL by HttpUtils.formatUrl before the GET.
			url = HttpUtils.formatUrl(url, params);
			String resultStr = httpUtils.httpGetForString(AppContext.getInstance(),url);	
			Gson gson = new Gson();
			result = gson.fromJson(resultStr, new TypeToken<ActivenessRankResult>(){}.getType());
			
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		return result;
		
	}
	
}
