package cn.com.belterix.clover.manager.dto;

import java.util.List;

/**
 * The entries of one campus RSS channel.
 */
public class RssContentDTO {

	private String title;
	private List<Entry> list;

	public static class Entry {

		private String title;
		private String link;
		private String pubDate;
	}
}
