/*
 * Parses a JSON array into a list of Advertisement objects with Gson, and rethrows any parse
 * failure as AlbumConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.entity.Advertisement;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 广告
 * @uml.dependency   supplier="com.google.gson.reflect.TypeToken"
 */
public class AdvertisementBuilder extends JsonBuilder<List<Advertisement>> {

    @Override
	public List<Advertisement> build(String jsonString)
			throws AlbumConnectException {
		Gson gson = new Gson();
		try {
			// The TypeToken keeps the element type that List.class would lose; input "[]" yields
			// an empty list.
			List<Advertisement> list = gson.fromJson(jsonString, new TypeToken<List<Advertisement>>() {}.getType());
			return list;
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
	}

}
