/*
 * Holds one node of a contact tree whose nodes are groups or schools and users. Each node keeps
 * its children, UI selection state and a weak link to the view node that shows it. The two
 * counting methods walk the subtree and count distinct user-type ids, so a user listed under
 * several groups counts once. They do not descend below nodes flagged leaf. Equality and hashing
 * use the id alone.
 */
package cn.com.belterix.mail.bean;

import cn.com.belterix.clover.model.TreeNode;

import com.lidroid.xutils.db.annotation.Transient;
import com.utils.CollectionUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TeacherTreeNodeDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String NODE_TYPE_SCHOOL = "1";
	/**
	 * Type codes compared with the type field; the counting methods match only the user code.
	 */
	public static final String NODE_TYPE_USER = "0";
	
	private String id;
	private String type;
	private String text;
	/**
	 * Must not be null on a node that is not a leaf: the descent loops in both counting methods
	 * iterate it without a null check.
	 */
	private List<TeacherTreeNodeDTO> children =  new ArrayList<>(); 
	private String fatherId;
	private String username;
	private int orderNum = -1;
	private boolean leaf = false;

	private String userId;
	//临时字段，标记是是否选中，和此对象关联的树节点是否选中
	private boolean checked = false;
	//临时字段，此节点存在的已选中数
	private int checkNum = 0;
	
	/**
	 * Written only by forceRefreshCheckCount; nothing updates it when a node's checked flag
	 * changes.
	 */
	private int checkCount;
	
	/**
	 * Reset and recomputed on every getChildCount call.
	 */
	private int childCount;
	
	/**
	 * 总成员数
	 */
	private int totalsize = 0;
	
	//扩展 用于查找联系人，区分是加入收件人还是抄送人   0表示收件人  1表示抄送人
	private int searchAddFlag = -1;
	
	private String name;
	private String userSign;
	/**
	 * Kept out of serialization and the database; the weak reference means this node does not keep
	 * the view node alive.
	 */
	@Transient
	private transient WeakReference<TreeNode> nodeRef;
	
	
	/**
	 * Example: a group whose children are user A, user A again, and subgroup S, where S holds user
	 * B and user A. The first loop counts A once, then the descent into S adds B and skips A,
	 * giving 2.
	 */
	public int getChildCount() {
		childCount=0;
		List<String> uids=new ArrayList<>();
		getChildCount(uids,this);
		return childCount;
	}
	
	
	private int getChildCount(List<String> uids,TeacherTreeNodeDTO group){
		if(!CollectionUtils.isEmpty(group.getChildren())){
			for(TeacherTreeNodeDTO user:group.getChildren()){
				// The shared uids list is what removes duplicates across the whole subtree, not
				// just among siblings.
				if(NODE_TYPE_USER.equals(user.getType()) &&!uids.contains(user.getId())){
					childCount++;
					uids.add(user.getId());
				}
			}
		}
		// A leaf's direct children were already counted above; only deeper levels are skipped.
		if(group.isLeaf())
			return childCount;
		
		for(TeacherTreeNodeDTO child:group.getChildren()){
			getChildCount(uids, child);
		}
		
		return childCount;
	}
	
	/**
	 * Same walk as getChildCount, but only checked user nodes count. Call it after selection
	 * changes to refresh checkCount.
	 */
	public int forceRefreshCheckCount() {
		checkCount=0;
		List<String> uids=new ArrayList<>();
		getCheckCount(uids,this);
		return checkCount;
	}
	
	private int getCheckCount(List<String> uids,TeacherTreeNodeDTO group){
		if(!CollectionUtils.isEmpty(group.getChildren())){
			for(TeacherTreeNodeDTO user:group.getChildren()){
				if(user.isChecked() && NODE_TYPE_USER.equals(user.getType()) &&!uids.contains(user.getId())){
					checkCount++;
					uids.add(user.getId());
				}
			}
		}
		if(group.isLeaf())
			return checkCount;
		
		for(TeacherTreeNodeDTO child:group.getChildren()){
			getCheckCount(uids, child);
		}
		
		return checkCount;
	}
	
	public TreeNode getTreeNode() {
		// Throws if setNodeRef was never called, and returns null once the view node has been
		// collected.
		return nodeRef.get();
	}
	
	public void setNodeRef(TreeNode node) {
		nodeRef = new WeakReference<>(node);
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	
	public String getUserSign() {
		return userSign;
	}
	public void setUserSign(String userSign) {
		this.userSign = userSign;
	}
	
	
	public int getSearchAddFlag() {
		return searchAddFlag;
	}
	public void setSearchAddFlag(int searchAddFlag) {
		this.searchAddFlag = searchAddFlag;
	}
	@Override
	public String toString() {
		return "TeacherTreeNodeDTO [id=" + id + ", text=" + text
				+ ", username=" + username + ", userId=" + userId + "]";
	}
	public int getCheckNum() {
		return checkNum;
	}
	public void setCheckNum(int checkNum) {
		this.checkNum = checkNum;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getId() {
		return id;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getFatherId() {
		return fatherId;
	}
	public void setFatherId(String fatherId) {
		this.fatherId = fatherId;
	}
	public List<TeacherTreeNodeDTO> getChildren() {
		return children;
	}
	public void setChildren(List<TeacherTreeNodeDTO> children) {
		this.children = children;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public int getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}
	public boolean isLeaf() {
		return leaf;
	}
	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		boolean flag = false;
		if (obj instanceof TeacherTreeNodeDTO) {
			TeacherTreeNodeDTO u = (TeacherTreeNodeDTO) obj;
			
			// Compares ids only, so this node's id must be non-null; hashCode below has the same
			// requirement.
			if (id.equals(u.id)) {
				flag = true;
			}
		}
		
		return flag;
	}
	
	@Override
	public int hashCode() {
		return id.hashCode();
	}
	
}
