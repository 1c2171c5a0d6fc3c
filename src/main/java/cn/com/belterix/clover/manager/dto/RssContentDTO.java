/*
 * One RSS channel's title and its entries. Each Entry keeps the title, link and pubDate as plain
 * strings; no date is parsed here.
 */
package cn.com.belterix.clover.manager.dto;

import java.util.List;

/**
 * The entries of one campus RSS channel.
 */
public class RssContentDTO {
	private String title;
	private List<Entry> list;

	public String getTitle() {
		return title;
	}

	public List<Entry> getList() {
		return list;
	}

	/**
	 * Static nested, so an Entry can exist without an enclosing RssContentDTO.
	 */
	public static class Entry {
		private String title;
		private String link;
		private String pubDate;

		public String getTitle() {
			return title;
		}

		public String getLink() {
			return link;
		}

		public String getPubDate() {
			return pubDate;
		}
	}
}
