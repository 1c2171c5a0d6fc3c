package cn.com.belterix.clover.utils.upload;

import android.content.Context;
import android.util.Pair;

import cn.com.belterix.tweet.entity.Tweet;

import java.util.Observable;

/**
 * The app's tweet (note) upload manager. Observers get a Pair of the tweet and its new
 * OperatingStatus.
 */
public class UploadTweetManager extends Observable implements UploadManager<Tweet> {

	private Context mContext;
	private UploadJobProvider<Tweet> mProvider;

	public UploadTweetManager(Context context) {
		mContext = context;
	}

	@Override
	public void notifyObservers(Tweet data, OperatingStatus status) {
		setChanged();
		notifyObservers(new Pair<Tweet, OperatingStatus>(data, status));
	}

	@Override
	public synchronized UploadJobProvider<Tweet> getUploadJobProvider() {
		if (mProvider == null) {
			mProvider = new UploadTweetProvider(mContext, this);
		}
		return mProvider;
	}
}
