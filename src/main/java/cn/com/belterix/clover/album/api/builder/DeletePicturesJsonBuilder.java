/*
 * Deserializes one JSON object into DeletePicturesModle through Gson, rethrowing any parse
 * exception as AlbumConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.DeletePicturesModle;

import com.google.gson.Gson;

/**
 * @uml.dependency   supplier="cn.com.belterix.clover.album.model.DeletePicturesModle"
 */
public class DeletePicturesJsonBuilder extends JsonBuilder<DeletePicturesModle> {

	/**
	 * This field hides the inherited protected gson, so build parses with this instance.
	 */
	Gson gson = new Gson();
	@Override
	public DeletePicturesModle build(String jsonString)
			throws AlbumConnectException {
		try {
			// JSON keys with no matching field are ignored.
			DeletePicturesModle 	deletepcitures=gson.fromJson(jsonString,DeletePicturesModle.class);
			return deletepcitures;
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
	}
}
