/*
 * Holds four Strings, but id has no getter, so only name, description and picture are readable
 * from outside the class.
 */
package cn.com.belterix.clover.album.model;

/**
 * An honour (decoration) of a user's space: its name, what it is given for, and the id of its
 * picture resource.
 */
public class ProfileHonourModle {

	private String id;
	private String name;
	private String description;
	private String picture;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getPicture() {
		return picture;
	}
}
