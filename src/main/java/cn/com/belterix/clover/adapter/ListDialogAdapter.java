/*
 * Holds the caller's items and two display options that are fixed at construction. getView reuses
 * rows and sets the title, check mark and colour from each TagItem every time.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.model.TagItem;

import java.util.List;

/**
 * The rows of a list dialog: each TagItem's title, greyed out when disabled. With checkable the
 * row shows the item's selected state; with showNum the title carries the item's count.
 */
public class ListDialogAdapter extends BaseAdapter {

	private final List<TagItem> items;
	private final boolean checkable;
	private final Context context;
	private final boolean showNum;

	public ListDialogAdapter(List<TagItem> items, boolean checkable, Context context, boolean showNum) {
		this.items = items;
		this.checkable = checkable;
		this.context = context;
		this.showNum = showNum;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// A disabled row cannot be clicked in the ListView; getView also greys its text.
		return items.get(position).isEnabled();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_dialog, parent, false);
		}
		CheckedTextView title = (CheckedTextView) convertView.findViewById(R.id.item_list_dialog_title);
		TagItem item = items.get(position);
		// With showNum, a title "Maths" with num 12 reads "Maths (12)".
		title.setText(showNum ? item.getTitle() + " (" + item.getNum() + ")" : item.getTitle());
		// Without checkable, the check mark drawable is removed. Because checkable is final, every
		// row of this adapter is treated alike, so the mark never needs restoring.
		if (!checkable) {
			title.setCheckMarkDrawable(null);
		}
		// Unchecked whenever the dialog is not checkable, whatever the item's selected flag says.
		title.setChecked(checkable && item.isSelected());
		title.setTextColor(context.getResources().getColor(item.isEnabled() ? R.color.main_text : R.color.gray));
		return convertView;
	}
}
