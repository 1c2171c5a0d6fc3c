/*
 * Deletes group pictures through GroupApiImpl.groupDelPictures with four String arguments and maps
 * the JSON reply onto GroupDeleteNoticeModel with Gson.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.GroupApi;
import cn.com.belterix.clover.album.api.GroupApiImpl;
import cn.com.belterix.clover.album.model.GroupDeleteNoticeModel;

import com.google.gson.Gson;

public class GroupDelPicTask extends BaseTask<String, GroupDeleteNoticeModel>{

	public GroupDelPicTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected GroupDeleteNoticeModel doInBackground(String... params) {
		GroupApi service = new GroupApiImpl();
		GroupDeleteNoticeModel	 result= null;
		
		Gson gson = new Gson();
		try {
			// Fewer than four arguments throws an ArrayIndexOutOfBoundsException inside the try.
			// It is reported through publishProgress rather than escaping, and null is returned.
			String json = service.groupDelPictures(mContext, params[0], params[1], params[2],  params[3]);
			result = gson.fromJson(json, GroupDeleteNoticeModel.class);
		} catch (Exception e) {
			publishProgress(new AlbumConnectException(e.getMessage()));
		}
		return result;
	}
}
