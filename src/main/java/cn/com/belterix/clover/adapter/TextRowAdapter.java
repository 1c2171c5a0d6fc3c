/*
 * Gives subclasses one row layout with three text views: getView clears them, lets bind fill them
 * for the item, then hides the lower line if bind left it empty.
 */
package cn.com.belterix.clover.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.belterix.clover.R;

/**
 * Rows of up to three texts (a name, a date or figure beside it, a line below), for the lists of
 * the learning pages; bind fills them from an item, and a text left empty is hidden.
 */
public abstract class TextRowAdapter<T> extends ArrayListAdapter<T> {

	public TextRowAdapter(Activity context) {
		super(context);
	}

	protected abstract void bind(T item, TextView name, TextView date, TextView content);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_s6_row, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView date = (TextView) convertView.findViewById(R.id.tv_date);
		TextView content = (TextView) convertView.findViewById(R.id.tv_content);
		// Cleared first because rows are reused; a bind that skips a view would otherwise leave
		// the text of an earlier item.
		name.setText(null);
		date.setText(null);
		content.setText(null);
		bind(mList.get(position), name, date, content);
		// Only the lower line's visibility changes; name and date keep the layout's visibility
		// even when empty. Setting VISIBLE again undoes a hide left on a reused row.
		content.setVisibility(content.length() == 0 ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
