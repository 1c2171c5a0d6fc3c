/*
 * Holds a photo's id, resourceModuleId and uid as Strings, each read through a getter; none has a
 * setter.
 */
package cn.com.belterix.clover.album.model;

/**
 * A photo of a class album: id names it in a delete, resourceModuleId is its picture resource.
 */
public class PicturesModle {
	private String id;
	private String resourceModuleId;
	private String uid;

	public String getId() {
		return id;
	}

	public String getResourceModuleId() {
		return resourceModuleId;
	}

	public String getUid() {
		return uid;
	}
}
