package cn.com.belterix.clover.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the app's full-window popups: the subclass builds the content in getView(), which runs
 * once in the constructor; show() puts it over the parent view's window.
 */
public abstract class PopupWindowHelper {

	protected Context mContext;
	protected View parent;
	protected PopupWindow popupWindow;

	public PopupWindowHelper(Context context, View parent) {
		this.mContext = context;
		this.parent = parent;
		popupWindow = new PopupWindow(getView(), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// A background lets a touch outside the content and the back key close the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
	}

	public abstract View getView();

	public void show() {
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	public void dismiss() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
