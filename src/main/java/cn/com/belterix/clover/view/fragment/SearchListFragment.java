/*
 * Holds its adapter, item listener and background colour in fields so the caller can set them
 * before or after the view exists. onCreateView applies whatever was stored, and each setter also
 * applies to the list at once when it is already built. Typed text reaches the caller through
 * onQueryTextChanged on every change, and through onQuerySubmit on the keyboard action or, while
 * sync is on, on every change. Empty queries are never submitted. The cancel button and Back both
 * pop the activity's back stack and then call onDismiss.
 */
package cn.com.belterix.clover.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.com.belterix.clover.R;

import com.ioc.view.BaseFragment;

/**
 * A search page pushed over a list: a search box and the list of hits. The caller runs the search
 * when the query is submitted and fills the adapter; showNext flips between the hits and the
 * progress shown while searching. Cancel or back closes the page and tells the caller.
 *
 * @param <T> one hit
 */
public class SearchListFragment<T> extends BaseFragment {

	public interface SearchActionListener {
		void onDismiss();

		void onQueryTextChanged(CharSequence s, int start, int before, int count);

		void onQuerySubmit(String search);
	}

	private ListAdapter adapter;
	private SearchActionListener actionListener;
	private AdapterView.OnItemClickListener itemClickListener;
	/** When true, every change of the text is also submitted as a query. */
	private boolean sync = true;
	/**
	 * Null until setBackgroundColor is called; onCreateView applies a colour only when one was
	 * set.
	 */
	private Integer backgroundColor;

	private ViewFlipper flipper;
	private ListView listView;
	private View emptyView;

	/**
	 * Before onCreateView the adapter is only stored; afterwards it is also set on the list at
	 * once.
	 */
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		if (listView != null) {
			listView.setAdapter(adapter);
		}
	}

	public void setActionListener(SearchActionListener listener) {
		actionListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
		if (listView != null) {
			listView.setOnItemClickListener(listener);
		}
	}

	public void setSync(boolean sync) {
		this.sync = sync;
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_list_fragment, null);
		flipper = (ViewFlipper) view.findViewById(R.id.search_list_flipper);
		listView = (ListView) view.findViewById(R.id.search_list_view);
		emptyView = view.findViewById(R.id.search_list_empty);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		if (backgroundColor != null) {
			listView.setBackgroundColor(backgroundColor);
		}
		final EditText input = (EditText) view.findViewById(R.id.search_list_input);
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, not only search, submits the trimmed text; returning true
				// consumes it.
				submit(input.getText().toString().trim());
				return true;
			}
		});
		input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The caller first sees the raw change, then, with sync on, the trimmed text as a
				// query.
				if (actionListener != null) {
					actionListener.onQueryTextChanged(s, start, before, count);
				}
				// With sync on, typing "ab" submits "a" and then "ab"; deleting back to empty
				// submits nothing.
				if (sync) {
					submit(s.toString().trim());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		view.findViewById(R.id.search_list_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	private void submit(String query) {
		// Text of only spaces trims to empty and is ignored, as is any query while no listener is
		// set.
		if (query.length() > 0 && actionListener != null) {
			actionListener.onQuerySubmit(query);
		}
	}

	/** Flips between the hits and the progress. */
	public void showNext() {
		// Does nothing before the view exists, so the caller must track which child is showing.
		if (flipper != null) {
			flipper.showNext();
		}
	}

	public void updateEmptyStatus(boolean empty) {
		// Ignored until the view exists; afterwards exactly one of the list and the empty view is
		// shown.
		if (listView != null) {
			listView.setVisibility(empty ? View.GONE : View.VISIBLE);
			emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		}
	}

	/** The background of the hit list. */
	public void setBackgroundColor(int color) {
		backgroundColor = color;
		if (listView != null) {
			listView.setBackgroundColor(color);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so it closes this page and informs the caller instead of reaching
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void dismiss() {
		// The pop needs an attached activity, but onDismiss is called even when detached.
		if (getActivity() != null) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
		if (actionListener != null) {
			actionListener.onDismiss();
		}
	}
}
