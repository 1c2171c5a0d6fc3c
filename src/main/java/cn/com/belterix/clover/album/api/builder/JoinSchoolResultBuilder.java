/*
 * Maps one JSON object to a JoinSchoolResult with a per-call Gson, rethrowing any error as
 * AlbumConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.entity.JoinSchoolResult;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class JoinSchoolResultBuilder extends JsonBuilder<JoinSchoolResult> {

	@Override
	public JoinSchoolResult build(String jsonString)
			throws AlbumConnectException {
		Gson gson = new Gson();
		try {
			// A TypeToken of a non-generic type acts the same as passing JoinSchoolResult.class.
			JoinSchoolResult simpleActivity = gson.fromJson(jsonString, new TypeToken<JoinSchoolResult>() {}.getType());
			return simpleActivity;
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
	}

	
}
