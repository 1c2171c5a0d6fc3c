/*
 * Holds the five text fields of one asset entry, each read through its own getter; nothing is
 * parsed or converted here.
 */
package cn.com.belterix.clover.entity;

/**
 * Asset query reply for an asset (name "zc"): its number (lsh), name, model, place and keeper.
 */
public class CaptureResultZc {
	private String lsh;
	private String zcmc;
	private String ggxh;
	private String cfdd;
	private String syr;

	public String getLsh() {
		return lsh;
	}

	public String getZcmc() {
		return zcmc;
	}

	public String getGgxh() {
		return ggxh;
	}

	public String getCfdd() {
		return cfdd;
	}

	public String getSyr() {
		return syr;
	}
}
