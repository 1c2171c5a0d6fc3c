/*
 * Joins a class by code through ClassesApiImpl.JoinClassByCode, using the first argument, and
 * parses the reply into a JoinClassResult with JoinClassBuilder.
 */
package cn.com.belterix.clover.album.task;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassesApi;
import cn.com.belterix.clover.album.api.ClassesApiImpl;
import cn.com.belterix.clover.album.api.builder.JoinClassBuilder;
import cn.com.belterix.clover.entity.JoinClassResult;

public class JoinClassByCodeTask extends BaseTask<String, JoinClassResult>{

	@Override
	protected JoinClassResult doInBackground(String... params) {
		ClassesApi service = new ClassesApiImpl();
		JoinClassResult result = null;
		try {
			String string = service.JoinClassByCode(mContext,params[0]);
			JoinClassBuilder builder = new JoinClassBuilder();
			result = builder.build(string);
		} catch (AlbumConnectException e) {
			// On AlbumConnectException the error is published and null is returned. An empty
			// params array is not covered by this catch.
			publishProgress(e);
		}
		return result;
	}

}
