/*
 * Declares the class-circle server calls used across the app. Nearly every method takes an Android
 * Context and returns a String, leaving any parsing to the caller. Failures are declared as
 * HttpException, except getExamClasses, which throws AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.exception.HttpException;

import http.WebCallback;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 班级圈接口
 */
public interface ClassRoomApi {

    public String loadSchedulerInfo(Context context) throws HttpException;

    public String loadPersonalInfo(Context context) throws HttpException;

    public String recharge(Context context, String accValue) throws HttpException;

    public String loadMicroInfo(Context context, String microId) throws HttpException;

    public String loadCourseMicroInfo(Context context, String microId) throws HttpException;

    public String loadTaCourseInfo(Context context) throws HttpException;

    public String loadCourseWeikeExceptSelf(Context context, String schedId) throws HttpException;

    /**
     * Varargs methods like this accept any number of strings, including none, so the meaning of
     * each position is set by the implementation, not the signature.
     */
    public String loadTaWeiKeItems(Context context, String... params) throws HttpException;

    public String loadTaResource(Context context, String... strings) throws HttpException;

    public String loadHomeWeiKeItems(Context context, int page, int limit) throws HttpException;

    /**
     * Returns nothing, so a thrown HttpException is the only sign of failure.
     */
    public void statisWeikeTimes(Context context, String weikeSchedId, String type) throws HttpException;

    public String loadRecommendWeike(Context context, String sched) throws HttpException;

    /**
     * The only method here declared with AlbumConnectException, so callers need a separate catch
     * for it.
     */
    public String getExamClasses(Context context, String examId) throws AlbumConnectException;

    public String loadSituations(Context context, String classid, String sch, int type) throws HttpException;

    /**
     * Files arrive as a LinkedHashMap keyed by string plus a LinkedList of strings; both keep the
     * caller's insertion order.
     */
    public String uploadHomework(Context context, String classid, String courseId, LinkedHashMap<String, File> optPicClick, LinkedList<String> optPic, long finishtime, String type, String typVal, boolean flag, String sourceId, String urls) throws HttpException;

    public String loadTradeNo(Context context, String fmt, String total) throws HttpException;

    /**
     * Takes Integer varargs, so callers may pass none.
     */
    public String loadBillRecord(Context context, Integer... strings) throws HttpException;

    /**
     * Both sync methods return void and take a WebCallback, yet are also declared to throw
     * HttpException.
     */
    public void syncClassFile(Context context, String cls, List<File> files, WebCallback<Object> callback) throws HttpException;

    public void syncGroupFile(Context context, String src, String uid, List<File> files, WebCallback<Object> callback) throws HttpException;

    public String loadScore(Context context, String... strings) throws HttpException;

    public String loadExamResults(Context context, String... ids) throws HttpException;

    public String saveVideoPlayHistory(Context context, Object... ids) throws HttpException;

    public String loadContacts(Context context) throws HttpException;

    public String joinMyClass(Context context, String keyString) throws HttpException;

    public String joinChildrenClass(Context context, String uid, String code) throws HttpException;

    public String perfectPerInfo(Context context, String... strings) throws HttpException;

    public String getClassEvaluateRanking(Context context, String clsId, String mode) throws HttpException;

    public String getBehaviorEvaluateList(Context context, String clsId, String uid) throws HttpException;

    public String learningBeanConfig(Context context) throws HttpException;

    public String getGrowthRecord(Context context, String uid) throws HttpException;

	public String loadClassMembers(Context context, String classid)
			throws HttpException;

	/**
	 * Unlike the rest, this takes no Context, only one string argument.
	 */
	public String getYoyaUri(String sig) throws HttpException;

}
