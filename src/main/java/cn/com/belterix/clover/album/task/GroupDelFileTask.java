/*
 * Deletes a group file through GroupApiImpl.groupDelFile with three String arguments and maps the
 * JSON reply onto GroupDeleteNoticeModel. The album-delete and picture-delete tasks share the same
 * model.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.GroupApi;
import cn.com.belterix.clover.album.api.GroupApiImpl;
import cn.com.belterix.clover.album.model.GroupDeleteNoticeModel;

import com.google.gson.Gson;

public class GroupDelFileTask extends BaseTask<String, GroupDeleteNoticeModel> {

	public GroupDelFileTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected GroupDeleteNoticeModel doInBackground(String... params) {
		GroupApi service = new GroupApiImpl();
		GroupDeleteNoticeModel  result = null;		
		Gson gson = new Gson();
		try {
			String json = service.groupDelFile(mContext,  params[0], params[1],params[2]);
			result = gson.fromJson(json, GroupDeleteNoticeModel.class);
		} catch (Exception e) {
			// Any exception is wrapped with only its message and published, and result remains
			// null.
			publishProgress(new AlbumConnectException(e.getMessage()));
		}
		return result;
	}

}
