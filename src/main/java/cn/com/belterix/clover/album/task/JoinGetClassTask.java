/*
 * Fetches join-class data through ClassesApiImpl.getJoinClassString with the first two arguments
 * and parses it into a list of JoinClassModel with JoinClassJsonBuilder.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassesApi;
import cn.com.belterix.clover.album.api.ClassesApiImpl;
import cn.com.belterix.clover.album.api.builder.JoinClassJsonBuilder;
import cn.com.belterix.clover.album.api.builder.JsonBuilder;
import cn.com.belterix.clover.album.model.JoinClassModel;

import java.util.List;

public class JoinGetClassTask extends BaseTask<String, List<JoinClassModel>> {

	public JoinGetClassTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected List<JoinClassModel> doInBackground(String... params) {
		ClassesApi service = new ClassesApiImpl();
		String string;
		List<JoinClassModel> result = null;
		JsonBuilder<List<JoinClassModel>> builder = new JoinClassJsonBuilder();
		try {
			// Needs at least two arguments. An index error, or any failure other than
			// AlbumConnectException, propagates out of doInBackground.
			string = service.getJoinClassString(mContext, params[0], params[1]);
			result = builder.build(string);
		} catch (AlbumConnectException e) {
			// A connection failure is published, and a null list, not an empty one, is returned.
			publishProgress(e);
		}
		return result;
	}

}
