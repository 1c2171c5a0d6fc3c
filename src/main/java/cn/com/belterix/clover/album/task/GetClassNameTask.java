/*
 * Looks up a class name by code through ClassesApiImpl.getClassNameByCode, forwarding every
 * argument, and parses the reply into a Result with ResultBuilder.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassesApi;
import cn.com.belterix.clover.album.api.ClassesApiImpl;
import cn.com.belterix.clover.album.api.builder.ResultBuilder;
import cn.com.belterix.clover.entity.Result;

public class GetClassNameTask extends BaseTask<String, Result> {

	public GetClassNameTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected Result doInBackground(String... params) {
		ClassesApi service = new ClassesApiImpl();
		Result result = null;
		try {
			String string = service.getClassNameByCode(mContext,params);
			ResultBuilder builder = new ResultBuilder();
			result = builder.build(string);
		} catch (AlbumConnectException e) {
			// A connection failure is reported through publishProgress, and the caller then
			// receives null instead of a Result.
			publishProgress(e);
		}
		return result;
 	}

}
