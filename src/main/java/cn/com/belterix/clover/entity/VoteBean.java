/*
 * Reply of a vote request: a success flag, a message and the Vote object, all read-only here.
 */
package cn.com.belterix.clover.entity;

import cn.com.belterix.tweet.model.Vote;

/**
 * Current results of a vote.
 */
public class VoteBean {

	private boolean success;
	private String message;
	private Vote vote;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public Vote getVote() {
		return vote;
	}
}
