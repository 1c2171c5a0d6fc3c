/*
 * Holds one class album read from the server. It keeps a fixed serialVersionUID so that a
 * serialized copy stays readable as long as the fields stay compatible.
 */
package cn.com.belterix.clover.album.model;

import java.io.Serializable;

/**
 * One class album (server list item); passed to the album screens as an intent extra.
 */
public class AlbumModel implements Serializable {
	/**
	 * Keeping 1L means Java serialization does not reject older serialized copies after compatible
	 * field changes.
	 */
	private static final long serialVersionUID = 1L;
	private long id;
	private String uid;
	private String name;
	private String description;
	private int ismanager;
	/**
	 * Unlike the other fields, power has a getter but no setter.
	 */
	private String power;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getIsmanager() {
		return ismanager;
	}

	public void setIsmanager(int ismanager) {
		this.ismanager = ismanager;
	}

	/** "1": the class's members may upload to it, "0": only its creator. */
	public String getPower() {
		return power;
	}
}
