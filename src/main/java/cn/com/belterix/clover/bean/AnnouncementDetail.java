/*
 * Holds a whole announcement as read-only fields plus its attachment list. With no setters, values
 * arrive only through code that fills the fields directly.
 */
package cn.com.belterix.clover.bean;

import java.util.List;

/**
 * A school announcement in full: its HTML content and its attachments (downloaded by path).
 */
public class AnnouncementDetail {
	private String id;
	private String title;
	private String content;
	private String username;
	private String scrq;
	/**
	 * Stays null unless filled; nothing here turns a missing list into an empty one.
	 */
	private List<Attachment> files;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUsername() {
		return username;
	}

	public String getScrq() {
		return scrq;
	}

	public List<Attachment> getFiles() {
		return files;
	}

	/**
	 * One attachment: display name, the path it is fetched by, and a size held as a long.
	 */
	public static class Attachment {
		private String name;
		private String path;
		private long size;

		public String getName() {
			return name;
		}

		public String getPath() {
			return path;
		}

		public long getSize() {
			return size;
		}
	}
}
