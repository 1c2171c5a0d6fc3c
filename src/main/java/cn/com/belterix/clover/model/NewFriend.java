package cn.com.belterix.clover.model;

/**
 * A friend request sent to the host.
 */
public class NewFriend {

	private String id;
	private String uid;
	private String name;
	private String script;
}
