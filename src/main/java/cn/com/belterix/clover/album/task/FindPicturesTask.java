/*
 * Fetches the pictures for three string arguments through PhotoAlbumApiImpl and parses them into a
 * list with PicturesJsonBuilder. The result is null after a published connection error.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.PhotoAlbumApi;
import cn.com.belterix.clover.album.api.PhotoAlbumApiImpl;
import cn.com.belterix.clover.album.api.builder.PicturesJsonBuilder;
import cn.com.belterix.clover.album.model.PicturesModle;

import java.util.List;

public class FindPicturesTask extends BaseTask <String, List<PicturesModle>>{

	
	
	public FindPicturesTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected List<PicturesModle> doInBackground(String... params) {
		PhotoAlbumApi service = new PhotoAlbumApiImpl();
		PicturesJsonBuilder mBuilder = new PicturesJsonBuilder();
		List<PicturesModle> result = null;
		try {
			// Needs at least three params, passed in order. A shorter array throws an index error
			// outside the AlbumConnectException catch.
			result = mBuilder.build(service.findPictures(mContext, params[0], params[1], params[2] ));
		} catch (AlbumConnectException e) {
			publishProgress(e);
		} 
		return result;
	}

	
}
