/*
 * Decodes one JSON object into a UserLive with Gson, converting any exception to
 * AlbumConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.entity.UserLive;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class UserLiveBuilder extends JsonBuilder<UserLive> {

	@Override
	public UserLive build(String jsonString)
			throws AlbumConnectException {
		Gson gson = new Gson();
		try {
			// UserLive is not generic, so this TypeToken matches UserLive.class.
			UserLive live = gson.fromJson(jsonString, new TypeToken<UserLive>() {}.getType());
			return live;
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
	}

}
