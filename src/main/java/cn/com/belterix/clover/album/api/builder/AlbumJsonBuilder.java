/*
 * Decodes a JSON array into a list of AlbumModel, wrapping any Gson failure in
 * AlbumConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.AlbumModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * @uml.dependency   supplier="cn.com.belterix.clover.album.model.AlbumModel"
 */
public class AlbumJsonBuilder extends JsonBuilder<List<AlbumModel>> {

    /**
     * @uml.property  name="gson"
     * @uml.associationEnd  
     */
	Gson gson = new Gson();

	/**
	 * Uses this class's gson field, which hides the inherited protected one; a JSON object where
	 * an array is expected fails and is wrapped.
	 */
	@Override
	public List<AlbumModel> build(String jsonString) throws AlbumConnectException {
		try {
			List<AlbumModel> list=gson.fromJson(jsonString,new TypeToken<List<AlbumModel>>(){}.getType());
			return list;
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
	}
}
