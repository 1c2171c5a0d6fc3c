/*
 * Holds a comment's ids, text, time and names as plain fields with unchecked getters and setters;
 * tweetId and module tie it to its feed item.
 */
package cn.com.belterix.tweet.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * A comment on a feed item, or a reply to another comment (parentId, with the name and uid
 * replied to).
 */
public class TweetComment implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Server id of the comment; the class defines no equals, so two copies with the same id are
	 * still different objects to collections.
	 */
	private String id;
	private String tweetId;
	private String module;
	private String content;
	private Date createDate;
	/**
	 * Set through setPhotoId; this class offers no getter for it.
	 */
	private String photoId;
	private String publisherName;
	/**
	 * Together with replyName and replyUid, this describes the comment replied to; each is set on
	 * its own, so keeping them consistent is up to the caller.
	 */
	private String parentId;
	private String replyName;
	private String replyUid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTweetId() {
		return tweetId;
	}

	public void setTweetId(String tweetId) {
		this.tweetId = tweetId;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns the same Date object that was stored, not a copy.
	 */
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getPublisherName() {
		return publisherName;
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getReplyName() {
		return replyName;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

	public String getReplyUid() {
		return replyUid;
	}

	public void setReplyUid(String replyUid) {
		this.replyUid = replyUid;
	}
}
