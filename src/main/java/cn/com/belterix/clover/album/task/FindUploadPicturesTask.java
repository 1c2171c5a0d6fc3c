/*
 * Requests upload-picture data from PhotoAlbumApiImpl.findUploadPictures and parses it with
 * UploadPicturesBuilder. Connection failures are reported through publishProgress, and the task
 * returns null for them.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.PhotoAlbumApi;
import cn.com.belterix.clover.album.api.PhotoAlbumApiImpl;
import cn.com.belterix.clover.album.api.builder.UploadPicturesBuilder;
import cn.com.belterix.clover.album.model.UploadPicturesModle;

import java.util.List;

public class FindUploadPicturesTask extends BaseTask<Object, UploadPicturesModle> {

	public FindUploadPicturesTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected UploadPicturesModle doInBackground(Object... params) {
		PhotoAlbumApi service = new PhotoAlbumApiImpl();
		UploadPicturesModle result = null;
		UploadPicturesBuilder builder = new UploadPicturesBuilder();
		String object;
		try {
			// Expects at least three arguments. The first two are turned into strings with
			// toString, so they must not be null, and the third must be a List. A
			// NullPointerException, ClassCastException or index error is not caught here.
			object = service.findUploadPictures(mContext, params[0].toString(),params[1].toString(),(List)params[2]);
			result = builder.build(object);
		} catch (AlbumConnectException e) {
			publishProgress(e);
		}
		return result;
	}

}
