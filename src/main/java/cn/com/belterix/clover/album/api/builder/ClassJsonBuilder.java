/*
 * Parses a JSON array into a list of ClassModel through Gson, rethrowing any failure as
 * AlbumConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.ClassModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 获取班级列表(json)
 * @uml.dependency   supplier="cn.com.belterix.clover.album.model.ClassModel"
 */
public class ClassJsonBuilder extends JsonBuilder<List<ClassModel>> {

	/**
	 * Hides the inherited protected gson field; build reads this one.
	 */
	Gson gson=new Gson();

    @Override
	public List<ClassModel> build(String jsonString)
			throws AlbumConnectException {
		try {
			// Input "[]" gives an empty list; malformed text is wrapped below.
			List<ClassModel> list=gson.fromJson(jsonString,new TypeToken<List<ClassModel>>(){}.getType());
			return list;
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
		
	}

}
