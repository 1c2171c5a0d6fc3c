/*
 * Read-only reply fields: id, author uid and name, replyName, content and createDate. Nothing here
 * sets them.
 */
package cn.com.belterix.clover.bean;

import java.io.Serializable;

/**
 * A reply to an activity comment; createDate in seconds.
 */
public class BriefReplyBean implements Serializable {
	/**
	 * Fixed so serialized copies stay readable while the fields change compatibly.
	 */
	private static final long serialVersionUID = 1L;
	private long id;
	private long uid;
	private String name;
	private String replyName;
	private String content;
	/**
	 * Multiply by 1000 before building a Date; for example, 60 becomes 60000 ms.
	 */
	private long createDate;

	public long getId() {
		return id;
	}

	public long getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getReplyName() {
		return replyName;
	}

	public String getContent() {
		return content;
	}

	public long getCreateDate() {
		return createDate;
	}
}
