/*
 * Fetches join-level data through ClassesApiImpl.getJoinLevelString with the first argument only
 * and parses it into a list of JoinLevelModel with JoinLevelJsonBuilder.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassesApi;
import cn.com.belterix.clover.album.api.ClassesApiImpl;
import cn.com.belterix.clover.album.api.builder.JoinLevelJsonBuilder;
import cn.com.belterix.clover.album.api.builder.JsonBuilder;
import cn.com.belterix.clover.album.model.JoinLevelModel;

import java.util.List;

public class JoinGetLevelTask extends BaseTask<String, List<JoinLevelModel>> {

	public JoinGetLevelTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected List<JoinLevelModel> doInBackground(String... params) {
		ClassesApi service = new ClassesApiImpl();
		String string;
		List<JoinLevelModel> result = null;
		JsonBuilder<List<JoinLevelModel>> builder = new JoinLevelJsonBuilder();
		try {
			// Needs at least one argument. An index error, or any failure other than
			// AlbumConnectException, propagates out of doInBackground.
			string = service.getJoinLevelString(mContext,params[0]);
			result = builder.build(string);
		} catch (AlbumConnectException e) {
			// A connection failure is published, and a null list, not an empty one, is returned.
			publishProgress(e);
		}
		return result;
	}

}
