/*
 * Builds a title-less dialog, five sixths of the screen width wide, with a title, a content line,
 * a remark field, a tip line and two buttons, and exposes one setter for each part. Callers fill
 * it, attach the button listeners and usually a text watcher that updates the tip, then read the
 * remark with getEditTextValue(). Nothing here dismisses the dialog, so a button listener has to
 * do that itself.
 */
package cn.com.belterix.clover.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

/**
 * Share (or forward) a file: shows whom it goes to and which file, and takes a remark with a
 * counter tip below it. The buttons only call their listeners.
 */
public class ShareDialog extends Dialog {

	private final TextView titleTv;
	private final TextView contentTv;
	private final EditText remarkEt;
	private final TextView tipTv;
	private final Button positiveBtn;
	private final Button negativeBtn;

	public ShareDialog(Context context) {
		super(context);
		// requestWindowFeature must come before setContentView, and the window width is set after
		// it. A 720-pixel screen gives 720 * 5 / 6 = 600 pixels.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_share);
		getWindow().setLayout(UIhelper.getScreenWidth() * 5 / 6, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleTv = (TextView) findViewById(R.id.share_dialog_title);
		contentTv = (TextView) findViewById(R.id.share_dialog_content);
		remarkEt = (EditText) findViewById(R.id.share_dialog_remark);
		tipTv = (TextView) findViewById(R.id.share_dialog_tip);
		positiveBtn = (Button) findViewById(R.id.share_dialog_positive);
		negativeBtn = (Button) findViewById(R.id.share_dialog_negative);
	}

	public void setTitle(String title) {
		titleTv.setText(title);
	}

	public void setContent(String content) {
		contentTv.setText(content);
	}

	public void setPositiveButtonText(String text) {
		positiveBtn.setText(text);
	}

	public void setOnPositiveButtonClickListener(View.OnClickListener listener) {
		positiveBtn.setOnClickListener(listener);
	}

	public void setOnNegativeButtonClickListener(View.OnClickListener listener) {
		negativeBtn.setOnClickListener(listener);
	}

	public String getEditTextValue() {
		return remarkEt.getText().toString();
	}

	public void setETHint(String hint) {
		remarkEt.setHint(hint);
	}

	/**
	 * Adds rather than replaces: each call attaches one more watcher to the remark field.
	 */
	public void setETTextWatcher(TextWatcher watcher) {
		remarkEt.addTextChangedListener(watcher);
	}

	public void setTipText(String tip) {
		tipTv.setText(tip);
	}

	public void setTipColor(int color) {
		tipTv.setTextColor(color);
	}
}
