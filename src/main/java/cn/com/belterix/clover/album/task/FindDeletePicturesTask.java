/*
 * Deletes pictures through PhotoAlbumApiImpl and parses the reply into a DeletePicturesModle. The
 * result is null when a connection error is published.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.PhotoAlbumApi;
import cn.com.belterix.clover.album.api.PhotoAlbumApiImpl;
import cn.com.belterix.clover.album.api.builder.DeletePicturesJsonBuilder;
import cn.com.belterix.clover.album.model.DeletePicturesModle;

public class FindDeletePicturesTask extends BaseTask <String, DeletePicturesModle>{

	
	public FindDeletePicturesTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected DeletePicturesModle doInBackground(String... params) {
		PhotoAlbumApi service = new PhotoAlbumApiImpl();
		DeletePicturesJsonBuilder mBuilder = new DeletePicturesJsonBuilder();
		DeletePicturesModle result = null;
		try {
			// Needs at least two params, passed in order. Fewer throws an index error that the
			// AlbumConnectException catch does not cover.
			result = mBuilder.build(service.findDeletePictures(mContext, params[0], params[1] ));
		} catch (AlbumConnectException e) {
			publishProgress(e);
		} 
		return result;
	}

	
}
