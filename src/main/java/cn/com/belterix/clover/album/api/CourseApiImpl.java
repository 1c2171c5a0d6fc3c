/*
 * Builds each request URL from the host, the fixed "services/lexin" path and the uid, adds query
 * parameters, and sends it through HttpUtils. Every public call runs initBeans first, which fills
 * httpUtils, baseUrl and uid on the first call only. The app-message calls return raw text and let
 * HttpException pass. The course calls parse the reply with Gson and wrap HttpException in
 * AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.CourseMaterialResult;
import cn.com.belterix.clover.manager.dto.CourseResult;
import cn.com.belterix.exception.HttpException;

import com.google.gson.Gson;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The apps tab, app messages and their categories (under "app/{uid}"), and course lists (under
 * "course/{uid}"). There is no Context parameter, so the app-wide context is used; uid is read
 * once, on the first call.
 */
public class CourseApiImpl implements CourseApi {
	/**
	 * Null until initBeans runs; while it is null, initBeans loads all three fields.
	 */
	private HttpUtils httpUtils;
	private String baseUrl;
	private String uid;

	@Override
	public String syncMsgReadStatus(String sid) throws HttpException {
		initBeans();
		// E.g. uid 42 and sid 7 give baseUrl + "/app/42/msg/7/read"; the POST carries an empty
		// parameter map.
		String url = baseUrl + "/app/" + uid + "/msg/" + sid + "/read";
		return doPost(url, new HashMap<String, Object>());
	}

	@Override
	public String getChildAppCategory(String studentId) throws HttpException {
		initBeans();
		// The caller passes the id of the parent category.
		String url = baseUrl + "/app/" + uid + "/category/" + studentId + "/list";
		return doGet(url, null);
	}

	@Override
	public String getApps() throws HttpException {
		initBeans();
		String url = baseUrl + "/app/" + uid + "/list";
		return doGet(url, null);
	}

	@Override
	public String getAppMsgs(int page, int pageCount, String appId) throws HttpException {
		initBeans();
		String url = baseUrl + "/app/" + uid + "/msg/list";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("page", page);
		// page and limit are always sent, and limit takes the value of pageCount.
		mapParams.put("limit", pageCount);
		// No appId means the messages of all apps.
		if (!StringUtils.isEmpty(appId)) {
			mapParams.put("appId", appId);
		}
		return doGet(url, mapParams);
	}

	@Override
	public String getAppCategory() throws HttpException {
		initBeans();
		String url = baseUrl + "/app/" + uid + "/category/list";
		return doGet(url, null);
	}

	@Override
	public CourseResult getNewStructCourseList(String levelId, String subjectId, String versionId, String gradeId,
			String keyword, Integer currentPage, Integer pageSize) throws AlbumConnectException {
		initBeans();
		String url = baseUrl + "/course/" + uid + "/struct/list";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("page", currentPage);
		mapParams.put("limit", pageSize);
		// Filters are sent only when not empty, so an empty value means no filter on that field.
		putIfNotEmpty(mapParams, "levelId", levelId);
		putIfNotEmpty(mapParams, "subjectId", subjectId);
		putIfNotEmpty(mapParams, "versionId", versionId);
		putIfNotEmpty(mapParams, "gradeId", gradeId);
		if (!StringUtils.isEmpty(keyword)) {
			// The keyword is encoded here, before formatUrl adds it to the query.
			mapParams.put("searchParam", StringUtils.encodeURL(keyword));
		}
		try {
			// The reply text is parsed straight into CourseResult. Only HttpException is wrapped,
			// so a Gson parse error passes up unchecked.
			return new Gson().fromJson(doGet(url, mapParams), CourseResult.class);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	@Override
	public CourseResult getOldStructCourseList(String subjectId, String grade, String levelId, String keyword,
			Integer currentPage, Integer pageSize) throws AlbumConnectException {
		initBeans();
		String url = baseUrl + "/course/" + uid + "/list";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("page", currentPage);
		mapParams.put("limit", pageSize);
		putIfNotEmpty(mapParams, "subjectId", subjectId);
		putIfNotEmpty(mapParams, "grade", grade);
		putIfNotEmpty(mapParams, "levelId", levelId);
		if (!StringUtils.isEmpty(keyword)) {
			mapParams.put("searchParam", StringUtils.encodeURL(keyword));
		}
		try {
			return new Gson().fromJson(doGet(url, mapParams), CourseResult.class);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	@Override
	public CourseMaterialResult getCourseMaterialList(Long courseId, String courseName, Integer currentPage,
			Integer pageSize) throws AlbumConnectException {
		initBeans();
		// The course id goes into the path; e.g. course 5 gives baseUrl + "/course/" + uid +
		// "/5/material/list".
		String url = baseUrl + "/course/" + uid + "/" + courseId + "/material/list";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("page", currentPage);
		mapParams.put("limit", pageSize);
		if (!StringUtils.isEmpty(courseName)) {
			mapParams.put("courseName", StringUtils.encodeURL(courseName));
		}
		try {
			return new Gson().fromJson(doGet(url, mapParams), CourseMaterialResult.class);
		} catch (HttpException e) {
			throw new AlbumConnectException(e);
		}
	}

	private static void putIfNotEmpty(Map<String, Object> mapParams, String key, String value) {
		if (!StringUtils.isEmpty(value)) {
			mapParams.put(key, value);
		}
	}

	/**
	 * Runs once per instance: later calls see httpUtils set and keep the first baseUrl and uid.
	 */
	private void initBeans() {
		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost() + "services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}

	/**
	 * Public, but it uses httpUtils, so initBeans must have run first, as every method above makes
	 * sure; the same holds for doPost.
	 */
	public String doGet(String url, Map<String, Object> params) throws HttpException {
		// With null or no parameters, the URL is used as given.
		if (params != null && params.size() > 0) {
			url = HttpUtils.formatUrl(url, params);
		}
		Context context = AppContext.getInstance();
		return httpUtils.httpGetForString(context, url);
	}

	public String doPost(String url, Map<String, Object> params) throws HttpException {
		return httpUtils.httpPostForString(AppContext.getInstance(), url, params, null);
	}
}
