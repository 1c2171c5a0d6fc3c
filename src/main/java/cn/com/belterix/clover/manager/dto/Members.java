/*
 * A serializable, read-only row for a group member. Unlike MembersDTO, it carries the member's
 * role as well as the uid and display name.
 */
package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;

/**
 * A member of a group chat.
 */
public class Members implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String name;
	private String role;

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getRole() {
		return role;
	}
}
