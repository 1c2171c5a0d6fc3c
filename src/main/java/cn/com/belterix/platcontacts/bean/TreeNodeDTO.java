/*
 * Serializable tree of contact groups and people that also carries picker state. Each node may
 * point weakly at the TreeNode that draws it. Counts are computed by walking the children on every
 * call rather than stored, so they stay right after ticks change.
 */
package cn.com.belterix.platcontacts.bean;

import cn.com.belterix.clover.model.TreeNode;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of a school's or the district's contact tree: a group, or with leaf a person. A picked
 * person keeps the school it was picked in. Nodes are equal when their ids are.
 */
public class TreeNodeDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String text;
	private boolean leaf;
	/**
	 * Null for a node with no children; the counters treat that as zero people.
	 */
	private List<TreeNodeDTO> children;
	private String schoolId;
	private String schoolName;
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

	public boolean isLeaf() {
		return leaf;
	}

	public List<TreeNodeDTO> getChildren() {
		return children;
	}

	public void setChildren(List<TreeNodeDTO> children) {
		this.children = children;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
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
		// Each call replaces the reference, so a node drawn again by a new TreeNode points at the
		// newest one.
		nodeRef = new WeakReference<TreeNode>(node);
	}

	/**
	 * The people under this node at any depth, each counted once even when listed in several
	 * groups.
	 */
	public int getChildCount() {
		return countPeople(this, new ArrayList<String>(), false);
	}

	/**
	 * The ticked people under this node, counted as getChildCount counts them.
	 */
	public int forceRefreshCheckCount() {
		return countPeople(this, new ArrayList<String>(), true);
	}

	/**
	 * Only leaves are counted, and the node's own leaf flag is ignored. seen is shared across the
	 * whole walk, so groups A{p1,p2} and B{p1,p3} give 3. With checkedOnly, an unticked copy is
	 * not recorded, so p1 ticked only under B still counts once.
	 */
	private static int countPeople(TreeNodeDTO node, List<String> seen, boolean checkedOnly) {
		int count = 0;
		if (node.children != null) {
			for (TreeNodeDTO child : node.children) {
				if (child.leaf) {
					if ((!checkedOnly || child.checked) && !seen.contains(child.id)) {
						seen.add(child.id);
						count++;
					}
				} else {
					count += countPeople(child, seen, checkedOnly);
				}
			}
		}
		return count;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// A null id never equals another object, which matches the 0 from hashCode.
		if (!(o instanceof TreeNodeDTO) || id == null) {
			return false;
		}
		return id.equals(((TreeNodeDTO) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
