/*
 * Fetches a group album through GroupApiImpl.getGroupAlbum with four Long arguments and maps the
 * JSON reply onto GroupAlbumModel with Gson.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.GroupApi;
import cn.com.belterix.clover.album.api.GroupApiImpl;
import cn.com.belterix.clover.album.model.GroupAlbumModel;

import com.google.gson.Gson;

public class GetGroupAlbumTask extends BaseTask<Long, GroupAlbumModel> {

	public GetGroupAlbumTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected GroupAlbumModel doInBackground(Long... params) {
		GroupApi service = new GroupApiImpl();
		GroupAlbumModel result = null;
		
		Gson gson = new Gson();
		// Every Exception is caught here. A short params array, a request failure or malformed
		// JSON is each published as an AlbumConnectException with the original message, and null
		// is returned.
		try {
			String json = service.getGroupAlbum(mContext, params[0], params[1],params[2], params[3]);
			result = gson.fromJson(json, GroupAlbumModel.class);
		} catch (Exception e) {
			publishProgress(new AlbumConnectException(e.getMessage()));
		}
		return result;
	}

}
