/*
 * Holds the id, album name and uid from a group album message's extras. No constructor or setter
 * fills them, so they stay null unless something writes the fields directly.
 */
package cn.com.belterix.clover.entity;

/**
 * Extras of a group album message.
 */
public class GroupAlbumExtra {
	private String id;
	private String albumName;
	private String uid;

	public String getId() {
		return id;
	}

	public String getAlbumName() {
		return albumName;
	}

	public String getUid() {
		return uid;
	}
}
