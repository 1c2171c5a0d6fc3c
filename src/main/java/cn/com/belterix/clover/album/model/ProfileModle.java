/*
 * Carries one user profile together with the outcome of the request that produced it: a success
 * flag and a message. The profile data is mostly Strings, even where it holds counts or credit
 * values. It also holds a list of honour entries and two separate error flags for the feed and
 * decoration parts. Booleans default to false and references to null until a setter fills them, so
 * readers must handle nulls.
 */
package cn.com.belterix.clover.album.model;

import java.util.List;

public class ProfileModle {

	/**
	 * The success and message fields describe the request outcome rather than the profile. A
	 * never-filled instance reads as unsuccessful with a null message.
	 */
	private boolean success;
	private String  message;
	
	private String id;
	private String name;
	private String role;
	private String status;
	/**
	 * Essay and view counts are Strings; numeric use needs parsing and a null check.
	 */
	private String essayCount;
	private String viewCount;
	private String classNames;
	/**
	 * The getter returns the stored list itself, so changes made through it alter this model. It
	 * is null until set.
	 */
	private List<ProfileHonourModle> decoration;
	private String feed;
	/**
	 * Both error flags are independent of success and default to false. Their getters use the get
	 * prefix, unlike isSuccess and isRelativeStatus.
	 */
	private boolean feedError;
	private boolean decorationError;
	private String friendStatus;
	/**
	 * Credit values are kept as Strings, like the counts.
	 */
	private String creditGet;
	private String creditLevel;
	private String creditLast;
	private String schoolName;
	//是否解除过亲子关系
	private boolean relativeStatus;
	private String mobile;
	//用户学校空间
	private String schoolUserId;
	public String getSchoolName() {
		return schoolName;
	}
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getRole() {
		return role;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getEssayCount() {
		return essayCount;
	}
	public void setEssayCount(String essayCount) {
		this.essayCount = essayCount;
	}
	public String getViewCount() {
		return viewCount;
	}
	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}
	public String getClassNames() {
		return classNames;
	}
	public void setClassNames(String classNames) {
		this.classNames = classNames;
	}
	public List<ProfileHonourModle> getDecoration() {
		return decoration;
	}
	public void setDecoration(List<ProfileHonourModle> decoration) {
		this.decoration = decoration;
	}
	public String getFeed() {
		return feed;
	}
	public void setFeed(String feed) {
		this.feed = feed;
	}
	
	public boolean getFeedError() {
        return feedError;
    }
    public void setFeedError(boolean feedError) {
        this.feedError = feedError;
    }
	public boolean getDecorationError() {
        return decorationError;
    }
    public void setDecorationError(boolean decorationError) {
        this.decorationError = decorationError;
    }
	public String getFriendStatus() {
		return friendStatus;
	}
	public void setFriendStatus(String friendStatus) {
		this.friendStatus = friendStatus;
	}
	public String getCreditGet() {
		return creditGet;
	}
	public void setCreditGet(String creditGet) {
		this.creditGet = creditGet;
	}
	public String getCreditLevel() {
		return creditLevel;
	}
	public void setCreditLevel(String creditLevel) {
		this.creditLevel = creditLevel;
	}
	public String getCreditLast() {
		return creditLast;
	}
	public void setCreditLast(String creditLast) {
		this.creditLast = creditLast;
	}
	public void setRelativeStatus(boolean relativeStatus) {
		this.relativeStatus = relativeStatus;
	}
	public boolean isRelativeStatus(){
		return relativeStatus;
	}
    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public String getSchoolUserId() {
        return schoolUserId;
    }
    public void setSchoolUserId(String schoolUserId) {
        this.schoolUserId = schoolUserId;
    }
	
	
}
