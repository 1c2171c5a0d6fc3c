/*
 * Models a single announcement reply that can nest further replies through childlist, forming a
 * tree of the same type. It carries content, author, parent link, a support count and whether
 * support is already given. It is Serializable, so it can be passed around whole.
 */
package cn.com.belterix.clover.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 公告回复实体类
 */
public class AnnouncementCommentMessage implements Serializable {

	private String content;
	private String parentId;
	private String id;
	private String userId;
	private String username;
	private String scrq;
	private int supportNum;
	/**
	 * Defaults to false, since the constructor never sets it.
	 */
	private boolean supportCheck;// true已支持
	
	
	
	public List<AnnouncementCommentMessage> getChildlist() {
		return childlist;
	}

	public void setChildlist(List<AnnouncementCommentMessage> childlist) {
		this.childlist = childlist;
	}

	/**
	 * Fixed version id; changing it stops earlier serialized forms of this class from being read
	 * back.
	 */
	private static final long serialVersionUID = 1518109980074518477L;
	/**
	 * Child replies of this message; each child may hold its own childlist, so the structure can
	 * be any depth.
	 */
	private List<AnnouncementCommentMessage> childlist;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getScrq() {
		return scrq;
	}

	public void setScrq(String scrq) {
		this.scrq = scrq;
	}

	public int getSupportNum() {
		return supportNum;
	}

	public void setSupportNum(int supportNum) {
		this.supportNum = supportNum;
	}
	
	/**
	 * Only constructor, so every instance must be built with all these values; supportCheck is
	 * left false and isFleaf is forced to true.
	 */
	public AnnouncementCommentMessage(String id, String content,
			String parentId, String userId, String username, int supportNum,
			List<AnnouncementCommentMessage> childlist, String scrq) {
		super();
		this.id = id;
		this.content = content;
		this.parentId = parentId;
		this.userId = userId;
		this.username = username;
		this.supportNum = supportNum;
		this.childlist = childlist;
		this.scrq = scrq;
		// Set to true regardless of whether childlist is empty, so callers must clear it via
		// setFleaf when it should be false.
		this.isFleaf = true;
	}

	public boolean isSupportCheck() {
		return supportCheck;
	}

	public void setSupportCheck(boolean supportCheck) {
		this.supportCheck = supportCheck;
	}

	public boolean isFleaf() {
		return isFleaf;
	}

	public void setFleaf(boolean isFleaf) {
		this.isFleaf = isFleaf;
	}
	private boolean isFleaf;
	

}
