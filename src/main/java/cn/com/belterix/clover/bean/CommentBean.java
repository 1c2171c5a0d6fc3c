/*
 * Comment fields, mostly read-only. Only commentCount and comments have setters, so a screen can
 * change the reply count and reply list in place while everything else stays as received.
 */
package cn.com.belterix.clover.bean;

import com.media.FoxBitmap;

import java.io.Serializable;
import java.util.List;

/**
 * A comment on an activity with its first replies; dateline and duration (of its voice clip) in
 * seconds.
 */
public class CommentBean implements Serializable {
	/**
	 * Fixed at 1 so serialized copies stay readable while the fields change compatibly.
	 */
	private static final long serialVersionUID = 1L;
	private long id;
	private long uid;
	private String name;
	private String content;
	/**
	 * Multiply by 1000 for milliseconds before building a Date.
	 */
	private long dateline;
	private long duration;
	/**
	 * Stored separately from the comments list because that list holds only the first replies, so
	 * the two can differ.
	 */
	private int commentCount;
	private List<BriefReplyBean> comments;
	/**
	 * Serializing this object also needs every FoxBitmap in the list to be serializable; the list
	 * stays null unless filled.
	 */
	private List<FoxBitmap> attachments;

	public long getId() {
		return id;
	}

	public long getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public long getDateline() {
		return dateline;
	}

	public long getDuration() {
		return duration;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public List<BriefReplyBean> getComments() {
		return comments;
	}

	public void setComments(List<BriefReplyBean> comments) {
		this.comments = comments;
	}

	public List<FoxBitmap> getAttachments() {
		return attachments;
	}
}
