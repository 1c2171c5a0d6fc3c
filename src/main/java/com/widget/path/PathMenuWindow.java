/*
 * Inflates one row per MenuAction, labels each row from LABELS by the action's ordinal, and shows
 * the whole layout as a full-width popup. Each row's click closes the popup before calling the
 * listener, so the listener can open another screen without the popup in the way. The anchor given
 * to the constructor is the view that show places the menu under.
 */
package com.widget.path;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.belterix.clover.R;

/**
 * The "+" quick-create menu, dropped below the title bar over a dimmed page. A tap on an entry
 * closes the menu and hands the entry to the listener; a tap beside the entries only closes it.
 */
public class PathMenuWindow extends PopupWindow {

	public enum MenuAction {
		SCHOOL_NOTICE, ADD, CLASS_NOTICE, WEIKE, EASSY, HOMEWORK, CALL, EMOTION
	}

	/**
	 * Indexed by MenuAction.ordinal, so its order must follow the enum's. An action added without
	 * a label here throws ArrayIndexOutOfBoundsException in the constructor.
	 */
	private static final int[] LABELS = {R.string.widget_menu_school_notice, R.string.widget_menu_add,
			R.string.widget_menu_class_notice, R.string.widget_menu_weike, R.string.widget_menu_eassy,
			R.string.widget_menu_homework, R.string.widget_menu_call, R.string.widget_menu_emotion};

	private View anchor;
	private OnMenuClickListener listener;

	public PathMenuWindow(Context context, View anchor) {
		this.anchor = anchor;
		View view = View.inflate(context, R.layout.widget_path_menu, null);
		ViewGroup items = (ViewGroup) view.findViewById(R.id.widget_path_menu_items);
		for (MenuAction action : MenuAction.values()) {
			// Final so the click handler below can capture this entry.
			final PathMenuBean bean = new PathMenuBean(action, LABELS[action.ordinal()]);
			TextView item = (TextView) View.inflate(context, R.layout.widget_bottom_popup_item, null);
			item.setText(bean.getName());
			item.setBackgroundColor(0xFFFFFFFF);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (listener != null) {
						listener.onMenuClick(bean);
					}
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Leaves a one-pixel gap between the white rows.
			lp.bottomMargin = 1;
			items.addView(item, lp);
		}
		// Clicks that miss every row land on the root view and only close the menu.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Works with setOutsideTouchable so that a touch outside the popup dismisses it.
		setBackgroundDrawable(new ColorDrawable());
		setOutsideTouchable(true);
		// Focusable lets the popup take the back key, which dismisses it.
		setFocusable(true);
	}

	public void setOnMenuClickListener(OnMenuClickListener l) {
		listener = l;
	}

	/** Shows the menu across the screen, right below the title bar button. */
	public void show() {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Y is the anchor's bottom edge on screen: an anchor at top 50 with height 48 puts the
		// menu at 98. X is 0, so the menu spans from the left edge.
		showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, 0, location[1] + anchor.getHeight());
	}

	public interface OnMenuClickListener {
		void onMenuClick(PathMenuBean menuItem);
	}
}
