/*
 * Sends an album-delete request through PhotoAlbumApiImpl and parses the reply into a
 * DeletePicturesModle. A null result leads BaseTask to report failure.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.PhotoAlbumApi;
import cn.com.belterix.clover.album.api.PhotoAlbumApiImpl;
import cn.com.belterix.clover.album.api.builder.DeletePicturesJsonBuilder;
import cn.com.belterix.clover.album.model.DeletePicturesModle;

public class FindDeleteAlbumTask extends BaseTask<String, DeletePicturesModle>{
	
	public FindDeleteAlbumTask(Context mContext) {
		super(mContext);
	}

	/**
	 * Needs the album id for findDeleteAlbum. A connection error leaves the result null after
	 * publishing the failure.
	 */
	@Override
	protected DeletePicturesModle doInBackground(String... params) {
		PhotoAlbumApi service = new PhotoAlbumApiImpl();
		// The same builder used for picture deletion and album editing parses this reply. All
		// three tasks therefore yield the same model type and must agree on its JSON shape.
		DeletePicturesJsonBuilder mBuilder = new DeletePicturesJsonBuilder();
		DeletePicturesModle result = null;
		try {
			result = mBuilder.build(service.findDeleteAlbum(mContext, params[0]));
		} catch (AlbumConnectException e) {
			publishProgress(e);
		} 
		return result;
	}
	
}
