/*
 * Flat record of one feed item, mapped by xUtils to table t_tweet so that a note can be stored
 * locally until it is sent. Nested content such as pictures, voice or votes is kept as JSON
 * strings so each item fits one row, while tweetType and likeUsers are kept out of the table.
 * Every accessor stores or returns its field as is, with no checks or conversion. Equality and
 * hashing use only the server id, so a stored draft and its published copy compare unequal until
 * setId gives the draft that id.
 */
package cn.com.belterix.tweet.entity;

import cn.com.belterix.clover.entity.LikeUser;
import cn.com.belterix.clover.entity.TweetType;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A class feed item (note, notice, shared item ...) as the server sends it, with its pictures,
 * voice, attachments, vote and referred items as JSON strings. A note waiting to be published is
 * kept as a row until it is sent; rowId keys the row, since id is the server's and comes only
 * after publishing.
 */
@Table(name = "t_tweet")
public class Tweet implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Key of the local row; this class has no accessor for it.
	 */
	@Id
	private long rowId;
	/**
	 * Null until the server assigns it; equals and hashCode depend on it alone.
	 */
	private String id;
	private String uid;
	private String owenerName;
	private String role;
	/** the publisher's relation to the pupil, e.g. for a parent */
	protected String relation;
	/** the kind of item, a TweetType value */
	private String type;
	private String title;
	private String words;
	private Date createDate;
	private String module;
	private String moduleId;
	private String courseId;
	private String noticeId;
	private String className;
	private String classesName;
	private String visual;
	private String none;
	/**
	 * Counts default to 0 when never set.
	 */
	private int praiseCount;
	private int commentsCount;
	private int voicePlayCount;
	private int totalCount;
	private int readCount;
	/**
	 * readStatus, receipt and receiptStatus are plain ints whose values this class does not check.
	 */
	private int readStatus;
	private int notReadCount;
	private int receipt;
	private int receiptStatus;
	private int receiptCount;
	private int notReceiptCount;
	/** above 1 for an emotion (mood) note */
	private int emotionId;
	/**
	 * Flags default to false when never set.
	 */
	private boolean love;
	private boolean more;
	private boolean hasSent;
	/**
	 * Each JSON field holds the encoded text as received; nothing in this class parses it.
	 */
	private String photoJson;
	private String picturesJson;
	private String pictureThumbsJson;
	private String pictureOriginJson;
	private String voiceJson;
	private String metalJson;
	private String attachmentsJson;
	private String activityJson;
	private String referTweetJson;
	private String replyTweetJson;
	private String voteJson;
	/** null means ESSAY (see TweetItem) */
	@Transient
	private TweetType tweetType;
	/**
	 * The xUtils Transient annotation keeps this field and tweetType out of the table, but neither
	 * is Java-transient, so serializing a Tweet also writes them; a non-null likeUsers must then
	 * hold serializable objects.
	 */
	@Transient
	private List<LikeUser> likeUsers;
	/** upload state: 1 sent, 2 failed */
	private int status;

	/**
	 * Items are equal when they have the same server id; items not yet published (no id) equal
	 * only themselves.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// For example, two unsent drafts with the same words are not equal, because neither has an
		// id.
		if (!(obj instanceof Tweet) || id == null) {
			return false;
		}
		return id.equals(((Tweet) obj).id);
	}

	@Override
	public int hashCode() {
		// 0 for every unpublished item, which is allowed since such items only equal themselves.
		return id == null ? 0 : id.hashCode();
	}

	public String getId() {
		return id;
	}

	/**
	 * Changing id changes hashCode, so take the item out of any hash set, or any map where it is a
	 * key, before setting id, and put it back after.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getOwenerName() {
		return owenerName;
	}

	public void setOwenerName(String owenerName) {
		this.owenerName = owenerName;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}

	/**
	 * Returns the stored Date itself, so changing the returned object changes this item.
	 */
	public Date getCreateDate() {
		return createDate;
	}

	/**
	 * Keeps the given Date, not a copy.
	 */
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassesName() {
		return classesName;
	}

	public void setClassesName(String classesName) {
		this.classesName = classesName;
	}

	public String getVisual() {
		return visual;
	}

	public void setVisual(String visual) {
		this.visual = visual;
	}

	public String getNone() {
		return none;
	}

	public void setNone(String none) {
		this.none = none;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	public int getVoicePlayCount() {
		return voicePlayCount;
	}

	public void setVoicePlayCount(int voicePlayCount) {
		this.voicePlayCount = voicePlayCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

	public int getNotReadCount() {
		return notReadCount;
	}

	public void setNotReadCount(int notReadCount) {
		this.notReadCount = notReadCount;
	}

	public int getReceipt() {
		return receipt;
	}

	public void setReceipt(int receipt) {
		this.receipt = receipt;
	}

	public int getReceiptStatus() {
		return receiptStatus;
	}

	public void setReceiptStatus(int receiptStatus) {
		this.receiptStatus = receiptStatus;
	}

	public int getReceiptCount() {
		return receiptCount;
	}

	public void setReceiptCount(int receiptCount) {
		this.receiptCount = receiptCount;
	}

	public int getNotReceiptCount() {
		return notReceiptCount;
	}

	public void setNotReceiptCount(int notReceiptCount) {
		this.notReceiptCount = notReceiptCount;
	}

	public int getEmotionId() {
		return emotionId;
	}

	public void setEmotionId(int emotionId) {
		this.emotionId = emotionId;
	}

	/**
	 * False until set; nothing here links it to praiseCount.
	 */
	public boolean isLove() {
		return love;
	}

	public void setLove(boolean love) {
		this.love = love;
	}

	public boolean isMore() {
		return more;
	}

	public void setMore(boolean more) {
		this.more = more;
	}

	public boolean isHasSent() {
		return hasSent;
	}

	public void setHasSent(boolean hasSent) {
		this.hasSent = hasSent;
	}

	/**
	 * The JSON getters return the text unchanged, or null when it was never set.
	 */
	public String getPhotoJson() {
		return photoJson;
	}

	public void setPhotoJson(String photoJson) {
		this.photoJson = photoJson;
	}

	public String getPicturesJson() {
		return picturesJson;
	}

	public void setPicturesJson(String picturesJson) {
		this.picturesJson = picturesJson;
	}

	public String getPictureThumbsJson() {
		return pictureThumbsJson;
	}

	public void setPictureThumbsJson(String pictureThumbsJson) {
		this.pictureThumbsJson = pictureThumbsJson;
	}

	public String getPictureOriginJson() {
		return pictureOriginJson;
	}

	public void setPictureOriginJson(String pictureOriginJson) {
		this.pictureOriginJson = pictureOriginJson;
	}

	public String getVoiceJson() {
		return voiceJson;
	}

	public void setVoiceJson(String voiceJson) {
		this.voiceJson = voiceJson;
	}

	public String getMetalJson() {
		return metalJson;
	}

	public void setMetalJson(String metalJson) {
		this.metalJson = metalJson;
	}

	public String getAttachmentsJson() {
		return attachmentsJson;
	}

	public void setAttachmentsJson(String attachmentsJson) {
		this.attachmentsJson = attachmentsJson;
	}

	public String getActivityJson() {
		return activityJson;
	}

	public void setActivityJson(String activityJson) {
		this.activityJson = activityJson;
	}

	public String getReferTweetJson() {
		return referTweetJson;
	}

	public void setReferTweetJson(String referTweetJson) {
		this.referTweetJson = referTweetJson;
	}

	public String getReplyTweetJson() {
		return replyTweetJson;
	}

	public void setReplyTweetJson(String replyTweetJson) {
		this.replyTweetJson = replyTweetJson;
	}

	public String getVoteJson() {
		return voteJson;
	}

	public void setVoteJson(String voteJson) {
		this.voteJson = voteJson;
	}

	public TweetType getTweetType() {
		return tweetType;
	}

	public void setTweetType(TweetType tweetType) {
		this.tweetType = tweetType;
	}

	/**
	 * Returns the held list itself, or null when it was never set.
	 */
	public List<LikeUser> getLikeUsers() {
		return likeUsers;
	}

	public void setLikeUsers(List<LikeUser> likeUsers) {
		this.likeUsers = likeUsers;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Any int is accepted; nothing here checks for the values 1 and 2.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
}
