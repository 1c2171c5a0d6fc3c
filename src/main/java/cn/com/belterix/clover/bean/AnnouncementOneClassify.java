/*
 * Read-only id, name and code. Nothing here sets them, so they arrive already filled.
 */
package cn.com.belterix.clover.bean;

/**
 * A top announcement category; its code selects its columns and announcements.
 */
public class AnnouncementOneClassify {
	private String id;
	private String name;
	private String code;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}
