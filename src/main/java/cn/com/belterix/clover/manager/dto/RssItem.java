/*
 * A read-only id and display name for one RSS channel.
 */
package cn.com.belterix.clover.manager.dto;

/**
 * A campus RSS channel.
 */
public class RssItem {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
