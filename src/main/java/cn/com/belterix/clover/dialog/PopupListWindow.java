/*
 * A focusable popup whose whole content is the inflated list. The setters pass the adapter,
 * selector and click listener straight to that list, and setWindowAlpha changes the alpha of the
 * owning activity's window.
 */
package cn.com.belterix.clover.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.belterix.clover.R;

/**
 * A drop-down list of choices; setWindowAlpha dims the screen behind it while it is open.
 */
public class PopupListWindow extends PopupWindow {

	private final Context context;
	private final ListView listView;

	public PopupListWindow(Context context) {
		super(context);
		this.context = context;
		// The layout's root view must be a ListView, since the inflated view is cast to one.
		listView = (ListView) LayoutInflater.from(context).inflate(R.layout.popup_list_window, null);
		setContentView(listView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setSelector(int selector) {
		listView.setSelector(selector);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	/** Dims (below 1) or restores (1) the screen behind the list. */
	public void setWindowAlpha(float alpha) {
		// The context must be an Activity, because it is cast here. For example, 0.5f draws the
		// activity window at half opacity. Nothing in this class restores it, so the caller must
		// set 1 again when the list closes.
		WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
		lp.alpha = alpha;
		((Activity) context).getWindow().setAttributes(lp);
	}
}
