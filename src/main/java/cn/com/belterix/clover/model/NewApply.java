/*
 * Getters only. forumId is numeric, while the request id and the applicant id are strings.
 */
package cn.com.belterix.clover.model;

/**
 * A request to join one of the host's groups: the request id, the group and the applicant.
 */
public class NewApply {

	private String id;
	private long forumId;
	private String uid;
	private String name;

	public String getId() {
		return id;
	}

	public long getForumId() {
		return forumId;
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}
}
