/*
 * Serializable holder of the single id that a scanned code carries.
 */
package cn.com.belterix.clover.model;

import java.io.Serializable;

/**
 * The content of a class or group QR code.
 */
public class GroupQRModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	public String getId() {
		return id;
	}
}
