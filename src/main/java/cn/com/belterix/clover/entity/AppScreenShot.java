/*
 * Holds one screenshot path; it is Serializable, so a ClassApp holding a list of these can be
 * serialized as well.
 */
package cn.com.belterix.clover.entity;

import java.io.Serializable;

public class AppScreenShot implements Serializable {
	private static final long serialVersionUID = 1L;
	private String path;

	public String getPath() {
		return path;
	}
}
