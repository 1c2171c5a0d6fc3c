/*
 * Sends a signature update through QzoneApi.updateSign with all params and returns the server's
 * raw reply string. A connection failure is published as progress, and null is returned.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.QzoneApi;
import cn.com.belterix.clover.album.api.QzoneApiImpl;

public class UpdateSignTask extends BaseTask<String, String>{

	public UpdateSignTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected String doInBackground(String... params) {
		QzoneApi service = new QzoneApiImpl();
		String result = null;
		try{
			result = service.updateSign(mContext, params);
		}catch(AlbumConnectException e){
			publishProgress(e);
		}
		return result;
	}

}
