/*
 * Both refresh methods look up the tweet by id in AppContext's cached list, change that item in
 * place and flush the cache so the change is kept. An id that matches no cached tweet is ignored.
 */
package cn.com.belterix.clover.model;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.entity.CommentExtra;
import cn.com.belterix.clover.entity.LikeUser;
import cn.com.belterix.clover.entity.PraiseExtra;

import java.util.Date;

/**
 * Brings the cached class feed (AppContext's tweet items) up to date with a comment or like that
 * another user made on it, as the new-comment and new-like messages tell.
 */
public class TweetModel {

	/**
	 * Adds the comment to its tweet in the cache. The avatar URL the notification built is not
	 * kept: a cached comment shows its publisher by name.
	 */
	public void refreshOCommentCache(CommentExtra extra, String avatarUrl) {
		// The extra's tweet id picks the cached item. When nothing matches, the method returns
		// without changing or flushing anything.
		TweetItem item = cachedTweet(extra.getTweetId());
		if (item == null) {
			return;
		}
		TweetCommentItem comment = new TweetCommentItem();
		comment.setId(extra.getId());
		comment.setTweetId(extra.getTweetId());
		comment.setContent(extra.getContent());
		comment.setPublisherName(extra.getName());
		// The creation time is the local time at which the message is applied, not a time taken
		// from the extra.
		comment.setCreateDate(new Date());
		item.addTweetCommentItem(comment);
		// The count goes up by one on every call. Applying the same message twice adds the comment
		// twice and counts it twice.
		item.setCommentsCount(item.getCommentsCount() + 1);
		AppContext.getInstance().flushTweetCache();
	}

	/** Adds the liker to its tweet in the cache. */
	public void refreshOPraiseCache(PraiseExtra extra) {
		TweetItem item = cachedTweet(extra.getTweetId());
		if (item == null) {
			return;
		}
		LikeUser user = new LikeUser(extra.getUid(), extra.getName(), extra.getRole());
		// Whether a liker is already listed depends on LikeUser's equality. A liker already in the
		// list changes nothing and triggers no flush. A new liker goes to the front, the count
		// rises by one and the cache is flushed.
		if (!item.getLikeUsers().contains(user)) {
			item.getLikeUsers().add(0, user);
			item.setPraiseCount(item.getPraiseCount() + 1);
			AppContext.getInstance().flushTweetCache();
		}
	}

	private TweetItem cachedTweet(String tweetId) {
		for (TweetItem item : AppContext.getInstance().getTweetItems()) {
			// Items with a null id are skipped, and a null tweetId matches nothing.
			if (item.getId() != null && item.getId().equals(tweetId)) {
				return item;
			}
		}
		return null;
	}
}
