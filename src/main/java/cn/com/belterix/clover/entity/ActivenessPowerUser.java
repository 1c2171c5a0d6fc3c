/*
 * Holds who gave a support, by id and name, and when it was given, read through getters only.
 */
package cn.com.belterix.clover.entity;

/**
 * One support given to a class; dateline in seconds.
 */
public class ActivenessPowerUser {
	private long uid;
	private String uname;
	/**
	 * Multiply by 1000 before using it as Java milliseconds.
	 */
	private long dateline;

	public long getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public long getDateline() {
		return dateline;
	}
}
