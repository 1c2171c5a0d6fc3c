/*
 * Reply of a space feed request: a success flag, a message and a list of Feed posts. Feed has no
 * getter for id, so only content and dateline are read here.
 */
package cn.com.belterix.clover.entity;

import java.util.List;

/**
 * The feed of a user's space: one page of the user's posts, newest first.
 */
public class UserLive {

	private boolean success;
	private String message;
	private List<Feed> list;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public List<Feed> getList() {
		return list;
	}

	/** One post: its text and its time (epoch seconds). */
	public static class Feed {
		private String id;
		private String content;
		/**
		 * Seconds, not milliseconds: multiply by 1000 before building a java.util.Date.
		 */
		private long dateline;

		public String getContent() {
			return content;
		}

		public long getDateline() {
			return dateline;
		}
	}
}
