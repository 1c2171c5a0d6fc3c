/*
 * Converts a JSON array string into a list of ClassCourse, rethrowing any parse error as
 * AlbumConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.entity.ClassCourse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ClassCourseBuilder extends JsonBuilder<List<ClassCourse>> {

	@Override
	public List<ClassCourse> build(String jsonString) throws AlbumConnectException{
		// A fresh Gson is made per call; the TypeToken carries the List element type past erasure.
		Gson gson = new Gson();
		try {
			List<ClassCourse> list= gson.fromJson(jsonString, new TypeToken<List<ClassCourse>>(){}.getType());
			return list;
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
	}

}
