/*
 * Parses a JSON array into a list of PicturesModle through Gson, wrapping any parse exception in
 * AlbumConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.PicturesModle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * @uml.dependency   supplier="cn.com.belterix.clover.album.model.PicturesModle"
 */
public class PicturesJsonBuilder extends JsonBuilder<List<PicturesModle>> {
	
	/**
	 * Hides the inherited protected gson; build uses this instance.
	 */
	Gson gson = new Gson();
	@Override
	public List<PicturesModle> build(String jsonString)
			throws AlbumConnectException {
		try {
			// Text such as "null" returns null rather than a list.
			List<PicturesModle> 	 picturesEntity=gson.fromJson(jsonString,new TypeToken<List<PicturesModle>>(){}.getType());
			return picturesEntity;
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
	}
}
