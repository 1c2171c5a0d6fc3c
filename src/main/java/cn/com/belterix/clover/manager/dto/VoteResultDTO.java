/*
 * A read-only vote reply. Check getSuccess first: on success, vote holds the updated counts;
 * otherwise message holds the reason.
 */
package cn.com.belterix.clover.manager.dto;

import cn.com.belterix.tweet.model.Vote;

/**
 * The reply to a vote: the vote with its new counts, or the reason it failed.
 */
public class VoteResultDTO {

	private boolean success;
	private String message;
	private Vote vote;

	public boolean getSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public Vote getVote() {
		return vote;
	}
}
