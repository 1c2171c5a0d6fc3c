/*
 * Fetches a user list through QzoneApiImpl.findUserList with all task arguments and parses it into
 * LikeUser entries with UserBuilder.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.QzoneApi;
import cn.com.belterix.clover.album.api.QzoneApiImpl;
import cn.com.belterix.clover.album.api.builder.UserBuilder;
import cn.com.belterix.clover.entity.LikeUser;

import java.util.List;

public class FindUserListTask extends BaseTask<String, List<LikeUser>> {

	public FindUserListTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected List<LikeUser> doInBackground(String... params) {
		QzoneApi service = new QzoneApiImpl();
		List<LikeUser> result = null;
		try {
			String json = service.findUserList(mContext,params);
			UserBuilder builder = new UserBuilder();
			result = builder.build(json);
		} catch (AlbumConnectException e) {
			// Only AlbumConnectException is caught. It is published and result stays null, so
			// callers must handle a null list.
			publishProgress(e);
		}
		return result;
	}

}
