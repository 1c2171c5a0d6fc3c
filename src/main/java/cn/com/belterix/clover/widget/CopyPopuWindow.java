/*
 * Wraps widget_copy_popup in a PopupWindow that closes on a touch outside, places itself above the
 * anchor in show, and passes taps on the copy text and dismissal on to the caller's callbacks.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.belterix.clover.R;

/**
 * Small "copy" bubble shown over a long-pressed text; the caller does the copying on a tap.
 */
public class CopyPopuWindow extends PopupWindow {

	private View anchor;
	private TextView tvCopy;

	public CopyPopuWindow(Context context, View anchor) {
		this.anchor = anchor;
		View view = View.inflate(context, R.layout.widget_copy_popup, null);
		tvCopy = (TextView) view.findViewById(R.id.widget_copy_popup_text);
		setContentView(view);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable());
		setOutsideTouchable(true);
		setFocusable(true);
	}

	public void setTvOnClickListener(View.OnClickListener l) {
		tvCopy.setOnClickListener(l);
	}

	public void setDismissListener(final WindowDismissListener l) {
		// Replaces any dismiss listener set earlier.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				l.dismiss();
			}
		});
	}

	/**
	 * Shows the bubble centred above the text.
	 */
	public void show() {
		View content = getContentView();
		// Measured without limits because the window has not been laid out yet, so its size is
		// known before it is placed.
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// Offsets are measured from the anchor's bottom-left corner. For an anchor 200 wide and 40
		// tall and a bubble 80 by 30, x = 60 and y = -70, which centres the bubble just above the
		// anchor.
		int x = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
		int y = -anchor.getHeight() - content.getMeasuredHeight();
		showAsDropDown(anchor, x, y);
	}

	public interface WindowDismissListener {
		void dismiss();
	}
}
