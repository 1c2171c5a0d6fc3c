/*
 * Fetches group pictures through GroupApiImpl.getGroupPic with five Long arguments and maps the
 * JSON reply onto GroupAlbumModel with Gson. This is the same model the group album task uses.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.GroupApi;
import cn.com.belterix.clover.album.api.GroupApiImpl;
import cn.com.belterix.clover.album.model.GroupAlbumModel;

import com.google.gson.Gson;

public class GetGroupPicTask extends BaseTask<Long, GroupAlbumModel> {

	public GetGroupPicTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected GroupAlbumModel doInBackground(Long... params) {
		GroupApi service = new GroupApiImpl();
		GroupAlbumModel result = null;
		
		Gson gson = new Gson();
		try {
			// Needs at least five arguments. Fewer throws an ArrayIndexOutOfBoundsException, which
			// the broad catch below reports just like a network failure.
			String json = service.getGroupPic(mContext, params[0], params[1], params[2],
					 params[3], params[4]);
			result = gson.fromJson(json, GroupAlbumModel.class);
		} catch (Exception e) {
			publishProgress(new AlbumConnectException(e.getMessage()));
		}
		return result;
	}

}
