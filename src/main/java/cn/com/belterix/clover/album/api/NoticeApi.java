/*
 * Declares the notice calls. The first two report failures as AlbumConnectException, leakPm and
 * getNoticeReceiver throw HttpException, and vote may throw either. vote also differs in returning
 * a parsed Vote instead of reply text.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.model.Vote;

/**
 * Class notices: who read them, details, reminders, receivers and votes.
 */
public interface NoticeApi {

	public String getNoticeClasses(Context context, String id) throws AlbumConnectException;

	public String getNoticeDetail(Context context, String id) throws AlbumConnectException;

	public String leakPm(String noticeId) throws HttpException;

	public String getNoticeReceiver() throws HttpException;

	/**
	 * Unlike the other calls, the Context comes last here.
	 */
	public Vote vote(String noticeId,String voteId,String answerIds,Context context) throws HttpException, AlbumConnectException;
}
