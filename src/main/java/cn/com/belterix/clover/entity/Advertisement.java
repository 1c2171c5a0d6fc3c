/*
 * Holds one advert's module id, title, picture url, target role, picture size and mobile flag, all
 * read through getters only.
 */
package cn.com.belterix.clover.entity;

/**
 * An advert: picSize 1 is the banner, other sizes the full screen ad; role says who sees it.
 */
public class Advertisement {
	private long resourceModuleId;
	private String title;
	private String url;
	private int role;
	private int picSize;
	/**
	 * An int flag rather than a boolean, so callers compare it with a number.
	 */
	private int isMobileClient;

	public long getResourceModuleId() {
		return resourceModuleId;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public int getRole() {
		return role;
	}

	public int getPicSize() {
		return picSize;
	}

	public int getIsMobileClient() {
		return isMobileClient;
	}
}
