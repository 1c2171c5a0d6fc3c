/*
 * Publishes a comment or reply on a tweet and updates the local copy of that tweet. The params are
 * the text, the TweetItem and an optional parent comment. The comment is built from the signed-in
 * host and sent through TweetCommentService. On success it is added to the tweet and the cached
 * tweet list is refreshed. Any failure returns false.
 */
package cn.com.belterix.clover.album.task;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.manager.tweet.TweetCommentServiceImpl;
import cn.com.belterix.clover.model.TweetCommentItem;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.tweet.service.TweetCommentService;

import com.media.FoxBitmap;

import java.util.Date;
import java.util.List;

/**
 * 发布说说评论
 */
public class PubCommentTask extends BaseTask<Object, Boolean>{

	@Override
	protected Boolean doInBackground(Object... params) {
		//length to 3, contain content,TweetItem object,TweetCommentItem object,if has the latter, is replay
		if(params.length < 3){
			// Fewer than three params fails without any progress report, so a top-level comment
			// still needs a null in the third slot.
			return false;
		}
		TweetCommentItem comment = new TweetCommentItem();
		comment.setContent(params[0].toString());
		comment.setCreateDate(new Date());
		comment.setModule("feed");
		AppContext appContext = AppContext.getInstance();
		FoxBitmap photo = appContext.getHost().getPhoto();
		if(photo != null){
			comment.setPhotoId(photo.getId());
		}
		if(params[1] == null || !(params[1] instanceof TweetItem)){//check whether has tweetItem
			publishProgress(new AlbumConnectException("not found TweetItem"));
			return false;
		}
		TweetItem currentTweetItem = (TweetItem) params[1];
		comment.setTweetId(currentTweetItem.getId());
		comment.setPublisherName(appContext.getHost().getName());
		TweetCommentItem parent = null;
		// Anything other than a TweetCommentItem in the third slot is treated as no parent, which
		// makes a top-level comment.
		if(params[2] !=null && params[2] instanceof TweetCommentItem){
			parent = (TweetCommentItem)params[2];
		}
		if(parent != null){
			comment.setParentId(parent.getId());
			comment.setReplyName(parent.getPublisherName());
			comment.setReplyUid(parent.getReplyUid());
		}
		TweetCommentService tweetCommentService = new TweetCommentServiceImpl();
		String id;
		try {
			id = tweetCommentService.publishComment(appContext.getHost().getId(),
					comment);
		} catch (Exception e) {
			publishProgress(new AlbumConnectException(e.getMessage()));
			return false;
		}
		// The server's id is set only after publishing succeeds; on failure the tweet is left
		// unchanged.
		comment.setId(id);
		currentTweetItem.addTweetCommentItem(comment);
		currentTweetItem.setCommentsCount(currentTweetItem.getCommentsCount()+1);
		reflushCaches(currentTweetItem);
		return true;
	}

	private void reflushCaches(TweetItem currentTweetItem){
		AppContext appContext = AppContext.getInstance();
		List<TweetItem> tweetItems = appContext.getTweetItems();
		// indexOf relies on TweetItem equality, so an equal instance in the cache is found even if
		// it is a different object.
		int indexOf = tweetItems.indexOf(currentTweetItem);
		if(indexOf != -1){
			// Removing and re-adding at the same index swaps in the updated instance and keeps the
			// order; a tweet missing from the cache causes no flush.
			tweetItems.remove(indexOf);
			tweetItems.add(indexOf, currentTweetItem);
			appContext.flushTweetCache();
		}
	}
}
