/*
 * Binds a ContactGroup node to its row and keeps the row's box in step with the members below it.
 * A box change marks the node, the group and every subtree, then updateTitle recomputes the count
 * and the box from the group's checked count. Because updateTitle calls setChecked itself, the
 * listener first compares the node's flag with the new value, so a box set to match the node
 * starts no second round. toggleSelectionMode needs createNodeView to have run; updateTitle simply
 * returns before that.
 */
package cn.com.belterix.clover.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.clover.model.TreeNode;
import cn.com.belterix.clover.model.User;

/**
 * A group in the contact tree: name, an arrow showing whether it is open, the member count
 * ("checked/total" while some are checked) and, in selection mode, a box that checks or unchecks
 * every member below it. A change of the box is passed to the listener with the node as its tag.
 */
public class ContactGroupViewHolder extends TreeNode.BaseNodeViewHolder<ContactGroup> {

	private TextView countText;
	private ImageView arrowImage;
	private CheckBox nodeSelector;
	private ContactGroup group;
	private CompoundButton.OnCheckedChangeListener listener;

	public ContactGroupViewHolder(Context context) {
		super(context);
	}

	public ContactGroupViewHolder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public View createNodeView(final TreeNode node, final ContactGroup value) {
		this.group = value;
		View view = LayoutInflater.from(context).inflate(R.layout.item_conversation_contact_group, null);
		view.setBackgroundColor(Color.TRANSPARENT);
		((TextView) view.findViewById(R.id.view_item_contact_group_tv)).setText(value.getName());
		arrowImage = (ImageView) view.findViewById(R.id.view_item_contact_group_iv);
		countText = (TextView) view.findViewById(R.id.view_item_contact_group_nums);
		view.findViewById(R.id.hr).setVisibility(View.VISIBLE);
		nodeSelector = (CheckBox) view.findViewById(R.id.cb_all_selected);
		nodeSelector.setBackgroundResource(R.drawable.forum_members_selected);
		nodeSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Skips calls that only mirror the node's own state, such as updateTitle's
				// setChecked, which would otherwise rerun markChildren.
				if (node.isSelected() != isChecked) {
					node.setSelected(isChecked);
					value.setChecked(isChecked);
					markChildren(node, isChecked);
					updateTitle(isChecked);
					if (listener != null) {
						nodeSelector.setTag(node);
						listener.onCheckedChanged(nodeSelector, isChecked);
					}
				}
			}
		});
		showCount();
		return view;
	}

	/** Checks or unchecks every person below the node (members that are "has" stay as they are). */
	private void markChildren(TreeNode node, boolean checked) {
		// A User child is a leaf; any other child is treated as a subgroup, and its children are
		// marked in turn.
		for (TreeNode child : node.getChildren()) {
			Object value = child.getValue();
			if (value instanceof User) {
				User user = (User) value;
				if (!user.isHas()) {
					user.setChecked(checked);
					child.setSelected(checked);
					// Only rows whose views exist are redrawn. The others show the new flag when
					// toggleSelectionMode copies it from the node.
					if (child.getViewHolder().isInitialized()) {
						child.getViewHolder().toggle(checked);
					}
				}
			} else {
				if (value instanceof ContactGroup) {
					((ContactGroup) value).setChecked(checked);
				}
				child.setSelected(checked);
				markChildren(child, checked);
				// Lets each subgroup refresh its own count and box; for a row with no views yet,
				// this returns at once.
				child.getViewHolder().updateTitle(checked);
			}
		}
	}

	private int showCount() {
		// With 3 of 10 members checked, this shows format_page_index filled with 3 and 10; with
		// none checked, it shows "10".
		int checked = group.forceRefreshCheckCount();
		int total = group.getCount();
		countText.setText(checked > 0
				? context.getString(R.string.format_page_index, checked, total) : String.valueOf(total));
		return checked;
	}

	/** Shows the group as open or closed. */
	@Override
	public boolean toggle(boolean active) {
		if (arrowImage == null) {
			return false;
		}
		arrowImage.setSelected(active);
		return true;
	}

	@Override
	public void toggleSelectionMode(boolean editModeEnabled) {
		nodeSelector.setVisibility(editModeEnabled ? View.VISIBLE : View.GONE);
		if (editModeEnabled) {
			updateTitle(mNode.isSelected());
		}
	}

	/** Refreshes the count and the box from the members' states (all checked: box checked). */
	@Override
	public void updateTitle(boolean isChecked) {
		// Before createNodeView there are no views, so this returns. isChecked is not used: the
		// state comes only from the counts.
		if (countText == null) {
			return;
		}
		int checked = showCount();
		// With 10 members, 10 checked gives true and 9 gives false. An empty group (0 of 0) stays
		// unchecked because of checked > 0.
		boolean all = checked > 0 && checked == group.getCount();
		// The node is set before the box, so the box listener sees equal values and does not
		// re-mark the children.
		mNode.setSelected(all);
		nodeSelector.setChecked(all);
	}
}
