/*
 * Dialog with no title bar whose window background is a fully transparent ColorDrawable (colour
 * 0), so only the inflated layout's own drawing shows.
 */
package cn.com.belterix.clover.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import cn.com.belterix.clover.R;

/**
 * Modal "loading" box: a spinner and a short text. Back cancels it (and calls the cancel
 * listener a screen sets).
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_loading_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}
}
