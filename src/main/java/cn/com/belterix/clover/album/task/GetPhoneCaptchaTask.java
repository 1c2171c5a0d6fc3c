/*
 * Requests a phone captcha from RegisterApiImpl for the first task argument and parses the reply
 * into a Result with ResultBuilder. Connection failures are published and null is returned.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.RegisterApiImpl;
import cn.com.belterix.clover.album.api.builder.ResultBuilder;
import cn.com.belterix.clover.entity.Result;

public class GetPhoneCaptchaTask extends BaseTask<String, Result> {

	public GetPhoneCaptchaTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected Result doInBackground(String... params) {
		RegisterApiImpl service = new RegisterApiImpl();
		String string;
		Result result = null;
		try {
			// Only params[0] is used. An empty params array throws an exception that the
			// AlbumConnectException catch does not handle.
			string = service.getPhoneCaptcha(mContext, params[0]);
			ResultBuilder builder = new ResultBuilder();
			result = builder.build(string);
		} catch (AlbumConnectException e) {
			publishProgress(e);
		}
		return result;
	}

}
