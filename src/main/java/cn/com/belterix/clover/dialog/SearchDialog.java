/*
 * Filters the subclass's contact list on every text change and shows the matches in its own list.
 * afterTextChanged rebuilds results from getSources(), and the adapter and the click handler both
 * index that same list, so a row position is a result index. Every way out, whether the cancel
 * button, a tap or any other dismissal, runs the overridden dismiss(), which always sends message
 * 0 to the handler.
 */
package cn.com.belterix.clover.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Full-screen contact search over the items the subclass supplies: a name matches by its text,
 * its full pinyin or its pinyin initials. A tapped item goes to the click listener; when the
 * listener does not consume it, a chat with that person opens. The dialog then closes and sends
 * message 0 to the handler, so the screen can show its own search box again.
 */
public abstract class SearchDialog extends Dialog implements TextWatcher, AdapterView.OnItemClickListener {

	public interface DialogItemClickListener {
		/** True when the tap was handled. */
		boolean onItemClickListener(AdapterView<?> parent, ContactItem item);
	}

	/**
	 * dismiss() uses this without a null check, so it must not be null.
	 */
	private final Handler handler;
	private final EditText input;
	private final TextView emptyTv;
	/**
	 * The current matches, cleared and refilled on each text change; every row and every tap is
	 * read from this list.
	 */
	private final List<ContactItem> results = new ArrayList<ContactItem>();
	private final ResultAdapter adapter = new ResultAdapter();
	private DialogItemClickListener itemClickListener;

	public SearchDialog(Context context, Handler handler) {
		// The full-screen Holo light theme without an action bar makes the dialog cover the whole
		// screen.
		super(context, android.R.style.Theme_Holo_Light_NoActionBar);
		this.handler = handler;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_search);
		input = (EditText) findViewById(R.id.search_dialog_input);
		input.addTextChangedListener(this);
		emptyTv = (TextView) findViewById(R.id.search_dialog_empty);
		ListView listView = (ListView) findViewById(R.id.search_dialog_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.search_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/** The people (or schools) to search in. */
	public abstract List<ContactItem> getSources();

	public void setOnItemClickListener(DialogItemClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		handler.sendEmptyMessage(0);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The query is trimmed and lowercased in the default locale, and contains() lowercases
		// each candidate the same way. For example, typing " ZS" gives "zs", which matches pinyin
		// initials "zs". An empty query leaves results empty and hides the empty-text view, so
		// that view only appears for a real query with no match.
		String query = s.toString().trim().toLowerCase(Locale.getDefault());
		results.clear();
		// getSources() is called again for the loop; a null return gives no results.
		if (query.length() > 0 && getSources() != null) {
			for (ContactItem item : getSources()) {
				if (matches(item, query)) {
					results.add(item);
				}
			}
		}
		adapter.notifyDataSetChanged();
		emptyTv.setVisibility(query.length() > 0 && results.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private static boolean matches(ContactItem item, String query) {
		return contains(item.getName(), query) || contains(item.getNameQuanPin(), query)
				|| contains(item.getNamePinyin(), query);
	}

	private static boolean contains(String text, String query) {
		return text != null && text.toLowerCase(Locale.getDefault()).contains(query);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes results directly, because the adapter's rows are that list in order.
		ContactItem item = results.get(position);
		boolean consumed = itemClickListener != null && itemClickListener.onItemClickListener(parent, item);
		if (!consumed) {
			// Falls back to the item's id when it has no uid, so the chat opens with whichever of
			// the two is set.
			String uid = TextUtils.isEmpty(item.getUid()) ? item.getId() : item.getUid();
			UIUtils.toChatView(getContext(), uid, item.getName());
		}
		// The dialog closes after every tap, whether the listener consumed it or a chat was
		// opened.
		dismiss();
	}

	private class ResultAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public Object getItem(int position) {
			return results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_search_dialog, parent, false);
			}
			ContactItem item = results.get(position);
			((TextView) convertView.findViewById(R.id.search_item_name)).setText(item.getName());
			TextView groupTv = (TextView) convertView.findViewById(R.id.search_item_group);
			groupTv.setText(item.getGroupName());
			// Both the text and the visibility are set on every bind, so a recycled row never
			// keeps a previous item's group line.
			groupTv.setVisibility(TextUtils.isEmpty(item.getGroupName()) ? View.GONE : View.VISIBLE);
			return convertView;
		}
	}
}
