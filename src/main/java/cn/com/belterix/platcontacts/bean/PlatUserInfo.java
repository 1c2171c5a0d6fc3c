/*
 * Read-only holder of the user's school id and name; with no setters or constructor, this class
 * never assigns them itself.
 */
package cn.com.belterix.platcontacts.bean;

import java.io.Serializable;

/**
 * The platform user: the school it belongs to.
 */
public class PlatUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String schoolId;
	private String schoolName;

	public String getSchoolId() {
		return schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}
}
