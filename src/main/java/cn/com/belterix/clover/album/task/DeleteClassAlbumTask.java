/*
 * Deletes a class album, identified by params[0], through PhotoAlbumApiImpl and returns the
 * service's String reply.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.PhotoAlbumApi;
import cn.com.belterix.clover.album.api.PhotoAlbumApiImpl;

public class DeleteClassAlbumTask extends BaseTask<String, String>{

	public DeleteClassAlbumTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected String doInBackground(String... params) {
		PhotoAlbumApi service = new PhotoAlbumApiImpl();
		// Stays null when the call throws. The published exception then drives onFailed.
		String result = null;
		try {
			result = service.deleteClassAlbum(mContext, params[0]);
		} catch (AlbumConnectException e) {
			publishProgress(e);
		} 
		return result;
	}

}
