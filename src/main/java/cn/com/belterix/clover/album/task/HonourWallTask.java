/*
 * Loads honour wall data through QzoneApiImpl.findHonour, passing all task arguments, and builds a
 * HonourWallModle with HonourWallBuilder.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.QzoneApi;
import cn.com.belterix.clover.album.api.QzoneApiImpl;
import cn.com.belterix.clover.album.api.builder.HonourWallBuilder;
import cn.com.belterix.clover.album.model.HonourWallModle;

public class HonourWallTask extends BaseTask<String, HonourWallModle> {

	public HonourWallTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected HonourWallModle doInBackground(String... params) {
		QzoneApi service = new QzoneApiImpl();
		HonourWallModle result = null;
		try {
			String json = service.findHonour(mContext,params);
			HonourWallBuilder builder = new HonourWallBuilder();
			result = builder.build(json);
		} catch (AlbumConnectException e) {
			// Connection failures are published and the task returns null. Any other exception is
			// not caught here.
			publishProgress(e);
		}
		return result;
	}

}
