/*
 * Declares the remote calls behind the class feed, group chats, lesson comments and notice voters;
 * every call blocks on the network and reports failure as HttpException. Groups are named by a
 * long forumId throughout, while notes, lessons, comments and notices use string ids. Several
 * replies come back in loose form, such as a plain string or a map, which callers inspect
 * themselves.
 */
package cn.com.belterix.tweet.service;

import android.content.Context;

import cn.com.belterix.clover.bean.NoticeVoteUserBean;
import cn.com.belterix.clover.entity.AddGroupMemResult;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.dto.ForumMemberDTO;
import cn.com.belterix.clover.manager.dto.WeiKeCommentDTO;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.Tweet;

import java.util.ArrayList;
import java.util.Map;

/**
 * Class-feed notes, group chats (forums), micro-lesson comments and notice vote voters.
 */
public interface TweetService {

	/**
	 * Returns the new note's id: "0" when the user may not publish, a negative id when an emotion
	 * note is refused.
	 */
	String publishNote(String uid, Tweet note, Context context) throws HttpException;

	ForumDTO createGroupChat(String uid, String memberIds, Context context) throws HttpException;

	/**
	 * Adds (remove false) or removes the members uids ("1,2,3") of a group; manager marks them as
	 * group managers.
	 */
	AddGroupMemResult forumMemberOperate(String uid, long forumId, String uids, boolean remove, boolean manager,
			Context context) throws HttpException;

	/**
	 * fieldId is sent along with forumId here and in sendForumSetting.
	 */
	ForumMemberDTO loadForumInfo(String uid, long forumId, long fieldId, Context context) throws HttpException;

	/**
	 * Only the member ids, as longs.
	 */
	ArrayList<Long> loadForumMemberIds(String uid, long forumId, Context context) throws HttpException;

	/**
	 * Leaves the group (a creator disbands it); the reply is "true" on success.
	 */
	String leaveForum(String uid, long forumId, Context context) throws HttpException;

	MsgResult renameForumName(String uid, long forumId, String name, Context context) throws HttpException;

	/**
	 * Sets how the user receives the group's messages; the reply map holds "success".
	 */
	Map<String, String> sendForumSetting(String uid, long forumId, long fieldId, int set, Context context)
			throws HttpException;

	boolean changeForumAvatar(String uid, long forumId, String filePath, Context context) throws HttpException;

	/**
	 * weikeFlag is an int passed with the lesson id; the list holds that lesson's comments.
	 */
	ArrayList<WeiKeCommentDTO> loadCommentOfWeikeVideo(String weikeId, int weikeFlag, Context context)
			throws HttpException;

	/**
	 * Returns the posted comment as a WeiKeCommentDTO, the same type that loadCommentOfWeikeVideo
	 * lists.
	 */
	WeiKeCommentDTO sendCommentOfWeike(String uid, String weikeId, String replyId, String moduleType, String message,
			Context context) throws HttpException;

	/**
	 * Deletes by commentId alone; no lesson id is needed.
	 */
	boolean deleteCommentOfWeike(String uid, String commentId, Context context) throws HttpException;

	/**
	 * voteAnswerId selects which answer's voters, within the notice's vote, are returned.
	 */
	NoticeVoteUserBean loadNoticeVoteUser(Context context, String noticeId, String voteAnswerId) throws HttpException;
}
