/*
 * Holds the extras of one comment: the tweet it belongs to, the comment's own id, its text and a
 * name, all as strings.
 */
package cn.com.belterix.clover.entity;

/**
 * Extras of a new-comment message.
 */
public class CommentExtra {

	private String tweetId;
	private String id;
	private String content;
	private String name;

	public String getTweetId() {
		return tweetId;
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getName() {
		return name;
	}
}
