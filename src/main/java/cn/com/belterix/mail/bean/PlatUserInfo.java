package cn.com.belterix.mail.bean;

import java.io.Serializable;

/**
 * The platform user the mail box belongs to: the school.
 */
public class PlatUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String schoolId;

	public String getSchoolId() {
		return schoolId;
	}
}
