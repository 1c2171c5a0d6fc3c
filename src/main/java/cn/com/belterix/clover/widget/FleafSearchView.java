/*
 * Wraps an inflated EditText and forwards its events to one OnQueryTextListener. Every text change
 * is passed on as the whole current text. A search action, or an enter key-down, hides the soft
 * keyboard and submits the text. The listener may be null or set at any time, since each callback
 * checks it when the event fires, and the listener's boolean results are ignored.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

/**
 * Search box. Each edit goes to onQueryTextChange; the keyboard's search key (or enter) sends
 * the text to onQueryTextSubmit and closes the keyboard.
 */
public class FleafSearchView extends LinearLayout {

	private EditText etQuery;
	private OnQueryTextListener listener;

	public FleafSearchView(Context context) {
		this(context, null);
	}

	public FleafSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.widget_search_view, this);
		etQuery = (EditText) findViewById(R.id.widget_search_input);
		etQuery.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (listener != null) {
					// Fires on every change, including programmatic setText, with the full text
					// rather than the changed span.
					listener.onQueryTextChange(s.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		etQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The IME action covers soft keyboards, and the key-event branch covers a hardware
				// enter. Only the down event counts, so one press submits once.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etQuery.getWindowToken(), 0);
					if (listener != null) {
						listener.onQueryTextSubmit(etQuery.getText().toString());
					}
					// True consumes the action so the editor skips its default handling; other
					// actions return false and keep it.
					return true;
				}
				return false;
			}
		});
	}

	public void setHintText(int resId) {
		etQuery.setHint(resId);
	}

	public void setOnQueryTextListener(OnQueryTextListener l) {
		listener = l;
	}

	public interface OnQueryTextListener {
		boolean onQueryTextSubmit(String query);

		boolean onQueryTextChange(String newText);
	}
}
