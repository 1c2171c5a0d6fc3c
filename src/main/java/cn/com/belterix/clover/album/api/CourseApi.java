/*
 * Declares course calls for syncing message read status, listing apps, app categories and
 * notifications, and paging through course and material lists. The String methods report failure
 * with HttpException, while the three list methods return typed results and throw
 * AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.manager.dto.CourseMaterialResult;
import cn.com.belterix.clover.manager.dto.CourseResult;
import cn.com.belterix.exception.HttpException;

public interface CourseApi {
	
	String syncMsgReadStatus(String sid) throws HttpException;
	
	String getChildAppCategory(String studentId) throws HttpException;

	String getApps() throws HttpException;

	/**
	 * 获取通知应用的列表
	 * @param page 页码
	 * @param pageCount 每次取的数据条数
	 */
	String getAppMsgs(int page, int pageCount, String appId) throws HttpException;

	String getAppCategory() throws HttpException;
	
	/**
	 * 新教材获取课程列表
	 */
	CourseResult getNewStructCourseList(String levelId,String subjectId,String versionId,String gradeId,String keyword,Integer currentPage , Integer pageSize)throws AlbumConnectException;
	
	/**
	 * 旧教材获取课程列表
	 */
	CourseResult getOldStructCourseList(String subjectId,String grade,String levelId,String keyword,Integer currentPage , Integer pageSize)throws AlbumConnectException;

	/**
	 * Paged the same way as the course lists, using currentPage and pageSize.
	 */
	CourseMaterialResult getCourseMaterialList(Long courseId,String courseName,Integer currentPage , Integer pageSize)throws AlbumConnectException;

}
