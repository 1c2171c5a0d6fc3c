/*
 * Requests user live information from QzoneApiImpl with all task arguments and builds a UserLive
 * with UserLiveBuilder. A connection failure is published and null is returned.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.QzoneApiImpl;
import cn.com.belterix.clover.album.api.builder.UserLiveBuilder;
import cn.com.belterix.clover.entity.UserLive;

public class FindUserLiveTask extends BaseTask<String, UserLive> {

	public FindUserLiveTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected UserLive doInBackground(String... params) {
		QzoneApiImpl service = new QzoneApiImpl();
		UserLive result = null;
		try {
			String json = service.findUserLiveInfos(mContext, params);
			// The builder is made only after a reply arrives, so a failed request skips parsing
			// entirely.
			UserLiveBuilder builder = new UserLiveBuilder();
			result = builder.build(json);
		} catch (AlbumConnectException e) {
			publishProgress(e);
		}
		return result;
	}

}
