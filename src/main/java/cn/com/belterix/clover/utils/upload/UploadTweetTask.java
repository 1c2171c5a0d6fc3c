/*
 * Publishes one tweet for the current host account on whatever thread runs it, reporting start,
 * success or error through the UploadJob callbacks. On success the id returned by the service is
 * set on the tweet before notifyLoadEnded.
 */
package cn.com.belterix.clover.utils.upload;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.tweet.TweetServiceImpl;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.tweet.service.TweetService;

import com.utils.DateUtils;
import com.utils.StringUtils;

import java.util.Date;

public class UploadTweetTask implements Runnable{

	private UploadJob<Tweet> mJob;
	private Tweet note;
	private TweetService tweetService = new TweetServiceImpl();
	/**
	 * Id value the service returns when the account is not allowed to publish.
	 */
	private String errCode = "0";

	public UploadTweetTask(UploadJob<Tweet> job){
		mJob = job;
		note = mJob.getUploadData();
	}

	@Override
	public void run() {
		mJob.notifyUpLoadStarted();
		AppContext app = AppContext.getInstance();
		try {

			String noteId = tweetService.publishNote(app.getHost().getId(), note, app);
			if(note.getEmotionId()>1){
				// The publish day is saved under the host id before the result is checked, so it
				// is recorded even when the emotion tweet is then refused.
				AppContext.getSharedPreferenceUtils().put(app.getHost().getId(), DateUtils.formatDay(new Date()));
				// A negative numeric id means the emotion tweet was refused; a non-numeric id
				// makes parseLong throw, and the catch below reports that as the error.
				if(!StringUtils.isEmpty(noteId)&&Long.parseLong(noteId)<0){
					mJob.notifyErr(new IllegalStateException(app.getString(R.string.view_emotion_tweet_publish_failer)));
					return;
				}
			}
			if (errCode.equals(noteId)) {
				mJob.notifyErr(new IllegalStateException(app.getString(R.string.publish_no_power)));
			} else {
				note.setId(noteId);
				mJob.notifyLoadEnded();
			}
		} catch (Exception e) {
			mJob.notifyErr(e);
		}
	}
}
