/*
 * Implements HomeWorkService over HTTP. Each method first calls initBeans, then builds a URL under
 * baseUrl and sends a GET or POST through the shared HttpUtils bean. Most methods then turn the
 * JSON body into a DTO using one Gson instance. List, content and work calls return parsed DTOs,
 * while star, delete, excellent and fallback return a status. nextNncorrect and correctHomework
 * return the raw body and take the host's id from AppContext instead of a uid argument.
 * HttpException from HttpUtils is passed straight on to the caller.
 */
package cn.com.belterix.clover.manager.tweet;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.manager.homeworkdto.HWStudentWorksDTO;
import cn.com.belterix.clover.manager.homeworkdto.HWStudentWorksList;
import cn.com.belterix.clover.manager.homeworkdto.HWTeacherSiftDTO;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkContentDTO;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkDTO;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.service.HomeWorkService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Homework calls under host + "services/lexin/homework/{uid}", beside the answer upload
 * (ClassRoomApiImpl, "homework/{uid}/answer/{id}").
 */
public class HomeWorkImpl implements HomeWorkService {

	private Gson gson = new Gson();
	private HttpUtils httpUtils;
	private String baseUrl;

	/**
	 * Looks up the httpUtils bean on first use and builds baseUrl from its host. Every public
	 * method calls this first, because baseUrl stays null until it runs. After that, the null
	 * check skips the lookup, so the bean and base path stay fixed for this instance.
	 */
	private void initBeans() {
		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost() + "services/lexin/homework/";
		}
	}

	@Override
	public ArrayList<HomeWorkDTO> loadHomeWorks(String uid, String teacherIds, int type, int page, int limit,
			Context context) throws HttpException {
		initBeans();
		Map<String, Object> params = new HashMap<String, Object>();
		// teacherIds is sent only when it is non-empty, while type, page and limit are always
		// sent. For example, with no teacher selected, page 1 and limit 20, only type, page and
		// limit go out.
		if (!StringUtils.isEmpty(teacherIds)) {
			params.put("teacherIds", teacherIds);
		}
		params.put("type", type);
		params.put("page", page);
		params.put("limit", limit);
		String url = HttpUtils.formatUrl(baseUrl + uid + "/list", params);
		// The TypeToken keeps the generic list type so that Gson builds HomeWorkDTO elements.
		return gson.fromJson(httpUtils.httpGetForString(context, url), new TypeToken<ArrayList<HomeWorkDTO>>() {
		}.getType());
	}

	@Override
	public ArrayList<HWTeacherSiftDTO> loadHomeWorkSift(String uid, Context context) throws HttpException {
		initBeans();
		String result = httpUtils.httpGetForString(context, baseUrl + uid + "/teachers");
		return gson.fromJson(result, new TypeToken<ArrayList<HWTeacherSiftDTO>>() {
		}.getType());
	}

	@Override
	public HomeWorkContentDTO loadHomeWorkContent(String uid, String homeWorkId, Context context) throws HttpException {
		initBeans();
		String result = httpUtils.httpGetForString(context, baseUrl + uid + "/" + homeWorkId + "/content");
		return gson.fromJson(result, HomeWorkContentDTO.class);
	}

	@Override
	public HWStudentWorksList newLoadStudentWorks(String uid, String homeWorkId, int page, int limit, int hasSubmit,
			int hasCorrected, Context context) throws HttpException {
		initBeans();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("limit", limit);
		// Both filters are always sent, including zero values.
		params.put("hasSubmit", hasSubmit);
		params.put("hasCorrected", hasCorrected);
		String url = HttpUtils.formatUrl(baseUrl + uid + "/" + homeWorkId + "/student/list", params);
		return gson.fromJson(httpUtils.httpGetForString(context, url), HWStudentWorksList.class);
	}

	@Override
	public boolean markStar(String uid, String homeWorkId, int star, Context context) throws HttpException {
		initBeans();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("star", star);
		String result = httpUtils.httpPostForString(context, baseUrl + uid + "/" + homeWorkId + "/star", params, null);
		MsgResult msg = gson.fromJson(result, MsgResult.class);
		// A null parse result counts as failure, so the method returns false rather than throwing
		// a NullPointerException.
		return msg != null && msg.isSuccess();
	}

	@Override
	public Result deleteHomework(String uid, String homeWorkId, Context context) throws HttpException {
		initBeans();
		// An empty parameter map and null files make this a POST with no fields.
		String result = httpUtils.httpPostForString(context, baseUrl + uid + "/" + homeWorkId + "/delete",
				new HashMap<String, Object>(), null);
		return gson.fromJson(result, Result.class);
	}

	@Override
	public HWStudentWorksDTO loadHomeWorkAttach(String uid, String homeWorkId, Context context) throws HttpException {
		initBeans();
		// The same path the answer is posted to.
		String result = httpUtils.httpGetForString(context, baseUrl + uid + "/answer/" + homeWorkId);
		return gson.fromJson(result, HWStudentWorksDTO.class);
	}

	@Override
	public String nextNncorrect(String homeWorkId) throws HttpException {
		initBeans();
		// Uses the application context and the host's id, so the caller passes in no uid or
		// context.
		AppContext app = AppContext.getInstance();
		return httpUtils.httpGetForString(app, baseUrl + app.getHost().getId() + "/" + homeWorkId + "/next/uncorrect");
	}

	@Override
	public String correctHomework(String studentUid, String homeWorkId, String comment, String voicePath,
			String length, String score, String repeatMark, String attachDelId) throws HttpException {
		initBeans();
		AppContext app = AppContext.getInstance();
		// The host's id goes in the path, and the student is named by studentUid in the body.
		String url = baseUrl + app.getHost().getId() + "/correct/" + homeWorkId;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("studentUid", studentUid);
		params.put("comment", comment);
		params.put("score", score);
		params.put("repeatMark", repeatMark);
		params.put("attachDelId", attachDelId);
		Map<String, File> files = new HashMap<String, File>();
		// With no voice file, the files map stays empty and no duration is sent. With one, the
		// file is keyed by its own path and length is sent as duration.
		if (voicePath != null) {
			params.put("duration", length);
			files.put(voicePath, new File(voicePath));
		}
		// Returns the raw response body for the caller to interpret.
		return httpUtils.httpPostForString(app, url, params, files);
	}

	@Override
	public MsgResult setExcellentHomework(Context context, String uid, String homeWorkId, String studentUid,
			int excellent) throws HttpException {
		initBeans();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("studentUid", studentUid);
		params.put("excellent", excellent);
		String result = httpUtils.httpPostForString(context, baseUrl + uid + "/" + homeWorkId + "/excellent", params, null);
		return gson.fromJson(result, MsgResult.class);
	}

	@Override
	public MsgResult fallbackHomework(Context context, String uid, String homeWorkId, String stuHid, String reason)
			throws HttpException {
		initBeans();
		Map<String, Object> params = new HashMap<String, Object>();
		// Here the work is named by stuHid, the work id, not by the student's uid as in
		// setExcellentHomework.
		params.put("stuHid", stuHid);
		params.put("reason", reason);
		String result = httpUtils.httpPostForString(context, baseUrl + uid + "/" + homeWorkId + "/fallback", params, null);
		return gson.fromJson(result, MsgResult.class);
	}
}
