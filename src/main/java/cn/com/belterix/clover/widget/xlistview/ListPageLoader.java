package cn.com.belterix.clover.widget.xlistview;

import android.os.AsyncTask;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.widget.FoxToast;

import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages a server list (its URL plus page and limit) into the items of an IXListView: a pull (or
 * onRefresh) loads page 1 afresh, the bottom the next page, and a short page ends the paging. The
 * class feed, the class notices, a group's notices and a note's comments load through it.
 */
public abstract class ListPageLoader<T> implements IXListViewRefreshListener, IXListViewLoadMore {

	private final IXListView listView;
	private final List<T> items;
	private final int limit;
	private int page = 1;

	/** pullRefresh: the list also refreshes on a pull (and on its first layout). */
	protected ListPageLoader(IXListView listView, List<T> items, int limit, boolean pullRefresh) {
		this.listView = listView;
		this.items = items;
		this.limit = limit;
		if (pullRefresh) {
			listView.setPullRefreshEnable(this);
		}
		listView.setPullLoadEnable(this);
	}

	/** The list's URL, without page and limit. */
	protected abstract String url();

	/** The items of one page of the reply. */
	protected abstract List<T> parse(String json);

	/** Called on the main thread after the items changed. */
	protected abstract void onLoaded();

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
		final int requestPage = page;
		BaseTask<Void, List<T>> task = new BaseTask<Void, List<T>>() {
			@Override
			protected List<T> doInBackground(Void... params) {
				try {
					HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
					Map<String, Object> query = new HashMap<String, Object>();
					query.put("page", requestPage);
					query.put("limit", limit);
					return parse(httpUtils.httpGetForString(mContext, HttpUtils.formatUrl(url(), query)));
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<List<T>>() {
			@Override
			public void onSucess(List<T> result) {
				listView.stopRefresh();
				listView.stopLoadMore();
				if (requestPage == 1) {
					items.clear();
				}
				for (T item : result) {
					if (!items.contains(item)) {
						items.add(item);
					}
				}
				if (result.size() < limit) {
					listView.disablePullLoad();
				} else {
					listView.setPullLoadEnable(ListPageLoader.this);
				}
				onLoaded();
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				listView.stopRefresh();
				listView.setLoadFailed();
				// the footer's retry asks for the failed page again, the first one too
				if (page == requestPage) {
					page--;
				}
				FoxToast.showException(AppContext.getInstance(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
