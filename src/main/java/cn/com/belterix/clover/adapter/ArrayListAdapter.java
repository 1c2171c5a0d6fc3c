/*
 * A base for list adapters whose data is a replaceable List. It supplies the count, the item and
 * the position-as-id, and subclasses supply getView.
 */
package cn.com.belterix.clover.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a List that the screen replaces with setList; subclasses draw the rows.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected Activity mContext;
	protected List<T> mList;

	public ArrayListAdapter(Activity context) {
		this.mContext = context;
	}

	/**
	 * Notifies right away, so the list redraws with the new data.
	 */
	public void setList(List<T> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list reads as empty, so the adapter can be used before setList is called.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
