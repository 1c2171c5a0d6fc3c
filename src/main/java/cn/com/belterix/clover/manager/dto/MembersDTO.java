/*
 * A serializable pair of uid and display name for one member of a group info reply. Its fields are
 * only read.
 */
package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;

/**
 * A member in a group's info reply.
 */
public class MembersDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String name;

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}
}
