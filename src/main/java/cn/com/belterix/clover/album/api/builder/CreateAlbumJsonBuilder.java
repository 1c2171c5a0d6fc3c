/*
 * Maps one JSON object onto CreateAlbumModel with Gson, turning any parse exception into
 * AlbumConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.CreateAlbumModel;

import com.google.gson.Gson;

/**
 * @uml.dependency   supplier="cn.com.belterix.clover.album.model.CreateAlbumModel"
 */
public class CreateAlbumJsonBuilder extends JsonBuilder<CreateAlbumModel> {

	/**
	 * Hides JsonBuilder's protected gson; build below uses this one.
	 */
	Gson gson = new Gson();
	@Override
	public CreateAlbumModel build(String jsonString)
			throws AlbumConnectException {
		try {
			// Null or empty input yields null, not an exception.
			CreateAlbumModel getalbum =gson.fromJson(jsonString,CreateAlbumModel.class);
			return getalbum;
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
	}
}
