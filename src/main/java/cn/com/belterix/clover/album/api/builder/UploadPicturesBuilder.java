/*
 * Maps one JSON object onto UploadPicturesModle with Gson, turning any parse error into
 * AlbumConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.UploadPicturesModle;

import com.google.gson.Gson;

/**
 * @uml.dependency   supplier="cn.com.belterix.clover.album.model.UploadPicturesModle"
 */
public class UploadPicturesBuilder extends JsonBuilder<UploadPicturesModle> {
	
	/**
	 * Hides JsonBuilder's protected gson, so build uses this instance.
	 */
	Gson gson = new Gson();
	@Override
	public UploadPicturesModle build(String jsonString)
			throws AlbumConnectException {
		try {
			 // Null or empty input returns null instead of throwing.
			 UploadPicturesModle uploadpictures=gson.fromJson(jsonString, UploadPicturesModle.class);
				 
			return uploadpictures;
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
	}
}
