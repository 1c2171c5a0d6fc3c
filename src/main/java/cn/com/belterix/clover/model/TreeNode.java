/*
 * A tree of nodes. Each node holds its value, an ordered list of children and a link to its
 * parent. Children are numbered as they are added, so the path of sibling ids from the root names
 * a node. Selection and expansion are plain flags. A node's view holder is linked back to the
 * node, builds the node's row and a hidden child container once, and is asked to toggle, switch
 * selection mode or refresh a title.
 */
package cn.com.belterix.clover.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree that widget.AndroidTreeView shows: a value (a group or a person), its
 * children, whether it is selected and expanded, and the view holder that draws it.
 */
public class TreeNode {

	/**
	 * Position among siblings, set by the parent's addChild. It stays 0 for the root and for a
	 * node that was never added.
	 */
	private int id;
	/**
	 * Counter of the ids handed to this node's children. It only grows, so siblings added here
	 * never share an id.
	 */
	private int lastId;
	private TreeNode parent;
	private final List<TreeNode> children = new ArrayList<TreeNode>();
	/**
	 * Fixed at construction; null for the root.
	 */
	private final Object value;
	private boolean selected;
	private boolean expanded;
	private BaseNodeViewHolder viewHolder;
	private TreeNodeClickListener clickListener;

	/**
	 * The invisible top of a tree.
	 */
	public static TreeNode root() {
		// A null value marks the root, which has no parent and whose path is "".
		return new TreeNode(null);
	}

	public TreeNode(Object value) {
		this.value = value;
	}

	/**
	 * Adds the child at the end; each child gets the next id among its siblings, starting at 1.
	 */
	public TreeNode addChild(TreeNode child) {
		child.parent = this;
		child.id = ++lastId;
		children.add(child);
		// Returns the parent, not the child, so calls chain to add siblings.
		// root.addChild(a).addChild(b) gives a the id 1 and b the id 2.
		return this;
	}

	public List<TreeNode> getChildren() {
		// Returns the live list, so a node added through it gets no parent link and no id.
		return children;
	}

	public TreeNode getParent() {
		return parent;
	}

	public Object getValue() {
		return value;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	public int getId() {
		return id;
	}

	/**
	 * The sibling ids from the root down to this node, joined by ":", e.g. "2:1"; the root's is "".
	 */
	public String getPath() {
		StringBuilder path = new StringBuilder();
		// Walks up to the node that has no parent. The node itself is written first, without a
		// colon, and each ancestor is put in front with a trailing colon. For child 1 of the
		// root's child 2, the path is "1", then "2:1".
		for (TreeNode node = this; node.parent != null; node = node.parent) {
			path.insert(0, path.length() == 0 ? String.valueOf(node.id) : node.id + ":");
		}
		return path.toString();
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public TreeNode setExpanded(boolean expanded) {
		this.expanded = expanded;
		return this;
	}

	public BaseNodeViewHolder getViewHolder() {
		return viewHolder;
	}

	public TreeNode setViewHolder(BaseNodeViewHolder viewHolder) {
		this.viewHolder = viewHolder;
		if (viewHolder != null) {
			// Links the holder back to this node, which getView needs in order to read the value.
			viewHolder.mNode = this;
		}
		return this;
	}

	public TreeNodeClickListener getClickListener() {
		return clickListener;
	}

	public TreeNode setClickListener(TreeNodeClickListener listener) {
		this.clickListener = listener;
		return this;
	}

	public interface TreeNodeClickListener {
		void onClick(TreeNode node, Object value);
	}

	/**
	 * Draws one node. getView() builds, once, the node's row followed by a container for the
	 * children's views; the tree view fills that container when it expands the node.
	 */
	public static abstract class BaseNodeViewHolder<E> {

		protected Context context;
		protected TreeNode mNode;
		private View mView;
		private ViewGroup nodeItems;
		private int containerStyle;

		public BaseNodeViewHolder(Context context) {
			this.context = context;
		}

		/**
		 * The row for the node's value.
		 */
		public abstract View createNodeView(TreeNode node, E value);

		@SuppressWarnings("unchecked")
		public View getView() {
			// The built view is cached. Later calls to getView return it unchanged, and later
			// calls to setContainerStyle do not restyle it.
			if (mView != null) {
				return mView;
			}
			LinearLayout wrapper = new LinearLayout(context);
			wrapper.setOrientation(LinearLayout.VERTICAL);
			// The cast to E is unchecked, so a value of another type fails only where
			// createNodeView uses it as E.
			wrapper.addView(createNodeView(mNode, (E) mNode.getValue()));
			// containerStyle becomes the style resource of the child container, so it has to be
			// set before the first call to getView.
			LinearLayout items = new LinearLayout(context, null, 0, containerStyle);
			items.setOrientation(LinearLayout.VERTICAL);
			// Hidden until the tree expands the node.
			items.setVisibility(View.GONE);
			wrapper.addView(items, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// nodeItems and mView are assigned together. getNodeItemsView becomes non-null at the
			// moment isInitialized becomes true.
			nodeItems = items;
			mView = wrapper;
			return mView;
		}

		/**
		 * The container of the children's views; null until getView() has run.
		 */
		public ViewGroup getNodeItemsView() {
			return nodeItems;
		}

		public boolean isInitialized() {
			return mView != null;
		}

		public void setContainerStyle(int style) {
			containerStyle = style;
		}

		public int getContainerStyle() {
			return containerStyle;
		}

		/**
		 * Shows the node as expanded or collapsed (a group) or checked or not (a person); returns
		 * false when there is nothing to show it on.
		 */
		public boolean toggle(boolean active) {
			// The base holder has nothing to update, so it reports false. Holders that draw a
			// toggle override this method.
			return false;
		}

		/**
		 * Shows or hides the check box as the tree enters or leaves selection mode.
		 */
		public void toggleSelectionMode(boolean editModeEnabled) {
		}

		/**
		 * Refreshes a group's title after a change of the selection under it.
		 */
		public void updateTitle(boolean isChecked) {
		}
	}
}
