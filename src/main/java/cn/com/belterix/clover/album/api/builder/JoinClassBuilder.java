/*
 * Parses a JSON object into a JoinClassResult with Gson, rethrowing any exception as
 * AlbumConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.entity.JoinClassResult;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class JoinClassBuilder extends JsonBuilder<JoinClassResult> {

	@Override
	public JoinClassResult build(String jsonString)
			throws AlbumConnectException {
		Gson gson = new Gson();
		try {
			// The TypeToken names a non-generic type, so it resolves the same as
			// JoinClassResult.class.
			JoinClassResult simpleActivity = gson.fromJson(jsonString, new TypeToken<JoinClassResult>() {}.getType());
			return simpleActivity;
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
	}

	
}
