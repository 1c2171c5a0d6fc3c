package cn.com.belterix.clover.model;

/**
 * A request to join one of the host's groups.
 */
public class NewApply {

	private String id;
	private long forumId;
	private String uid;
	private String name;
}
