/*
 * Fetches class names for a code through ClassesApiImpl.getClassNamesByCode, forwarding every
 * argument, and parses the reply into a ClassList with ClassListBuilder.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassesApi;
import cn.com.belterix.clover.album.api.ClassesApiImpl;
import cn.com.belterix.clover.album.api.builder.ClassListBuilder;
import cn.com.belterix.clover.album.model.ClassList;

public class GetClassNamesTask extends BaseTask<String, ClassList> {

	public GetClassNamesTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected ClassList doInBackground(String... params) {
		ClassesApi service = new ClassesApiImpl();
		ClassList result = null;
		try {
			String string = service.getClassNamesByCode(mContext,params);
			ClassListBuilder builder = new ClassListBuilder();
			result = builder.build(string);
		} catch (AlbumConnectException e) {
			// Only AlbumConnectException is handled: it is published and null is returned. Other
			// runtime exceptions leave doInBackground uncaught.
			publishProgress(e);
		}
		return result;
 	}

}
