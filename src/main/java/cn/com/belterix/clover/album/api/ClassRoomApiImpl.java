/*
 * Builds REST URLs for classroom, homework, micro-course, behavior and billing calls, sends them
 * through a shared HttpUtils and returns the raw response text. Each endpoint method first runs
 * initBeans. On its first call it fetches the HttpUtils bean and caches baseUrl (host plus
 * services/lexin) and the current user's uid, and later calls reuse these values. Requests then go
 * through doGet, which folds the parameter map into the URL, or through doPost, or through a
 * direct multipart post for uploads. Most optional values are put in the map only when present, so
 * absent ones are left out of the request instead of being sent empty.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.exception.HttpException;

import com.lidroid.xutils.util.LogUtils;
import com.tools.HttpUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import http.WebCallback;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ClassRoomApiImpl implements ClassRoomApi {

	/**
	 * Stays null until initBeans runs, and that null check is the only thing that decides whether
	 * the cached fields get filled.
	 */
	private HttpUtils httpUtils;
	private String baseUrl;
	/**
	 * The current user's id is read once by initBeans and reused in most URL paths for the life of
	 * this object.
	 */
	private String uid;

	@Override
	public String uploadHomework(Context ctx, String orderId, String content,
			LinkedHashMap<String, File> picMap, LinkedList<String> targetUrl,
			long mediaDuration, String scoreId, String commentId,
			boolean reset, String attachDelId,String uuid) throws HttpException {
		
		initBeans(ctx);
		// Example: with uid 7 and orderId 12 this gives baseUrl + /homework/7/answer/12.
		String url = baseUrl + "/homework/" + uid + "/answer/" + orderId;
		Map<String, Object> mapParams = new HashMap<String, Object>();
		// A null content becomes an empty string, so the content key is always sent.
		if(content==null){
			mapParams.put("content", "");
		}else{
			mapParams.put("content",content);
		}
		// A duration of zero or less is left out.
		if(mediaDuration>0){
			mapParams.put("duration",mediaDuration);
		}
		if(!StringUtils.isEmpty(scoreId)){
			mapParams.put("score", scoreId);
		}
		if(!StringUtils.isEmpty(commentId)){
			mapParams.put("comment", commentId);
		}
		if(!StringUtils.isEmpty(uuid)){
			mapParams.put("uuid",uuid);
		}

		if(!StringUtils.isEmpty(attachDelId)){
			mapParams.put("attachDelId",attachDelId);
		}
		
		// Only a true reset is sent; false leaves the key out entirely.
		if(reset){
			mapParams.put("repartSubmit",reset);
		}
		
		// Multipart post: the files in picMap go with the fields, and targetUrl is passed to
		// HttpUtils as given.
		return httpUtils.httpPostForString(ctx, url,mapParams,picMap,targetUrl);
	}

	@Override
	public String getExamClasses(Context ctx, String examId)
			throws AlbumConnectException {
		initBeans(ctx);
		String url = baseUrl + "/course/" + uid + "/examStds/" + examId
				+ "/class";
		Map<String, Object> mapParams = new HashMap<String, Object>();

		// The HttpException is rewrapped with only its message, so callers get an
		// AlbumConnectException without the original cause.
		try {
			return doGet(ctx, url, mapParams);
		} catch (HttpException e) {
			throw new AlbumConnectException(e.getMessage());
		}
	}

	@Override
	public String loadContacts(Context ctx) throws HttpException {
		initBeans(ctx);
		Map<String,Object> mapParams = new HashMap<String, Object>();
		mapParams.put("version", "noTeacher");
		// Built straight from the host, which gives the same services/lexin prefix that baseUrl
		// holds; version is fixed to noTeacher.
		String url = httpUtils.getHost() + "services/lexin/pm/"+uid+"/receivers/group/classify";
		return doGet(ctx,url,mapParams);
	}

	@Override
	public void syncGroupFile(Context context, String url, String id,List<File> fileList,
			WebCallback<Object> task) throws HttpException {
		initBeans(context);
		Map<String,Object> mapParams = new HashMap<String, Object>();
		mapParams.put("forumId", url);
		mapParams.put("uid", uid);
		mapParams.put("fieldId", id);
		LinkedHashMap<String,File> files = new LinkedHashMap<String,File>();
		// The url argument carries the forum id here. It is sent as forumId and then parsed to a
		// long, so url and id must both be numeric, or Long.parseLong throws NumberFormatException
		// before any request is made.
		url =Constants.buildUpLoadGroupFileUrl(httpUtils.getHost(), uid, Long.parseLong(url), Long.parseLong(id));
		// Files are keyed by absolute path, so a file listed twice is sent once, and LinkedHashMap
		// keeps list order. An empty list posts the fields with no files.
		if(!CollectionUtils.isEmpty(fileList)){
			for (File file : fileList) {
				files.put(file.getAbsolutePath(), file);
			}
		}
		// The outcome reaches the caller through task rather than as a return value.
		httpUtils.httpPostForString(context, url, mapParams, files, task);
	}

	@Override
	public void syncClassFile(Context context, String classIds,List<File> fileList,
			WebCallback<Object> task) throws HttpException {
		initBeans(context);
		Map<String,Object> mapParams = new HashMap<String, Object>();
		mapParams.put("classIds", classIds);
		LinkedHashMap<String,File> files = new LinkedHashMap<String,File>();
		// The URL root here comes from SettingManager, and the user id is read fresh from
		// AppContext instead of using the cached uid.
		String url = Constants.buildUpLoadFileUrl(SettingManager.getBaseUrl(), AppContext.getInstance().getHost().getId());
		if(!CollectionUtils.isEmpty(fileList)){
			for (File file : fileList) {
				files.put(file.getAbsolutePath(), file);
			}
		}
		httpUtils.httpPostForString(context, url, mapParams, files, task);

	}

	@Override
	public String loadExamResults(Context context,String ... params)
			throws HttpException {
		initBeans(context);
		Map<String, Object> mapParams = new HashMap<String, Object>();
		// params must hold at least three entries. [0] classId is optional, while [1] page and [2]
		// limit are always put in the map, even when null.
		if(params[0]!=null){
			mapParams.put("classId", params[0]);
		}
		mapParams.put("page", params[1]);
		mapParams.put("limit", params[2]);
		String url = httpUtils.getHost() + "services/lexin/clazz/"+uid+"/exam/list";
		return doGet(context, url, mapParams);
	}

	@Override
	public String loadScore(Context context, String ...params) throws HttpException {
		initBeans(context);
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("classId", params[0]);
		mapParams.put("id", params[1]);
		if(params[2]!=null){
			mapParams.put("studentUid",params[2]);
		}
		// params[0] and params[1] go into the path and also into the classId and id query values.
		// params[2] is an optional studentUid but must still be present as an element.
		String url = httpUtils.getHost() + "services/lexin/clazz/"+uid+"/exam/"+params[0]+"/view/"+params[1];
		return doGet(context, url, mapParams);
	}

	@Override
	public String loadClassMembers(Context context, String classId)
			throws HttpException {
		initBeans(context);
		String url = httpUtils.getHost() + "services/lexin/clazz/"+classId+"/members";
		// Addressed by classId alone, with no user id and no query parameters.
		return doGet(context, url, null);
	}

	/**
	 * Only builds a string and makes no request. Example: withCache abc gives host +
	 * account/abc/avatar.
	 */
	public String buildAvatarUrl(Context context, String withCache) {
		initBeans(context);
		return httpUtils.getHost() + "account/" + withCache + "/avatar";
	}

	@Override
	public String loadTaCourseInfo(Context context) throws HttpException {
		initBeans(context);
		String url = httpUtils.getHost() + "services/lexin/course/" + uid + "/overview";
		return doGet(context, url, null);
	}

	@Override
	public String loadSchedulerInfo(Context context) throws HttpException {
		initBeans(context);
		String url = httpUtils.getHost() + "services/lexin/u/" + uid + "/today/scheduler";
		return doGet(context, url, null);
	}

	@Override
	public String loadTaResource(Context context, String... params)
			throws HttpException {
		initBeans(context);
		Map<String, Object> mapParams = new HashMap<String, Object>();
		// With exactly three params they become page, limit and an optional search. Any other
		// count posts an empty map to the same URL.
		if(params.length == 3){
			mapParams.put("uid", uid);
			mapParams.put("page", params[0]);
			mapParams.put("limit", params[1]);
			if(params[2]!=null){
				mapParams.put("search", params[2]);
			}
		}
		String url = httpUtils.getHost() + "services/lexin/course/user/"+uid+"/resource";
		return doPost(context,url,mapParams);
	}

	@Override
	public String perfectPerInfo(Context context, String... params)
			throws HttpException {
		initBeans(context);
		String url = baseUrl + "/user/"+uid+"/update/baseinfo";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("name", params[0]);
		mapParams.put("userno", params[1]);
		return doPost(context, url, mapParams);
	}

	@Override
	public String joinChildrenClass(Context context, String inviteCode,String relation)
			throws HttpException {
		initBeans(context);
		String url = baseUrl + "/user/" + uid + "/join/"
				+ inviteCode+"/child";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("relation", relation);
		return doGet(context, url, mapParams);
	}

	@Override
	public String joinMyClass(Context context, String myInviteCode)
			throws HttpException {
		initBeans(context);
		String url = baseUrl + "/teacher/" + uid + "/classes";
		return doGet(context, url, null);
	}

	@Override
	public String getGrowthRecord(Context context, String year)
			throws HttpException {
		initBeans(context);
		String url = baseUrl + "/course/user/"+ uid +"/view/child/record";
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		if(!StringUtils.isEmpty(year)){
			params.put("year", year);
		}
		return doGet(context, url, params);
	}

	@Override
	public String loadPersonalInfo(Context context) throws HttpException {
		initBeans(context);
		String url = baseUrl + "/u/" + uid + "/info";
		return doGet(context, url, null);
	}

	@Override
	public String loadTaWeiKeItems(Context context, String... params)
			throws HttpException {
		initBeans(context);
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("page", params[0]);
		mapParams.put("limit", params[1]);
		String url ;
		
		// The two course structures read different arguments. The new one reads params[2] to
		// params[6] (level, subject, version, grade, search) and skips empty strings. The old one
		// reads params[2] to params[5] (subject, grade, level, search) and skips only nulls, so an
		// empty string is still sent there. The new branch needs at least seven params and the old
		// one at least six.
		if(AppContext.getInstance().isNewStructCourse()){
			url = baseUrl + "/course/micro/"+ uid +"/struct/list";
			if(!StringUtils.isEmpty(params[2])){
				mapParams.put("levelId", params[2]);
			}
			if(!StringUtils.isEmpty(params[3])){
				mapParams.put("subjectId", params[3]);
			}
			if(!StringUtils.isEmpty(params[4])){
				mapParams.put("versionId", params[4]);
			}
			if(!StringUtils.isEmpty(params[5])){
				mapParams.put("gradeId", params[5]);
			}
			if(!StringUtils.isEmpty(params[6])){
				mapParams.put("searchParam", StringUtils.encodeURL(params[6]));
			}
		}else{
			url = baseUrl + "/courseMicro/"+ uid +"/list";
			if(params[2] != null){
				mapParams.put("subjectId", params[2]);
			}
			if(params[3] != null){
				mapParams.put("grade", params[3]);
			}
			if(params[4] != null){
				mapParams.put("levelId", params[4]);
			}
			if(params[5] != null){
				mapParams.put("searchParam", StringUtils.encodeURL(params[5]));
			}
		}
		
		// Added for both structures, after the branch.
		mapParams.put("teacherId", uid);
		return doGet(context, url, mapParams);
	}

	@Override
	public String loadHomeWeiKeItems(Context context, int page, int limit)
			throws HttpException {
		initBeans(context);
		String url = baseUrl + "/course/user/"+ uid +"/micro/view/list";
		Map<String,Object> mapParams = new HashMap<String, Object>();
		mapParams.put("page", page);
		mapParams.put("limit", limit);
		mapParams.put("uid", uid);
		return doGet(context, url, mapParams);
	}

	@Override
	public String loadSituations(Context context, String minIdNotIncludeSelf,
			String maxIdNotIncludeSelf, int limit) throws HttpException {
		initBeans(context);
		String url = baseUrl + "/course/user/"+ uid +"/child/status/list";
		// limit is always sent. Each id bound is added only when non-empty, so either, both or
		// neither can be given.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("limit", limit);
		if(!StringUtils.isEmpty(minIdNotIncludeSelf)){
			params.put("minIdNotIncludeSelf", minIdNotIncludeSelf);
		}
		if(!StringUtils.isEmpty(maxIdNotIncludeSelf)){
			params.put("maxIdNotIncludeSelf", maxIdNotIncludeSelf);
		}
		return doGet(context,url,params);
	}

	@Override
	public String getBehaviorEvaluateList(Context context, String studentId,String date)
			throws HttpException {
		initBeans(context);
		// studentId is placed in the path even when empty; only its query copy depends on the
		// check.
		String url = baseUrl + "/behavior/user/"+ uid +"/evaluate/" + studentId + "/list";
		Map<String,Object> params = new HashMap<String, Object>();
		if(!StringUtils.isEmpty(studentId)){
			params.put("studentId", studentId);
		}
		if(!StringUtils.isEmpty(date)){
			params.put("date", date);
		}
		return doGet(context, url, params);
	}

	@Override
	public String getClassEvaluateRanking(Context context, String classId,
			String date) throws HttpException {
		initBeans(context);
		String url = baseUrl + "/behavior/"+ uid +"/class/" + classId + "/ranking";
		Map<String,Object> params = new HashMap<String, Object>();
		if(!StringUtils.isEmpty(classId)){
			params.put("studentId", classId);
		}
		if(!StringUtils.isEmpty(date)){
			params.put("date", date);
		}
		return doGet(context, url, params);
	}

	@Override
	public String saveVideoPlayHistory(Context context, Object... params)
			throws HttpException {
		initBeans(context);
		// params must hold at least three values, taken in order as uuid, resourceModuleId and
		// seconds; the call logs them at error level before sending.
		String url = baseUrl + "/resource/saveVideoPlayHistory";
		Map<String,Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("uuid", params[0]);
		mapParams.put("resourceModuleId", params[1]);
		mapParams.put("seconds", params[2]);
		LogUtils.e("saveVideoPlayHistory" + uid + "," + params[0] + "," + params[1]+ "," + params[2]);
		return doGet(context, url, mapParams);
	}
	
	@Override
	public String learningBeanConfig(Context context) throws HttpException{
		initBeans(context);
		String url = baseUrl + "/charge/" + uid + "/lb/config";
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		return doGet(context, url, params);
	}

	@Override
	public String loadBillRecord(Context context, Integer... params)
			throws HttpException {
		
		initBeans(context);
		// Each element is turned into text and parsed. A null element throws NullPointerException,
		// and fewer than five elements throw ArrayIndexOutOfBoundsException.
		int latest = Integer.parseInt(params[0].toString());
		int year = Integer.parseInt(params[1].toString());
		int month = Integer.parseInt(params[2].toString());
		int page = Integer.parseInt(params[3].toString());
		int limit = Integer.parseInt(params[4].toString());
		
		String url = baseUrl + "/charge/" + uid + "/lb/record/list";
		Map<String,Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		// A positive latest replaces the date filter. latest=3 sends latest=3 with no year or
		// month, while latest=0 sends year and month instead. page and limit are sent in both
		// cases.
		if(latest > 0){
			mapParams.put("latest", latest);
		}else{
			mapParams.put("year", year);
			mapParams.put("month", month);
		}
		mapParams.put("page", page);
		mapParams.put("limit", limit);
		return doGet(context, url, mapParams);
	}

	@Override
	public String loadTradeNo(Context context, String id, String payBy)
			throws HttpException {
		initBeans(context);
		String url = baseUrl + "/charge/" + uid + "/lb/recharge";
		Map<String,Object> mapParams = new HashMap<String, Object>();
		mapParams.put("uid", uid);
		mapParams.put("id", id);
		mapParams.put("payBy", payBy);
		// Sent as a POST, unlike the recharge check below, which uses GET.
		return doPost(context, url, mapParams);
	}

	@Override
	public String recharge(Context context, String id) throws HttpException {
		
		initBeans(context);
		
		// id appears both in the path and as a query value.
		String url = baseUrl + "/charge/" + uid + "/lb/check/" + id + "/recharge";
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("id", id);

		return doGet(context,url, params);

	}
	

	/**
	 * The context argument is not used, which is why several callers pass null. After the first
	 * successful call, the same bean, baseUrl and uid are kept for good.
	 */
	private void initBeans(Context context) {
		if(httpUtils == null){
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost() + "services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}

	public String doGet(Context context,String url,Map<String,Object> params) throws HttpException{
		String urlString = url;
		// A null or empty map leaves the URL as given; otherwise HttpUtils.formatUrl combines the
		// URL with the parameters.
		if(params != null && params.size() >0){
			urlString = HttpUtils.formatUrl(url, params);
		}
		return httpUtils.httpGetForString(context, urlString);
	}

	/**
	 * The parameters go to the post call instead of being folded into the URL as doGet does.
	 */
	public String doPost(Context context,String url,Map<String,Object> params)throws HttpException{
		return httpUtils.httpPostForString(context, url, params, null);
	}
	
	
	/**
	 * Filled by String.format with resid and then uid, so resid 42 and uid 7 give
	 * /course/play/yoya/42/7.
	 */
	private static final String YOYA_URL="/course/play/yoya/%s/%s";
	@Override
	public String getYoyaUri(String resid) throws HttpException {
		// There is no context parameter, so the application-wide AppContext is used. Each request
		// carries a fresh random UUID.
		initBeans(null);
		String url = baseUrl + String.format(YOYA_URL, resid, uid);
		Map<String,Object> mapParams = new HashMap<String,Object>();
		mapParams.put("uuid", UUID.randomUUID().toString());
		return doPost(AppContext.getInstance(), url, mapParams);
	}

	@Override
	public void statisWeikeTimes(Context context, String wkId,String type) throws HttpException {
		// The given context is ignored in favour of AppContext, and the response body is
		// discarded.
		initBeans(null);
		String url =  baseUrl + "/coursemicro/viewlog/"+uid+"/"+wkId;
		Map<String, Object> params = new HashMap<String, Object>();
		if(!StringUtils.isEmpty(type)){
			params.put("moduleType", type);
		}
		doGet(AppContext.getInstance(), url, params);
	}

	@Override
	public String loadMicroInfo(Context context,String microId) throws HttpException {
		// Like the calls below it, this uses AppContext rather than the context it is given.
		initBeans(null);
		String url =  baseUrl + "/coursemicro/info/"+uid+"/"+microId;
		return doGet(AppContext.getInstance(), url, null);
	}

	@Override
	public String loadCourseMicroInfo(Context context,String microId) throws HttpException {
		initBeans(null);
		String url =  baseUrl + "/course/user/"+uid+"/micro/"+microId+"/info";
		return doGet(AppContext.getInstance(), url, null);
	}

	@Override
	public String loadCourseWeikeExceptSelf(Context context,
			String wekiId) throws HttpException {
		initBeans(null);
		String url =  baseUrl + "/course/micro/"+uid+"/except/"+wekiId;
		return doGet(AppContext.getInstance(), url, null);
	}

	@Override
	public String loadRecommendWeike(Context context, String wekiId)
			throws HttpException {
		initBeans(null);
		String url =  baseUrl + "/global/micro/"+uid+"/recommed/"+wekiId+"/list";
		return doGet(AppContext.getInstance(), url, null);
	}

}
