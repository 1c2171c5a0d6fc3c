/*
 * Sends an album-creation request through PhotoAlbumApiImpl and parses the reply with
 * CreateAlbumJsonBuilder. The result is null when a connection error is published.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.PhotoAlbumApi;
import cn.com.belterix.clover.album.api.PhotoAlbumApiImpl;
import cn.com.belterix.clover.album.api.builder.CreateAlbumJsonBuilder;
import cn.com.belterix.clover.album.model.CreateAlbumModel;

public class FindCreateAlbumTask extends BaseTask<String, CreateAlbumModel> {
	
	public FindCreateAlbumTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected CreateAlbumModel doInBackground(String... params) {
		PhotoAlbumApi service = new PhotoAlbumApiImpl();
		CreateAlbumJsonBuilder mBuilder = new CreateAlbumJsonBuilder();
		CreateAlbumModel result = null;
		try {
			// Needs at least four params, passed in order to findCreatAlbum. Fewer throws an index
			// error that is not caught, since only AlbumConnectException is handled.
			result = mBuilder.build(service.findCreatAlbum(mContext,params[0], params[1], params[2], params[3]));
		} catch (AlbumConnectException e) {
			publishProgress(e);
		} 
		return result;
	}
	
}
