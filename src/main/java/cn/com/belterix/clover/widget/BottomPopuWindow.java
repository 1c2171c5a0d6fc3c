/*
 * Wraps widget_bottom_popup in a PopupWindow. setInitAdapter fills the list with plain strings,
 * setListViewItemListener passes row taps on, and show pins the window to the bottom of the
 * anchor's window. Only the cancel row and a touch outside close it without help from the caller.
 */
package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

import cn.com.belterix.clover.R;

/**
 * Menu sliding up from the bottom of the screen: one row per option and a cancel row. The
 * caller handles a picked row and dismisses the menu itself.
 */
public class BottomPopuWindow extends PopupWindow {

	private Activity activity;
	/**
	 * Used only to find the window to show in; its own position does not matter, because show uses
	 * Gravity.BOTTOM.
	 */
	private View anchor;
	private ListView listView;

	public BottomPopuWindow(Activity activity, View anchor) {
		this.activity = activity;
		this.anchor = anchor;
		View view = View.inflate(activity, R.layout.widget_bottom_popup, null);
		listView = (ListView) view.findViewById(R.id.widget_bottom_popup_list);
		view.findViewById(R.id.widget_bottom_popup_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable lets a touch outside dismiss the menu.
		setBackgroundDrawable(new ColorDrawable());
		setOutsideTouchable(true);
		// Focusable, so the popup takes key events and the back key closes it.
		setFocusable(true);
	}

	public void setInitAdapter(List<String> items) {
		listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.widget_bottom_popup_item, items));
	}

	public void setListViewItemListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void show() {
		showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}
}
