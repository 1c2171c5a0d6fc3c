package cn.com.belterix.clover.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ActivenessRankItemAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ActivenessApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.entity.ActivenessClassItem;
import cn.com.belterix.clover.entity.ActivenessRankResult;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;

import com.ioc.view.BaseActivity;
import com.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Last week's activeness rank of the school's classes, page by page.
 */
public class ActivenessRankHistoryView extends BaseActivity {

	private static final int LIMIT = 20;

	private IXListView listView;
	private View emptyView;
	private ActivenessRankItemAdapter adapter;
	private final List<ActivenessClassItem> items = new ArrayList<>();
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activeness_rank);
		((TextView) findViewById(R.id.header_title)).setText(R.string.s1_activeness_last_week_rank);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emptyView = findViewById(R.id.empty_view);
		listView = (IXListView) findViewById(R.id.rank_list);
		adapter = new ActivenessRankItemAdapter(this, ActivenessRankItemAdapter.VIEW_ACTIVITY);
		adapter.setList(items);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(new IXListViewRefreshListener() {
			@Override
			public void onRefresh() {
				load(1);
			}
		});
		listView.setPullLoadEnable(new IXListViewLoadMore() {
			@Override
			public void onLoadMore() {
				load(page + 1);
			}
		});
		listView.startRefresh();
	}

	private void load(final int toPage) {
		BaseTask<Void, ActivenessRankResult> task = new BaseTask<Void, ActivenessRankResult>() {
			@Override
			protected ActivenessRankResult doInBackground(Void... params) {
				try {
					return new ActivenessApiImpl().getActvnsRank(toPage, LIMIT);
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<ActivenessRankResult>() {
			@Override
			public void onSucess(ActivenessRankResult result) {
				listView.stopRefresh();
				listView.stopLoadMore();
				if (!result.isSuccess()) {
					FoxToast.showException(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
					return;
				}
				page = toPage;
				if (toPage == 1) {
					items.clear();
				}
				if (!CollectionUtils.isEmpty(result.getList())) {
					items.addAll(result.getList());
				}
				adapter.notifyDataSetChanged();
				emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				listView.stopRefresh();
				listView.stopLoadMore();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
