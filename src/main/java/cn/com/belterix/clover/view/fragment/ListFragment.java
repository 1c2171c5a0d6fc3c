/*
 * Provides the paging base for list pages. onCreateView inflates the subclass layout, wires the
 * adapter and the pull listeners, runs the subclass's onCreateView hook and then starts a refresh.
 * Subclasses keep page and pageLimit, run their own task in onRefresh or onLoadMore, and give that
 * task a TaskListenerAdapter. Its callbacks filter the page, merge it into datas, switch load more
 * on or off, redraw the adapter, swap between the list and the empty view, and finally call
 * afterExec.
 */
package cn.com.belterix.clover.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;

import com.ioc.view.BaseFragment;
import com.joanzapata.android.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list page: the layout from {@link #getLayoutResId()} holds an IXListView
 * ({@code R.id.listview}) and an empty view ({@code R.id.empty_view}). The first page loads when
 * the view is built; subclasses load pages in onRefresh / onLoadMore and hand the results to a
 * {@link TaskListenerAdapter}.
 *
 * @param <D> the list a load returns
 * @param <T> one row
 */
public abstract class ListFragment<D extends List<T>, T> extends BaseFragment
		implements IXListViewRefreshListener, IXListViewLoadMore {

	/** Load codes: 272 appends the next page, 273 replaces the list. */
	protected static final int LOAD_MORE = 272;
	protected static final int LOAD_REFRESH = 273;
	/** Codes handed to afterExec: 274 a page arrived, 275 the load failed. */
	protected static final int EXEC_SUCCESS = 274;
	protected static final int EXEC_FAILED = 275;

	protected AppContext app = AppContext.getInstance();
	/**
	 * Holds the rows shown. Subclass adapters are bound to this same list, so it is cleared and
	 * filled in place and is never replaced.
	 */
	protected ArrayList<T> datas = new ArrayList<T>();
	/**
	 * Pages count from 1. A refresh sets page to 1, and load more increases it before loading.
	 */
	protected int page = 1;
	protected int pageLimit = 15;
	protected IXListView mListView;
	private View emptyView;

	protected abstract int getLayoutResId();

	protected abstract BaseAdapter getAdapter();

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutResId(), null);
		mListView = (IXListView) view.findViewById(R.id.listview);
		emptyView = view.findViewById(R.id.empty_view);
		mListView.setAdapter(getAdapter());
		mListView.setPullRefreshEnable(this);
		mListView.setPullLoadEnable(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				onListItemClick(mListView, v, position, id);
			}
		});
		// The hook runs after the adapter and listeners are set and before startRefresh, so a
		// subclass's header views are ready when the first page arrives.
		onCreateView(inflater, view);
		mListView.startRefresh();
		return view;
	}

	/** Called once the view is inflated and bound, before the first page loads. */
	protected void onCreateView(BaseLayoutInflater inflater, View container) {
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	/** Lets a subclass adjust a page before it is shown. */
	protected D filter(D result) {
		return result;
	}

	/** Called after each load with EXEC_SUCCESS and the page, or EXEC_FAILED and the error. */
	protected void afterExec(int code, Object result) {
	}

	public void updateEmptyStatus(boolean empty) {
		mListView.setVisibility(empty ? View.GONE : View.VISIBLE);
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	/** Puts a loaded page into the list: LOAD_REFRESH replaces it, LOAD_MORE appends. */
	protected class TaskListenerAdapter implements BaseTask.TaskListener<D> {
		private final int type;

		public TaskListenerAdapter(int type) {
			this.type = type;
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onSucess(D result) {
			// The filtered page is what gets added to datas, counted for the short-page check and
			// passed to afterExec.
			result = filter(result);
			mListView.stopRefresh();
			mListView.stopLoadMore();
			if (type == LOAD_REFRESH) {
				// The list is cleared only on a refresh, and only once the new page has arrived,
				// so the old rows stay visible while it loads.
				datas.clear();
			}
			if (result != null) {
				datas.addAll(result);
			}
			// A short page means there is nothing more to load.
			if (result == null || result.size() < pageLimit) {
				// With pageLimit 15, a page of 15 rows keeps load more on. A page of 9 rows, or
				// null, switches it off until a full page comes back.
				mListView.disablePullLoad();
			} else {
				mListView.setPullLoadEnable(ListFragment.this);
			}
			// a QuickAdapter keeps its own copy of the rows it was given
			if (getAdapter() instanceof BaseQuickAdapter) {
				((BaseQuickAdapter<T, ?>) getAdapter()).replaceAll(datas);
			} else {
				getAdapter().notifyDataSetChanged();
			}
			updateEmptyStatus(datas.isEmpty());
			afterExec(EXEC_SUCCESS, result);
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			if (type == LOAD_MORE) {
				// This undoes the increment from onLoadMore: a failed page 3 sets page back to 2,
				// so the next load more asks for page 3 again.
				page--;
			}
			mListView.stopRefresh();
			mListView.setLoadFailed();
			// The empty view is shown only when there are no rows at all, so a failed next page
			// leaves the loaded rows in place.
			if (datas.isEmpty()) {
				updateEmptyStatus(true);
			}
			// The toast needs an attached activity, so a page that has already left its activity
			// shows none.
			if (getActivity() != null) {
				FoxToast.showWarning(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT);
			}
			afterExec(EXEC_FAILED, exception);
		}
	}
}
