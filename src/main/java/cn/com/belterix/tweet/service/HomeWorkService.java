/*
 * Declares the remote homework calls the app makes; each one blocks on the network and reports
 * failure as HttpException. Most take the user's uid and a Context. The correction calls,
 * nextNncorrect and correctHomework, take neither, and they hand back the server's reply as an
 * unparsed string, so their callers must parse it themselves.
 */
package cn.com.belterix.tweet.service;

import android.content.Context;

import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.manager.homeworkdto.HWStudentWorksDTO;
import cn.com.belterix.clover.manager.homeworkdto.HWStudentWorksList;
import cn.com.belterix.clover.manager.homeworkdto.HWTeacherSiftDTO;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkContentDTO;
import cn.com.belterix.clover.manager.homeworkdto.HomeWorkDTO;
import cn.com.belterix.exception.HttpException;

import java.util.ArrayList;

/**
 * Homework: lists, details, stars, submissions and their correction.
 */
public interface HomeWorkService {

	/**
	 * teacherIds is "uid,uid" or null for all teachers.
	 */
	ArrayList<HomeWorkDTO> loadHomeWorks(String uid, String teacherIds, int type, int page, int limit, Context context)
			throws HttpException;

	ArrayList<HWTeacherSiftDTO> loadHomeWorkSift(String uid, Context context) throws HttpException;

	HomeWorkContentDTO loadHomeWorkContent(String uid, String homeWorkId, Context context) throws HttpException;

	/**
	 * page and limit select one page of the homework's student works; hasSubmit and hasCorrected
	 * are int filters on submission and correction.
	 */
	HWStudentWorksList newLoadStudentWorks(String uid, String homeWorkId, int page, int limit, int hasSubmit,
			int hasCorrected, Context context) throws HttpException;

	boolean markStar(String uid, String homeWorkId, int star, Context context) throws HttpException;

	Result deleteHomework(String uid, String homeWorkId, Context context) throws HttpException;

	/**
	 * The work that the user uid submitted for the homework, with its correction.
	 */
	HWStudentWorksDTO loadHomeWorkAttach(String uid, String homeWorkId, Context context) throws HttpException;

	/**
	 * The next uncorrected work of the homework, as the raw reply.
	 */
	String nextNncorrect(String homeWorkId) throws HttpException;

	/**
	 * Sends the correction of a student's work (voicePath and length may be null); returns the
	 * raw reply.
	 */
	String correctHomework(String studentUid, String homeWorkId, String comment, String voicePath, String length,
			String score, String repeatMark, String attachDelId) throws HttpException;

	/**
	 * Acts on one student's work, named by studentUid, within homeWorkId; the reply comes back as
	 * a MsgResult.
	 */
	MsgResult setExcellentHomework(Context context, String uid, String homeWorkId, String studentUid, int excellent)
			throws HttpException;

	/**
	 * Names the student's work by stuHid rather than by the student's uid, and sends reason with
	 * it.
	 */
	MsgResult fallbackHomework(Context context, String uid, String homeWorkId, String stuHid, String reason)
			throws HttpException;
}
