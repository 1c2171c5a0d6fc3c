package cn.com.belterix.mail.bean;

import cn.com.belterix.clover.model.TreeNode;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of the district's receiver tree: a level, a school, a department or, with type
 * "member", a person. The school's id is in the attributes.
 */
public class LevelWithSchool implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String TYPE_MEMBER = "member";

	private String id;
	private String text;
	private String type;
	private List<LevelWithSchool> children;
	private Attributes attributes;
	/** ticked in the picker */
	private boolean checked;
	/** the node that shows this item; held weakly and not serialized */
	private transient WeakReference<TreeNode> nodeRef;

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getType() {
		return type;
	}

	public List<LevelWithSchool> getChildren() {
		return children;
	}

	public boolean isLeaf() {
		return children == null || children.isEmpty();
	}

	public Attributes getAttributes() {
		return attributes;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Null when no node was set or the node is gone.
	 */
	public TreeNode getTreeNode() {
		return nodeRef == null ? null : nodeRef.get();
	}

	public void setNodeRef(TreeNode node) {
		nodeRef = new WeakReference<TreeNode>(node);
	}

	/**
	 * The members under this node at any depth, each person counted once even when listed in
	 * several departments.
	 */
	public int getChildCount() {
		return countMembers(this, new ArrayList<String>(), false);
	}

	/**
	 * The ticked members under this node, counted as getChildCount counts them.
	 */
	public int forceRefreshCheckCount() {
		return countMembers(this, new ArrayList<String>(), true);
	}

	private static int countMembers(LevelWithSchool node, List<String> seen, boolean checkedOnly) {
		int count = 0;
		if (node.children != null) {
			for (LevelWithSchool child : node.children) {
				if (TYPE_MEMBER.equals(child.type)) {
					if ((!checkedOnly || child.checked) && !seen.contains(child.id)) {
						seen.add(child.id);
						count++;
					}
				} else {
					count += countMembers(child, seen, checkedOnly);
				}
			}
		}
		return count;
	}

	public static class Attributes implements Serializable {

		private static final long serialVersionUID = 1L;

		private String schoolid;

		public String getSchoolid() {
			return schoolid;
		}
	}
}
