/*
 * Fetches the album list through PhotoAlbumApiImpl.findPowerAlbumList and turns the returned JSON
 * string into album models with AlbumJsonBuilder. A connection failure is handed to
 * publishProgress, and the task then returns null.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.PhotoAlbumApi;
import cn.com.belterix.clover.album.api.PhotoAlbumApiImpl;
import cn.com.belterix.clover.album.api.builder.AlbumJsonBuilder;
import cn.com.belterix.clover.album.api.builder.JsonBuilder;
import cn.com.belterix.clover.album.model.AlbumModel;

import com.google.gson.Gson;

import java.util.List;

public class FindPowerAlbumTask extends BaseTask<String, List<AlbumModel>> {

	Gson gson = new Gson();
	public FindPowerAlbumTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected List<AlbumModel> doInBackground(String... params) {
		// A new service and builder are made on every run. The params array is never read; only
		// the inherited context goes to the request.
		PhotoAlbumApi service = new PhotoAlbumApiImpl();
		JsonBuilder<List<AlbumModel>> builder = new AlbumJsonBuilder();
		List<AlbumModel> result = null;
		try {
			String string = service.findPowerAlbumList(mContext);
			result = builder.build(string);
		} catch (AlbumConnectException e) {
			publishProgress(e);
		}
		return result;
 	}

}
