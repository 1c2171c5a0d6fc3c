/*
 * Lists all textbooks on one page and opens a chosen one in BookDetailFragment. ListFragment
 * supplies the list, the data list datas and the refresh and load-more hooks. onRefresh fetches
 * the books in the background and hands them to the refresh listener, while onLoadMore reports an
 * empty page at once.
 */
package cn.com.belterix.xiaona;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.BookAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.BookApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.BookBean;
import cn.com.belterix.clover.bean.BookListResult;
import cn.com.belterix.clover.view.fragment.ListFragment;
import cn.com.belterix.clover.widget.HeaderView;

import java.util.ArrayList;

/**
 * The book corner: the textbooks of the textbook service (all grades, volumes and editions); a
 * book opens its units and lessons (BookDetailFragment).
 */
public class BookListFragment extends ListFragment<ArrayList<BookBean>, BookBean> {

	private BookAdapter adapter;

	@Override
	protected int getLayoutResId() {
		return R.layout.s6_list_page;
	}

	@Override
	protected BaseAdapter getAdapter() {
		if (adapter == null) {
			// Built once over datas, the list the base class fills, so later refreshes show
			// through the same adapter.
			adapter = new BookAdapter(datas, getActivity());
		}
		return adapter;
	}

	@Override
	protected void onCreateView(BaseLayoutInflater inflater, View container) {
		HeaderView header = new HeaderView(container);
		header.onCreate(null);
		header.setTitle(R.string.book_corner);
		header.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			@Override
			public boolean onClick(View v) {
				getFragmentManager().popBackStack();
				return true;
			}
		});
	}

	@Override
	public void onRefresh() {
		BaseTask<Void, ArrayList<BookBean>> task = new BaseTask<Void, ArrayList<BookBean>>() {
			@Override
			protected ArrayList<BookBean> doInBackground(Void... params) {
				try {
					BookListResult result = new BookApiImpl().getBookList("", "", "");
					// A null data list becomes an empty one, so the listener always gets a list;
					// otherwise the books are copied into a fresh ArrayList.
					return result.getData() == null ? new ArrayList<BookBean>()
							: new ArrayList<BookBean>(result.getData());
				} catch (AlbumConnectException e) {
					// The exception is published as progress, and null is returned.
					publishProgress(e);
				}
				return null;
			}
		};
		task.setTaskListener(new TaskListenerAdapter(LOAD_REFRESH));
		task.asynExecute();
	}

	/** The service sends every book at once: there is no next page. */
	@Override
	public void onLoadMore() {
		// The empty page is reported at once, with no network call.
		new TaskListenerAdapter(LOAD_MORE).onSucess(new ArrayList<BookBean>());
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// ListView positions count header views, so these are subtracted: with one header,
		// position 1 is book 0.
		int index = position - l.getHeaderViewsCount();
		// Taps on a header or footer give an index outside datas and are ignored.
		if (index >= 0 && index < datas.size()) {
			BookDetailFragment detail = new BookDetailFragment();
			Bundle args = new Bundle();
			// The key "book" is the one BookDetailFragment reads.
			args.putSerializable("book", datas.get(index));
			detail.setArguments(args);
			UIhelper.addFragmentToStack(getActivity(), detail);
		}
	}
}
