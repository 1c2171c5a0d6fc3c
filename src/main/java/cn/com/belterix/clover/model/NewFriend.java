/*
 * Getters only, and every field is a string. Nothing in this class changes a field once it is
 * filled.
 */
package cn.com.belterix.clover.model;

/**
 * A friend request sent to the host: the request id, the applicant and the note.
 */
public class NewFriend {

	private String id;
	private String uid;
	private String name;
	private String script;

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getScript() {
		return script;
	}
}
