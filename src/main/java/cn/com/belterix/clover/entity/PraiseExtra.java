/*
 * Read-only extras of a like message: the tweet id, plus the same uid, name and role that
 * LikeUser's constructor takes.
 */
package cn.com.belterix.clover.entity;

/**
 * Extras of a new-like message.
 */
public class PraiseExtra {

	private String tweetId;
	private String uid;
	private String name;
	private String role;

	public String getTweetId() {
		return tweetId;
	}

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
