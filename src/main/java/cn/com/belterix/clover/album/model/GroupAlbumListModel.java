/*
 * Serializable entry of an album list, carrying counts, a timestamp, size and ownership ids, plus
 * a selection flag for the UI. Like the other models, equals and hashCode depend on id alone. Two
 * instances with the same id therefore collapse into one entry in hash-based collections, even
 * when their selection flags differ.
 */
package cn.com.belterix.clover.album.model;

import java.io.Serializable;

public class GroupAlbumListModel implements Serializable{
	/**
	 * Fixed stream version for Java serialization; changing it makes instances written under the
	 * old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private int ismanager;
	private int fieldId;
	private long id;
	private String uid;
	private long count;
	private long dateline;
	private String name;
	private String description;
	private long rId;
	private long size;
	private long resourceModuleId;
	/**
	 * Not transient, so the selection state is written out with the rest of the data. It plays no
	 * part in equals or hashCode.
	 */
	private boolean isSelected;
	
	public int getIsmanager() {
		return ismanager;
	}
	public void setIsmanager(int ismanager) {
		this.ismanager = ismanager;
	}
	public int getFieldId() {
		return fieldId;
	}
	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}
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
	public long getCount() {
		return count;
	}
	public void setCount(long count) {
		this.count = count;
	}
	public long getDateline() {
		return dateline;
	}
	public void setDateline(long dateline) {
		this.dateline = dateline;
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
	public long getrId() {
		return rId;
	}
	public void setrId(long rId) {
		this.rId = rId;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public long getResourceModuleId() {
		return resourceModuleId;
	}
	public void setResourceModuleId(long resourceModuleId) {
		this.resourceModuleId = resourceModuleId;
	}
	
	/**
	 * Same rule as the other models: same reference, or same exact runtime class and same id.
	 * Name, counts and selection are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this != obj) {
			if (obj == null)
				return false;
			if (this.getClass() != obj.getClass())
				return false;
			GroupAlbumListModel other = (GroupAlbumListModel) obj;
			if (this.getId() != other.getId())
				return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = prime;
		// Adds the id to 31 and truncates to int; id 100 gives 131. This keeps the hash consistent
		// with the id-only equals.
		result = (int) (result + this.getId());
		return result;
	}
	
	
	/**
	 * The accessor pair is named setSelected and isSelected, while the field itself is named
	 * isSelected.
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public boolean isSelected() {
		return isSelected;
	}
}
