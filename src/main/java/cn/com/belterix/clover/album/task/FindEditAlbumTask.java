/*
 * Edits an album through PhotoAlbumApiImpl and parses the reply with the delete-pictures builder
 * into a DeletePicturesModle. The result is null when a connection error is published.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.PhotoAlbumApi;
import cn.com.belterix.clover.album.api.PhotoAlbumApiImpl;
import cn.com.belterix.clover.album.api.builder.DeletePicturesJsonBuilder;
import cn.com.belterix.clover.album.model.DeletePicturesModle;

public class FindEditAlbumTask extends BaseTask<String, DeletePicturesModle>{
	
	
	public FindEditAlbumTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected DeletePicturesModle doInBackground(String... params) {
		PhotoAlbumApi service = new PhotoAlbumApiImpl();
		DeletePicturesJsonBuilder mBuilder = new DeletePicturesJsonBuilder();
		DeletePicturesModle result = null;
		try {
			// Needs at least four params, passed in order to findEditAlbum. Fewer throws an index
			// error that is not caught here.
			result = mBuilder.build(service.findEditAlbum(mContext,params[0], params[1], params[2], params[3] ));
		} catch (AlbumConnectException e) {
			publishProgress(e);
		} 
		return result;
	}
	
}
