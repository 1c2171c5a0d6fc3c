/*
 * Parses a JSON object into a Result via Gson and rethrows any exception as AlbumConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.entity.Result;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class ResultBuilder extends JsonBuilder<Result> {

	@Override
	public Result build(String jsonString)
			throws AlbumConnectException {
		Gson gson = new Gson();
		try {
			// Result is not generic, so this TypeToken equals passing Result.class.
			Result simpleActivity = gson.fromJson(jsonString, new TypeToken<Result>() {}.getType());
			return simpleActivity;
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
	}

	
}
