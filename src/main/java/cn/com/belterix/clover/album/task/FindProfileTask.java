/*
 * Loads a profile through QzoneApiImpl.findProfile, passing every task argument on, and parses the
 * reply with ProfileBuilder. On AlbumConnectException the error goes to publishProgress and null
 * is returned.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.QzoneApi;
import cn.com.belterix.clover.album.api.QzoneApiImpl;
import cn.com.belterix.clover.album.api.builder.ProfileBuilder;
import cn.com.belterix.clover.album.model.ProfileModle;

import com.lidroid.xutils.util.LogUtils;

public class FindProfileTask extends BaseTask<String, ProfileModle> {

	public FindProfileTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected ProfileModle doInBackground(String... params) {
		QzoneApi service = new QzoneApiImpl();
		ProfileModle result = null;
		try {
			String json = service.findProfile(mContext,params);
			// The raw reply is logged at error level before parsing, and the builder is only
			// created once the request has returned.
			LogUtils.e(json);
			ProfileBuilder builder = new ProfileBuilder();
			result = builder.build(json);
		} catch (AlbumConnectException e) {
			publishProgress(e);
		}
		return result;
	}

}
