/*
 * Two read-only counters; each stays 0 when the reply does not fill it.
 */
package cn.com.belterix.clover.bean;

/**
 * How many have read an announcement and how many have not.
 */
public class AnnouncementStatistics {
	private int readNum;
	private int unreadNum;

	public int getReadNum() {
		return readNum;
	}

	public int getUnreadNum() {
		return unreadNum;
	}
}
