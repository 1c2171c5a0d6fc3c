package cn.com.belterix.tweet.service;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.tweet.entity.TweetComment;

/**
 * Comments on class-feed items.
 */
public interface TweetCommentService {

	/**
	 * Posts the comment (a reply when it has a parent id) and returns its new id.
	 */
	String publishComment(String uid, TweetComment comment) throws AlbumConnectException;
}
