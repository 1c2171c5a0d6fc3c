/*
 * Holds the reply's success flag with the summary values, all read only through getters. The
 * credit values and decorationCount are Strings, while lbCount alone is a float that is 0 when
 * unset.
 */
package cn.com.belterix.clover.album.model;

/**
 * The host's own space summary (status text, credits, honours, learning beans).
 */
public class SignatureModel {
	private boolean success;
	private String status;
	private String creditGet;
	private String creditLast;
	private String creditLevel;
	private String decorationCount;
	private float lbCount;

	public boolean isSuccess() {
		return success;
	}

	public String getStatus() {
		return status;
	}

	public String getCreditGet() {
		return creditGet;
	}

	public String getCreditLast() {
		return creditLast;
	}

	public String getCreditLevel() {
		return creditLevel;
	}

	public String getDecorationCount() {
		return decorationCount;
	}

	public float getLbCount() {
		return lbCount;
	}
}
