/*
 * Carries one activity's fields through getters and setters. Serialization succeeds only if the
 * FoxBitmap objects and the list placed in attachLists are themselves serializable.
 */
package cn.com.belterix.clover.bean;

import com.media.FoxBitmap;

import java.io.Serializable;
import java.util.List;

/**
 * One activity (list item); passed to the activity screens as an intent extra.
 */
public class ActivityListItemBean implements Serializable {
	/**
	 * Fixed at 1, so a serialized copy stays readable as long as the fields change compatibly;
	 * changing it makes older serialized copies unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private long id;
	private long uid;
	/**
	 * Has no setter, so only code that writes the field directly can give it a value; otherwise it
	 * stays 0.
	 */
	private int type;
	private String title;
	private String description;
	private String location;
	private String start;
	private String end;
	private String roles;
	/**
	 * Write-only here: it has a setter but no getter reads it back.
	 */
	private String publisher;
	/**
	 * A plain int; it is 0 until set.
	 */
	private int attends;
	private FoxBitmap cover;
	/**
	 * Stays null until set; nothing here defaults it to an empty list, so callers must check
	 * before iterating.
	 */
	private List<FoxBitmap> attachLists;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public int getAttends() {
		return attends;
	}

	public void setAttends(int attends) {
		this.attends = attends;
	}

	public FoxBitmap getCover() {
		return cover;
	}

	public void setCover(FoxBitmap cover) {
		this.cover = cover;
	}

	public List<FoxBitmap> getAttachLists() {
		return attachLists;
	}

	public void setAttachLists(List<FoxBitmap> attachLists) {
		this.attachLists = attachLists;
	}
}
