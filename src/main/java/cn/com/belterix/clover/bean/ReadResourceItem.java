/*
 * Two read-only strings with no setters; both stay null unless the fields are filled directly.
 */
package cn.com.belterix.clover.bean;

/**
 * An English reading resource: its name and audio address.
 */
public class ReadResourceItem {
	private String outResourceName;
	private String outResourceStr;

	public String getOutResourceName() {
		return outResourceName;
	}

	public String getOutResourceStr() {
		return outResourceStr;
	}
}
