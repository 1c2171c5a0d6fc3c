/*
 * Parses a JSON object into a VoteBean with a fresh Gson per call, rethrowing any parse failure as
 * AlbumConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.entity.VoteBean;

import com.google.gson.Gson;

public class VoteBuilder extends JsonBuilder<VoteBean> {

	@Override
	public VoteBean build(String jsonString)
			throws AlbumConnectException {
		Gson gson = new Gson();
		try {
			VoteBean vb = gson.fromJson(jsonString, VoteBean.class);
			return vb;
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
	}

	
}
