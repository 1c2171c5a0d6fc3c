/*
 * Read-only list-item fields. The same id, title, username and scrq also appear in
 * AnnouncementDetail, which adds content and files.
 */
package cn.com.belterix.clover.bean;

/**
 * A school announcement (list item). scrq is the publishing date.
 */
public class SchoolAnnouncement {
	private String id;
	private String title;
	private String username;
	private String scrq;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUsername() {
		return username;
	}

	public String getScrq() {
		return scrq;
	}
}
