/*
 * Uploads a background picture through TweetApiImpl on the worker thread. It returns the API's
 * String reply, or null on failure, so BaseTask can route the outcome to the listener.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.TweetApi;
import cn.com.belterix.clover.album.api.TweetApiImpl;

import java.io.File;

public class ChangeBackTask extends BaseTask<Object, String> {

	public ChangeBackTask(Context mContext) {
		super(mContext);

	}

	@Override
	protected String doInBackground(Object... params) {

		TweetApi tweetApi = new TweetApiImpl();
		try {
			// The parameter count chooses the call. [File, String] uses the two-argument upload
			// and [File] the one-argument upload. Any other count returns null, which BaseTask
			// reports as an empty response.
			if (params.length == 2) {
				return tweetApi.UpdateBackPicture(mContext, (File) params[0],
						(String) params[1]);
			} else if (params.length == 1) {
				return tweetApi.UpdateBackPicture(mContext, (File) params[0]);
			}
		} catch (AlbumConnectException e) {
			publishProgress(e);
		}
		return null;
	}

}
