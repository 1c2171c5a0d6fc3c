/*
 * Used both as a parsed contact and as a database row. Fields without @Transient are stored. The
 * @Transient ones hold picker and view state for the session only. Contacts sort by an index
 * letter that is derived from the pinyin of the name and cached on first use. Each user also keeps
 * a weak link to the tree node that draws it.
 */
package cn.com.belterix.clover.model;

import android.text.TextUtils;

import cn.com.belterix.clover.common.sort.BaseSort;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.tools.PinYinUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * A person in a contact group (Gson), and a row of the cached contact tree: either a member or,
 * with isGroupTitle, the row that names a group (groupId) under its parent group (parentId). uid
 * is the account the row is cached for.
 */
@Table(name = "tb_contact_user")
public class User implements Serializable, BaseSort {

	private static final long serialVersionUID = 1L;

	@Id
	private long id;
	private String name;
	private long userId;
	/** teacher, student, parent, admin, system or district */
	private String role;
	private boolean isGroupTitle;
	private long groupId;
	private String gname;
	private long parentId;
	private String pgname;
	/**
	 * Cached index letter. It stays empty until getSortLetters computes it or a stored value is
	 * loaded.
	 */
	private String sortLetters;
	private String platuserid;
	private String uid;

	/** set on rows that are not people, such as a group chat; then id is the contact's id */
	@Transient
	private String type;
	@Transient
	private String attachmentType;
	@Transient
	private long fieldId;
	@Transient
	private long forumId;
	@Transient
	private String msg;
	/** ticked in a picker */
	@Transient
	private boolean checked;
	/** already present, so it cannot be picked */
	@Transient
	private boolean has;
	/** the node that shows this user; held weakly and not serialized */
	@Transient
	private transient WeakReference<TreeNode> nodeRef;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public boolean isGroupTitle() {
		return isGroupTitle;
	}

	public void setGroupTitle(boolean isGroupTitle) {
		this.isGroupTitle = isGroupTitle;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getGname() {
		return gname;
	}

	public void setGname(String gname) {
		this.gname = gname;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public String getPgname() {
		return pgname;
	}

	public void setPgname(String pgname) {
		this.pgname = pgname;
	}

	/**
	 * The index letter, A to Z or "#", taken from the name's pinyin when none was stored.
	 */
	@Override
	public String getSortLetters() {
		// Computed only when nothing is stored, and written back so later calls reuse it. A pinyin
		// of "zhang" gives "Z". An empty pinyin gives "#", and so does a first character outside A
		// to Z after upper-casing, such as "1".
		if (TextUtils.isEmpty(sortLetters)) {
			String pinyin = PinYinUtils.getPingYin(name);
			String letter = TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase();
			sortLetters = letter.matches("[A-Z]") ? letter : "#";
		}
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public void setPlatuserid(String platuserid) {
		this.platuserid = platuserid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAttachmentType() {
		return attachmentType;
	}

	public long getFieldId() {
		return fieldId;
	}

	public void setFieldId(long fieldId) {
		this.fieldId = fieldId;
	}

	public long getForumId() {
		return forumId;
	}

	public void setForumId(long forumId) {
		this.forumId = forumId;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isHas() {
		return has;
	}

	public void setHas(boolean has) {
		this.has = has;
	}

	/**
	 * Null when no node was set or the node is gone.
	 */
	public TreeNode getTreeNode() {
		return nodeRef == null ? null : nodeRef.get();
	}

	public void setNodeRef(TreeNode node) {
		// Passing null stores a reference to nothing, so getTreeNode then returns null. The weak
		// link lets the tree be collected while users are still held.
		nodeRef = new WeakReference<TreeNode>(node);
	}
}
