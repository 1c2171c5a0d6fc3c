/*
 * Binds a User node to a row: name, round avatar from the user id, and a box whose changes update
 * the node and the user and are then reported to the listener. A member flagged has gets its own
 * background and a disabled box. toggle and toggleSelectionMode set the box from code to the
 * node's current flag, such as after ContactGroupViewHolder.markChildren, so the listener's
 * equality check keeps them from being reported again.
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

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TreeNode;
import cn.com.belterix.clover.model.User;

/**
 * A person in the contact tree: avatar, name and, in selection mode, a check box. A person who is
 * already a member ("has") keeps a disabled box. A change of the box is passed to the listener
 * with the node as the box's tag.
 */
public class GroupItemViewHolder extends TreeNode.BaseNodeViewHolder<User> {

	private CheckBox nodeSelector;
	/**
	 * Remembers the last toggleSelectionMode call so that toggle leaves a hidden box alone; starts
	 * false.
	 */
	private boolean editModeEnabled;
	private CompoundButton.OnCheckedChangeListener listener;

	public GroupItemViewHolder(Context context) {
		super(context);
	}

	public GroupItemViewHolder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public View createNodeView(final TreeNode node, final User user) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_conversation_contact_child, null);
		view.setBackgroundColor(Color.TRANSPARENT);
		ImageView face = (ImageView) view.findViewById(R.id.view_item_contact_child_icon);
		((TextView) view.findViewById(R.id.view_item_contact_child_tv)).setText(user.getName());
		AppContext.getInstance().getBitmapManager().displayRoundImage(
				Constants.buildAvatarUrl(SettingManager.getBaseUrl(), String.valueOf(user.getUserId())), face, -1);
		nodeSelector = (CheckBox) view.findViewById(R.id.cb_user_selected);
		if (user.isHas()) {
			nodeSelector.setBackgroundResource(R.drawable.forum_members_checker_enable);
			// A disabled box ignores taps, but setChecked from toggleSelectionMode still shows the
			// node's flag.
			nodeSelector.setEnabled(false);
		} else {
			nodeSelector.setBackgroundResource(R.drawable.forum_members_selected);
		}
		nodeSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A box set from the node's own state is not a change.
				if (isChecked != node.isSelected()) {
					node.setSelected(isChecked);
					user.setChecked(isChecked);
					if (listener != null) {
						nodeSelector.setTag(node);
						listener.onCheckedChanged(nodeSelector, isChecked);
					}
				}
			}
		});
		return view;
	}

	@Override
	public void toggleSelectionMode(boolean editModeEnabled) {
		this.editModeEnabled = editModeEnabled;
		nodeSelector.setVisibility(editModeEnabled ? View.VISIBLE : View.GONE);
		if (editModeEnabled) {
			// Copies the node's flag, which may have changed while the box was hidden. The
			// listener then sees equal values and reports nothing.
			nodeSelector.setChecked(mNode.isSelected());
		}
	}

	/** Shows the person as checked or not (in selection mode). */
	@Override
	public boolean toggle(boolean active) {
		// With no view yet there is nothing to update. The node's flag is shown later by
		// toggleSelectionMode.
		if (nodeSelector == null) {
			return false;
		}
		if (editModeEnabled) {
			nodeSelector.setChecked(active);
		}
		return true;
	}
}
