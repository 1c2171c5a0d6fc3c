/*
 * Id and name of one column, read-only through getters.
 */
package cn.com.belterix.clover.bean;

/**
 * A column of the announcement tree.
 */
public class AnnouncementClassify {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
