/*
 * Base for list screens that load their rows in pages. A subclass calls setContentView with its
 * layout, title and list id, and supplies loadPage and getItemView. The list's pull-refresh and
 * load-more call onRefresh and onLoadMore, which both set page and call load. load cancels any
 * load still running, starts the new one, and merges the rows into items when the listener hears
 * back.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;

import com.ioc.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list that loads a page at a time: pulling it down loads the first page again, reaching
 * its end loads the next. A screen says how a page loads and how a row looks; the layout holds the
 * list and a view "empty_view" over it, shown while there is nothing, which leaves the list
 * visible so that it can still be pulled to refresh.
 */
abstract class PagedListActivity<T> extends BaseActivity implements IXListViewRefreshListener, IXListViewLoadMore {

	/**
	 * A page shorter than this is taken as the last one.
	 */
	protected static final int PAGE_SIZE = 15;

	protected final List<T> items = new ArrayList<T>();
	protected final BaseAdapter adapter = new ItemAdapter();
	protected IXListView listView;
	private View emptyView;
	/**
	 * The page being loaded or last loaded, counted from 1.
	 */
	private int page = 1;
	/**
	 * The newest load, kept so that the next load can cancel it.
	 */
	private BaseTask<?, ?> listTask;

	/**
	 * Starts loading the page and returns its task. The listener gets the page's rows, or null
	 * where the server refused the page (the screen has said why): the list then stays.
	 */
	protected abstract BaseTask<?, ?> loadPage(int page, BaseTask.TaskListener<List<T>> listener);

	/** The row of the item. */
	protected abstract View getItemView(T item, View convertView, ViewGroup parent);

	/** Shows the layout with the title; back closes the screen. */
	protected void setContentView(int layoutRes, int titleRes, int listId) {
		// Must run before any load, because the listeners use listView and emptyView; the layout
		// needs header_title, header_back and empty_view.
		setContentView(layoutRes);
		((TextView) findViewById(R.id.header_title)).setText(titleRes);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (IXListView) findViewById(listId);
		emptyView = findViewById(R.id.empty_view);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(this);
		listView.setPullLoadEnable(this);
	}

	@Override
	public void onRefresh() {
		page = 1;
		load();
	}

	@Override
	public void onLoadMore() {
		page++;
		load();
	}

	private void load() {
		if (listTask != null) {
			// Cancels a load that is still running, so an earlier page arriving late cannot mix
			// into the newer one.
			listTask.cancel(true);
		}
		// Captured because page may change before the reply arrives.
		final int loadPage = page;
		listTask = loadPage(loadPage, new BaseTask.TaskListener<List<T>>() {
			@Override
			public void onSucess(List<T> result) {
				listView.stopRefresh();
				listView.stopLoadMore();
				// Null means the server refused the page: the spinners stop, but the rows and page
				// stay as they were.
				if (result == null) {
					return;
				}
				if (loadPage == 1) {
					items.clear();
				}
				items.addAll(result);
				// 15 rows keep load-more on and 7 end it; a full page switches load-more back on,
				// since a refresh may come after an earlier end.
				if (result.size() < PAGE_SIZE) {
					listView.disablePullLoad();
				} else {
					listView.setPullLoadEnable(PagedListActivity.this);
				}
				adapter.notifyDataSetChanged();
				// Set after the adapter is notified, from all rows rather than this page alone.
				emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				listView.stopRefresh();
				listView.setLoadFailed();
				// the footer's retry loads the failed page again, the first one too
				page = loadPage - 1;
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
	}

	private class ItemAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			return getItemView(items.get(position), convertView, parent);
		}
	}
}
