/*
 * A read-only comment on a micro-lesson. dateline counts seconds, so Java APIs that take
 * milliseconds need it multiplied by 1000; for example, 60 becomes 60000.
 */
package cn.com.belterix.clover.manager.dto;

/**
 * A comment on a micro-lesson. author is the name replied to, null for a plain comment.
 */
public class WeiKeCommentDTO {

	private String id;
	private String uid;
	private String name;
	private String author;
	private String message;
	/** seconds */
	private long dateline;

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getAuthor() {
		return author;
	}

	public String getMessage() {
		return message;
	}

	public long getDateline() {
		return dateline;
	}
}
