/*
 * Decodes one JSON object into a ProfileModle with a Gson created per call, rethrowing any failure
 * as AlbumConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.ProfileModle;

import com.google.gson.Gson;

/**
 * @uml.dependency   supplier="cn.com.belterix.clover.album.model.ProfileModle"
 */
public class ProfileBuilder extends JsonBuilder<ProfileModle> {

	@Override
	public ProfileModle build(String jsonString) throws AlbumConnectException {
		Gson gson=new Gson();
		try {
			// JSON keys with no matching field in ProfileModle are skipped.
			ProfileModle getprofile =gson.fromJson(jsonString, ProfileModle.class);
			return getprofile;
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
	}

	
}
