/*
 * Fetches join-grade data through ClassesApiImpl.getJoinGradeString with the first two arguments
 * and parses it into a list of JoinGradeModel with JoinGradeJsonBuilder.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassesApi;
import cn.com.belterix.clover.album.api.ClassesApiImpl;
import cn.com.belterix.clover.album.api.builder.JoinGradeJsonBuilder;
import cn.com.belterix.clover.album.api.builder.JsonBuilder;
import cn.com.belterix.clover.album.model.JoinGradeModel;

import java.util.List;

public class JoinGetGradeTask extends BaseTask<String, List<JoinGradeModel>> {

	public JoinGetGradeTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected List<JoinGradeModel> doInBackground(String... params) {
		ClassesApi service = new ClassesApiImpl();
		String string;
		List<JoinGradeModel> result = null;
		JsonBuilder<List<JoinGradeModel>> builder = new JoinGradeJsonBuilder();
		try {
			// Needs at least two arguments. An index error, or any failure other than
			// AlbumConnectException, propagates out of doInBackground.
			string = service.getJoinGradeString(mContext,params[0], params[1]);
			result = builder.build(string);
		} catch (AlbumConnectException e) {
			// A connection failure is published, and a null list, not an empty one, is returned.
			publishProgress(e);
		}
		return result;
	}

}
