/*
 * Adapts a list of book units to rows holding a name, whose left padding is set by the entry's
 * UnitDirectory level. A marker shows when the entry is selected. setList copies the entries into
 * the adapter's own list and redraws.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.bean.BookUnitBean;
import cn.com.belterix.clover.bean.UnitDirectory;

import java.util.ArrayList;
import java.util.List;

/**
 * A textbook's units, each followed by its lessons: lessons are indented under their unit, and
 * the selected entry is marked.
 */
public class BookResSimpleListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Owned by the adapter and never null, so getCount needs no null check.
	 */
	private List<BookUnitBean> list = new ArrayList<BookUnitBean>();
	private int indent;

	public BookResSimpleListAdapter(Context context) {
		this.context = context;
		// The indent step in pixels, read once from the padding_large dimension.
		indent = context.getResources().getDimensionPixelSize(R.dimen.padding_large);
	}

	/** Copies the entries; their selection is read from the beans on each draw. */
	public void setList(List<BookUnitBean> list) {
		// Later changes to the caller's list don't reach this adapter until setList is called
		// again.
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_book_unit, parent, false);
		}
		BookUnitBean item = list.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.tv_name);
		name.setText(item.getName());
		// Entries with UnitDirectory.Unit2 get twice the indent: if padding_large were 16 px, they
		// would start at 32 px and the others at 16 px.
		int left = item.getUd() == UnitDirectory.Unit2 ? indent * 2 : indent;
		name.setPadding(left, name.getPaddingTop(), name.getPaddingRight(), name.getPaddingBottom());
		// Set on every draw, so a recycled row never keeps an old mark.
		convertView.findViewById(R.id.isselected).setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
