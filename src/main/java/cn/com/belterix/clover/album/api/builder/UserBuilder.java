/*
 * Parses a JSON array into a list of LikeUser with a per-call Gson, rethrowing any failure as
 * AlbumConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.entity.LikeUser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class UserBuilder extends JsonBuilder<List<LikeUser>> {

	@Override
	public List<LikeUser> build(String jsonString)
			throws AlbumConnectException {
		Gson gson = new Gson();
		try {
			// A top-level JSON object instead of an array fails and is wrapped below.
			List<LikeUser> list = gson.fromJson(jsonString, new TypeToken<List<LikeUser>>() {}.getType());
			return list;
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
	}

}
