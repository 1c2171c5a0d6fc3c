/*
 * Uploads pictures to a group through GroupApiImpl.groupUpPicture and maps the JSON reply onto
 * GroupNoticePubModel with Gson. Any exception is published as an AlbumConnectException, and null
 * is returned.
 */
package cn.com.belterix.clover.album.task;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.GroupApi;
import cn.com.belterix.clover.album.api.GroupApiImpl;
import cn.com.belterix.clover.album.model.GroupNoticePubModel;

import com.google.gson.Gson;

import java.util.List;

/**
 * 上传照片
 */
public class GroupAlbumTask extends BaseTask<Object, GroupNoticePubModel>{
	
	@Override
	protected GroupNoticePubModel doInBackground(Object... params) {
		GroupApi service = new GroupApiImpl();
		GroupNoticePubModel result = null;
		
		Gson gson = new Gson();
		try {
			// Expects five String arguments followed by a List, in that order. The final argument
			// of the call is passed as null, and a wrong type is caught below as a
			// ClassCastException.
			String json = service.groupUpPicture(mContext, (String)params[0], (String)params[1],(String) params[2], 
					 (String) params[3],(String) params[4], (List)params[5], null);
			result = gson.fromJson(json, GroupNoticePubModel.class);
		} catch (Exception e) {
			publishProgress(new AlbumConnectException(e.getMessage()));
		}
		return result;
	}
}
