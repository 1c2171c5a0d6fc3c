/*
 * Turns a JSON array into a list of SchoolBean with a Gson built per call, wrapping any failure in
 * AlbumConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.entity.SchoolBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 获取学校
 * @uml.dependency   supplier="com.google.gson.reflect.TypeToken"
 */
public class SchoolBuilder extends JsonBuilder<List<SchoolBean>> {

    @Override
	public List<SchoolBean> build(String jsonString)
			throws AlbumConnectException {
		Gson gson = new Gson();
		try {
			// The TypeToken keeps SchoolBean as the element type; input "[]" yields an empty list.
			List<SchoolBean> list = gson.fromJson(jsonString, new TypeToken<List<SchoolBean>>() {}.getType());
			return list;
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
	}

}
