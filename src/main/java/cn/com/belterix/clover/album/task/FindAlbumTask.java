/*
 * Requests the album list through PhotoAlbumApiImpl and parses the reply with AlbumJsonBuilder
 * into AlbumModel objects. The result is null after a connection error, which is published for
 * BaseTask to report.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.PhotoAlbumApi;
import cn.com.belterix.clover.album.api.PhotoAlbumApiImpl;
import cn.com.belterix.clover.album.api.builder.AlbumJsonBuilder;
import cn.com.belterix.clover.album.api.builder.JsonBuilder;
import cn.com.belterix.clover.album.model.AlbumModel;

import java.util.List;

public class FindAlbumTask extends BaseTask<String, List<AlbumModel>>{

	public FindAlbumTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected List<AlbumModel> doInBackground(String... params) {
		PhotoAlbumApi service = new PhotoAlbumApiImpl();
		JsonBuilder<List<AlbumModel>> mBuilder = new AlbumJsonBuilder();
		List<AlbumModel> result = null;
		try {
			// The whole params array is forwarded, so the number and order of arguments are set by
			// findAlbumList, not here.
			result = mBuilder.build(service.findAlbumList(mContext,params));
		} catch (AlbumConnectException e) {
			publishProgress(e);
		} 
		return result;
	}

}
