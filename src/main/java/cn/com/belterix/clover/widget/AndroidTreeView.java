/*
 * Each node's BaseNodeViewHolder owns its row view and the box that holds its children. The
 * tree-wide defaults (container style, animation, selection mode) are pushed into each holder only
 * as its row is built, so set them before getView. Open and closed state lives on the nodes, so
 * expandNode and collapseNode update both the node flag and the holder. restoreState walks id
 * paths down from the root and expands each node along the way.
 */
package cn.com.belterix.clover.widget;

import android.animation.LayoutTransition;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import cn.com.belterix.clover.model.TreeNode;

/**
 * Shows a TreeNode tree as a scrolling list of rows, each drawn by its node's view holder. The
 * root's children show at first; tapping a group opens or closes its children (built on first
 * opening), and tapping any row goes to the node's own click listener or else the default one.
 * Selection lives on the nodes: getSelectedValues collects the values of all selected nodes,
 * shown or not.
 */
public class AndroidTreeView {

	private Context context;
	private TreeNode root;
	private boolean useAnimation;
	private int containerStyle;
	/**
	 * Given to each holder when its row is built, and to holders already built through
	 * setSelectionModeEnabled.
	 */
	private boolean selectionModeEnabled;
	private TreeNode.TreeNodeClickListener nodeClickListener;

	public AndroidTreeView(Context context, TreeNode root) {
		this.context = context;
		this.root = root;
	}

	public void setDefaultAnimation(boolean useAnimation) {
		this.useAnimation = useAnimation;
	}

	/** Style of the boxes holding a group's children (its indent, for instance). */
	public void setDefaultContainerStyle(int style) {
		this.containerStyle = style;
	}

	public void setDefaultNodeClickListener(TreeNode.TreeNodeClickListener listener) {
		this.nodeClickListener = listener;
	}

	public void setSelectionModeEnabled(boolean enabled) {
		selectionModeEnabled = enabled;
		toggleSelectionMode(root, enabled);
	}

	/**
	 * Descends only below holders that are already initialized. Rows built later get the current
	 * mode from addNode.
	 */
	private void toggleSelectionMode(TreeNode parent, boolean enabled) {
		for (TreeNode node : parent.getChildren()) {
			if (node.getViewHolder().isInitialized()) {
				node.getViewHolder().toggleSelectionMode(enabled);
				toggleSelectionMode(node, enabled);
			}
		}
	}

	/**
	 * Reads useAnimation here, and addNode reads the container style, so both must be set before
	 * this call.
	 */
	public View getView() {
		ScrollView scrollView = new ScrollView(context);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		if (useAnimation) {
			box.setLayoutTransition(new LayoutTransition());
		}
		scrollView.addView(box);
		for (TreeNode child : root.getChildren()) {
			addNode(box, child);
		}
		return scrollView;
	}

	private void addNode(ViewGroup parent, final TreeNode node) {
		TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
		// A holder's own positive style wins; zero or less means none was set, and the tree
		// default is used.
		if (holder.getContainerStyle() <= 0) {
			holder.setContainerStyle(containerStyle);
		}
		View view = holder.getView();
		if (useAnimation) {
			// Set on the child box so that rows appearing and disappearing inside a group animate
			// too.
			holder.getNodeItemsView().setLayoutTransition(new LayoutTransition());
		}
		parent.addView(view);
		holder.toggleSelectionMode(selectionModeEnabled);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The node's own listener replaces the default one, so only one of them runs; the
				// group still opens or closes after either.
				if (node.getClickListener() != null) {
					node.getClickListener().onClick(node, node.getValue());
				} else if (nodeClickListener != null) {
					nodeClickListener.onClick(node, node.getValue());
				}
				if (!node.isLeaf()) {
					if (node.isExpanded()) {
						collapseNode(node);
					} else {
						expandNode(node);
					}
				}
			}
		});
		// A node already marked expanded opens as its row is built, which in turn builds its
		// expanded descendants.
		if (node.isExpanded()) {
			expandNode(node);
		}
	}

	private void expandNode(TreeNode node) {
		ViewGroup items = node.getViewHolder().getNodeItemsView();
		// Children are added only while the box is empty. The first expansion builds them, and
		// later ones just show the box, so children added to the node after that point do not
		// appear.
		if (items.getChildCount() == 0) {
			for (TreeNode child : node.getChildren()) {
				addNode(items, child);
			}
		}
		items.setVisibility(View.VISIBLE);
		node.setExpanded(true);
		node.getViewHolder().toggle(true);
	}

	private void collapseNode(TreeNode node) {
		node.getViewHolder().getNodeItemsView().setVisibility(View.GONE);
		node.setExpanded(false);
		node.getViewHolder().toggle(false);
	}

	/**
	 * Opens the groups named in a saved state: node paths (TreeNode.getPath, such as "2:1")
	 * separated by ";".
	 */
	public void restoreState(String state) {
		// For the state "2:1;3", node 2 is expanded, then its child 1, then root child 3. An empty
		// state gives one empty path, which is skipped.
		for (String path : state.split(";")) {
			if (TextUtils.isEmpty(path)) {
				continue;
			}
			TreeNode node = root;
			for (String id : path.split(":")) {
				TreeNode next = null;
				for (TreeNode child : node.getChildren()) {
					// There is no break on a match, so if ids repeat, the last matching child is
					// taken.
					if (String.valueOf(child.getId()).equals(id)) {
						next = child;
					}
				}
				// An id that is not found ends this path; groups already expanded along it stay
				// open.
				if (next == null) {
					break;
				}
				node = next;
				if (!node.isExpanded()) {
					expandNode(node);
				}
			}
		}
	}

	public <E> List<E> getSelectedValues(Class<E> clazz) {
		List<E> result = new ArrayList<>();
		collectSelected(root, clazz, result);
		return result;
	}

	/**
	 * Visits every node, shown or not, and also descends below unselected nodes. The root's own
	 * value is never collected.
	 */
	private <E> void collectSelected(TreeNode node, Class<E> clazz, List<E> result) {
		for (TreeNode child : node.getChildren()) {
			// Values of any other class are skipped without notice.
			if (child.isSelected() && clazz.isInstance(child.getValue())) {
				E value = clazz.cast(child.getValue());
				if (filter(result, value)) {
					result.add(value);
				}
			}
			collectSelected(child, clazz, result);
		}
	}

	/**
	 * Whether a selected value joins the list; pages override it to drop duplicates.
	 */
	protected <E> boolean filter(List<E> list, E e) {
		return true;
	}
}
