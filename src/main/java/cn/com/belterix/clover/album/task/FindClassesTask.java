/*
 * Loads the classes for two string arguments through ClassesApiImpl and parses the reply with
 * ClassJsonBuilder. It always returns a list, possibly empty.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassesApi;
import cn.com.belterix.clover.album.api.ClassesApiImpl;
import cn.com.belterix.clover.album.api.builder.ClassJsonBuilder;
import cn.com.belterix.clover.album.model.ClassModel;

import java.util.ArrayList;
import java.util.List;

public class FindClassesTask extends BaseTask<String, List<ClassModel>> {

	public FindClassesTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected List<ClassModel> doInBackground(String... params) {
		ClassesApi service = new ClassesApiImpl();
		ClassJsonBuilder builder = new ClassJsonBuilder();
		// Starts as an empty list, so the result is never null. BaseTask's null-result failure
		// path is never taken, and errors reach the listener only through the published exception.
		List<ClassModel> result = new ArrayList<ClassModel>();
		try {
			result.addAll(
					builder.build(
							service.findClassesByUid(mContext,params[0], params[1])));

		} catch (Exception e) {
			publishProgress(new AlbumConnectException (e.getMessage()));
		} 
		
		return result;
	}

}
