/*
 * Parses one JSON object into a HonourWallModle with a Gson built per call, wrapping any failure
 * in AlbumConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.HonourWallModle;

import com.google.gson.Gson;

/**
 * @uml.dependency   supplier="cn.com.belterix.clover.album.model.HonourWallModle"
 */
public class HonourWallBuilder extends JsonBuilder<HonourWallModle> {

	@Override
	public HonourWallModle build(String jsonString) throws AlbumConnectException {
		Gson gson=new Gson();
		try {
			// A top-level JSON array fails here, since the target is a single object.
			HonourWallModle list= gson.fromJson(jsonString, HonourWallModle.class);
			return list;
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
	}
}
