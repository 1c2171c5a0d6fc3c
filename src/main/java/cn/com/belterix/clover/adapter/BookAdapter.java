/*
 * Adapts a list of books to rows with a name and a cover. Rows are reused when the list hands back
 * a convertView, and covers load through the app's shared BitmapManager.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.bean.BookBean;

import java.util.List;

/**
 * Textbooks, one row each: the cover and the name.
 */
public class BookAdapter extends BaseAdapter {

	private List<BookBean> list;
	private Context context;

	/** The list is held, not copied: the screen fills it and calls setList or notifies. */
	public BookAdapter(List<BookBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public void setList(List<BookBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		// A recycled row is reused as is, and its name and cover are overwritten below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_book, parent, false);
		}
		BookBean book = list.get(position);
		((TextView) convertView.findViewById(R.id.books_book_name)).setText(book.getName());
		// The cover URL from the book is passed to the BitmapManager as it is.
		AppContext.getInstance().getBitmapManager().displayImage(book.getCoverUrl(),
				(ImageView) convertView.findViewById(R.id.books_book_image));
		return convertView;
	}
}
