/*
 * Builds its layout once in the constructor and keeps every part in a field. The setters only
 * change text and visibility, and the chaining ones return the dialog itself. Both buttons feed
 * one click handler, which picks the listener by the button that was hit.
 */
package cn.com.belterix.clover.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

/**
 * The app's confirm dialog: a title, a message, optionally an input box or an icon with a caption,
 * and a positive button. The negative button shows once its listener or text is set; a null
 * listener just closes. A button click closes the dialog and then runs its listener, unless
 * setDismissDisable() leaves closing to the listener.
 */
public class FoxConfirmDialog extends Dialog implements View.OnClickListener {

	private TextView titleTv;
	private TextView contentTv;
	private EditText editText;
	private View iconLayout;
	private ImageView iconImage;
	private TextView iconDescription;
	private Button positiveBtn;
	private Button negativeBtn;
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;
	/**
	 * When false, the listener must call dismiss() itself, or the dialog stays open.
	 */
	private boolean dismissEnable = true;

	public FoxConfirmDialog(Context context, int title, int content) {
		// Resolves both string resources and delegates to the String constructor.
		this(context, context.getString(title), context.getString(content));
	}

	public FoxConfirmDialog(Context context, String title, String content) {
		super(context);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_fox_confirm);
		// Five sixths of the screen width, so 720 pixels gives 600.
		getWindow().setLayout(UIhelper.getScreenWidth() * 5 / 6, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleTv = (TextView) findViewById(R.id.fox_dialog_title);
		contentTv = (TextView) findViewById(R.id.fox_dialog_content);
		editText = (EditText) findViewById(R.id.fox_dialog_edit);
		iconLayout = findViewById(R.id.fox_dialog_icon_layout);
		iconImage = (ImageView) findViewById(R.id.fox_dialog_icon);
		iconDescription = (TextView) findViewById(R.id.fox_dialog_icon_desc);
		positiveBtn = (Button) findViewById(R.id.fox_dialog_positive);
		negativeBtn = (Button) findViewById(R.id.fox_dialog_negative);
		titleTv.setText(title);
		contentTv.setText(content);
		positiveBtn.setOnClickListener(this);
		negativeBtn.setOnClickListener(this);
	}

	public void setContent(String content) {
		contentTv.setText(content);
		// Makes the message visible again after hideContentTextView.
		contentTv.setVisibility(View.VISIBLE);
	}

	public void setTextViewContentMinLines(int lines) {
		contentTv.setMinLines(lines);
	}

	public void hideContentTextView() {
		contentTv.setVisibility(View.GONE);
	}

	/** Shows the input box and returns it. */
	public EditText setEditTextVisbile() {
		editText.setVisibility(View.VISIBLE);
		// The caller keeps this to read the input in the positive listener. With
		// setDismissDisable, that listener can reject empty input and keep the dialog open.
		return editText;
	}

	public EditText getEditView() {
		return editText;
	}

	/** Shows the icon with its caption (e.g. the person a message goes to). */
	public void setHasIconLayoutVisbile() {
		iconLayout.setVisibility(View.VISIBLE);
	}

	public ImageView getIconImageView() {
		return iconImage;
	}

	public TextView getIconDescription() {
		return iconDescription;
	}

	/** Buttons no longer close the dialog; their listeners do. */
	public void setDismissDisable() {
		dismissEnable = false;
	}

	public FoxConfirmDialog setOnPositiveButtonClickListener(DialogInterface.OnClickListener listener) {
		positiveListener = listener;
		return this;
	}

	public FoxConfirmDialog setOnNegativeButtonClickListener(DialogInterface.OnClickListener listener) {
		negativeListener = listener;
		// Setting the listener, even to null, is what shows the button.
		negativeBtn.setVisibility(View.VISIBLE);
		return this;
	}

	public FoxConfirmDialog setPositiveButtonText(int text) {
		// Takes a string resource id; nothing here hides or shows the positive button.
		positiveBtn.setText(text);
		return this;
	}

	public FoxConfirmDialog setNegativeButtonText(int text) {
		negativeBtn.setText(text);
		negativeBtn.setVisibility(View.VISIBLE);
		return this;
	}

	@Override
	public void onClick(View v) {
		// Any view other than the positive button counts as negative.
		boolean positive = v == positiveBtn;
		if (dismissEnable) {
			// Closing happens before the listener runs, so the listener sees the dialog already
			// dismissed.
			dismiss();
		}
		DialogInterface.OnClickListener listener = positive ? positiveListener : negativeListener;
		if (listener != null) {
			// which is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, as for a platform
			// AlertDialog.
			listener.onClick(this, positive ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
		}
	}
}
