/*
 * Holds the two text fields of the reply, sbmc and sbzt, read through getters only.
 */
package cn.com.belterix.clover.entity;

/**
 * Asset query reply for a device code (no "name" key): the device and its status.
 */
public class CaptureEquip {
	private String sbmc;
	private String sbzt;

	public String getSbmc() {
		return sbmc;
	}

	public String getSbzt() {
		return sbzt;
	}
}
