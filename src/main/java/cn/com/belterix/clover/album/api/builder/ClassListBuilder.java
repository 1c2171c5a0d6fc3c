/*
 * Decodes a single JSON object into a ClassList with the protected gson inherited from
 * JsonBuilder, since no field here hides it, and rethrows any failure as AlbumConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.ClassList;

/**
 * @uml.dependency   supplier="cn.com.belterix.clover.album.model.ClassList"
 */
public class ClassListBuilder extends JsonBuilder<ClassList> {

	@Override
	public ClassList build(String jsonString) throws AlbumConnectException {
		try {
			ClassList classList=gson.fromJson(jsonString, ClassList.class);
			return classList;
		} catch (Exception e) {
			throw new AlbumConnectException(e);
		}
	}

}
