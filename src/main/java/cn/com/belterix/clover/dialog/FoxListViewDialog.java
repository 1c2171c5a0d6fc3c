/*
 * Wraps a list adapter in a title-less dialog that is five sixths of the screen width, with its
 * own title text above the list. The caller builds it with a string resource and an adapter,
 * chains the listener setters, and calls flush() after changing the adapter's data. show(), hide()
 * and dismiss() each call the framework first and only then tell the display listener, so the
 * listener always hears about a state the dialog is already in.
 */
package cn.com.belterix.clover.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

/**
 * A dialog with a title over a list of choices (e.g. delete / edit). The display listener hears
 * when it is shown and hidden; flush() redraws the list.
 */
public class FoxListViewDialog extends Dialog {

	public interface OnDialogDisplayListener {
		void onDialogShow();

		void onDialogHide();
	}

	private final TextView titleTv;
	private final ListView listView;
	private final BaseAdapter adapter;
	private OnDialogDisplayListener displayListener;

	/**
	 * title is a string resource id and goes to setText(int). requestWindowFeature has to come
	 * before setContentView, which Android enforces. The width is then set on the window, e.g.
	 * 1080 * 5 / 6 = 900 pixels on a 1080-pixel screen, while the height follows the content.
	 */
	public FoxListViewDialog(Context context, int title, BaseAdapter adapter) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_fox_list);
		getWindow().setLayout(UIhelper.getScreenWidth() * 5 / 6, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.adapter = adapter;
		titleTv = (TextView) findViewById(R.id.fox_dialog_title);
		titleTv.setText(title);
		listView = (ListView) findViewById(R.id.fox_dialog_list);
		listView.setAdapter(adapter);
	}

	public FoxListViewDialog setOnDialogDisplayListener(OnDialogDisplayListener listener) {
		displayListener = listener;
		return this;
	}

	public FoxListViewDialog setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
		return this;
	}

	/** Redraws the choices after they changed. */
	public void flush() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void show() {
		super.show();
		if (displayListener != null) {
			displayListener.onDialogShow();
		}
	}

	/** Shows the choices with or without the title. */
	public void show(boolean showTitle) {
		// The visibility stays as set here, so a later plain show() keeps the title shown or
		// hidden the way this call left it.
		titleTv.setVisibility(showTitle ? View.VISIBLE : View.GONE);
		show();
	}

	@Override
	public void hide() {
		super.hide();
		if (displayListener != null) {
			displayListener.onDialogHide();
		}
	}

	/**
	 * Reports the same onDialogHide as hide(), so a listener cannot tell a dismissal from a hide.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (displayListener != null) {
			displayListener.onDialogHide();
		}
	}
}
