/*
 * Shows the users who liked one item, identified by the module and moduleId extras, in a
 * pull-to-refresh list loaded fifteen at a time. Every load goes through createTask, which
 * advances the shared page counter. The refresh flag set before each call tells the single
 * listener whether to replace the list or append to it. The footer acts as a load-more button and
 * is shown only after a full page arrives.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.LikeUserAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask.TaskListener;
import cn.com.belterix.clover.album.task.FindUserListTask;
import cn.com.belterix.clover.album.tools.TaskFactory;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.LikeUser;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;

import com.ioc.view.BaseActivity;
import com.tools.HttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞用户列表
 */
public class LikeUserView extends BaseActivity implements RefreshListView.OnTaskDoingListener {
	
	/**
	 * A page of exactly this size makes the footer visible. Anything shorter is taken as the end
	 * of the list.
	 */
	private static final int LIMIT = 15;
	private String module;
	private String moduleId;
	
	private RefreshListView mListView;
	private LikeUserAdapter mAdapter;
	private View footerView;
	private HeaderView header;
	
	private int page = 0;
	private boolean refresh;
	private int likeCount;
	
	private List<LikeUser> users = new ArrayList<LikeUser>();
	private HttpUtils httpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member_layout);
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		header = new HeaderView(this);
		header.onCreate(savedInstanceState);
		likeCount = getIntent().getIntExtra("likeCount", 0);
		module = getIntent().getStringExtra("module");
		moduleId = getIntent().getStringExtra("moduleId");
		// The title starts from the count the caller passed and is replaced by the list size once
		// pages are appended.
		header.setTitle(likeCount + getString(R.string.view_comment_praise_count));
		mListView = (RefreshListView) findViewById(R.id.listView);
		footerView = getLayoutInflater().inflate(R.layout.list_footerview_layout, null);
		footerView.setOnClickListener(loadMoreClickListener);
		footerView.setVisibility(View.GONE);
		// Removes the list's own footer, so only the load-more footer remains, hidden until a full
		// page arrives.
		mListView.removeFooterView();
		mListView.addFooterView(footerView);
		mAdapter = new LikeUserAdapter(this, httpUtils);
		mListView.setOnTaskDoingListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(onItemListener);
		// refresh is still false here, so the first page goes through the append path.
		loadData();
	}
	
	private OnItemClickListener onItemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			LikeUser lu = (LikeUser) parent.getAdapter().getItem(position);
			if (null != lu) {
				UIhelper.toSinature(LikeUserView.this, lu.getUid(), lu.getRole(), null);
			}
		}
	};
	
	private void loadData() {
		mListView.showHeaderView();
		mListView.startLoadingAnimation();
		createTask(mTaskListener);
	}

	private View.OnClickListener loadMoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			refresh = false;
			createTask(mTaskListener);
		}
	};

	private TaskListener<List<LikeUser>> mTaskListener = new TaskListener<List<LikeUser>>() {
		public void onSucess(List<LikeUser> result) {
			mListView.refreshingDataComplete();
			if (result.size() == LIMIT) {
				footerView.setVisibility(View.VISIBLE);
			} else {
				footerView.setVisibility(View.GONE);
			}
			if (!refresh) {
				for (LikeUser likeUser : result) {
					// Users already in the list are skipped, so overlapping pages don't show
					// anyone twice.
					if (!users.contains(likeUser)) {
						users.add(likeUser);
					}
					mAdapter.setList(users);
					header.setTitle(users.size() + getString(R.string.view_comment_praise_count));
				}
			} else {
				// A refresh replaces the list entirely, and the title is not updated on this path.
				users.clear();
				users.addAll(result);
				mAdapter.setList(users);
			}
		};

		public void onFailed(AlbumConnectException exception) {
			// Undoes createTask's increment, so a retry requests the same page.
			page--;
			mListView.refreshingDataComplete();
			FoxToast.showWarning(LikeUserView.this, exception.getCause().getMessage(), 1000);
		};
	};

	private void createTask(TaskListener<List<LikeUser>> taskListener) {
		FindUserListTask mTask = (FindUserListTask) TaskFactory.getTaskInstance(
				LikeUserView.this, 1);
		mTask.setTaskListener(taskListener);
		// page 0 becomes "1". After refreshingData resets it to 0, the next request is page 1
		// again.
		mTask.execute(module, moduleId, ++page + "", LIMIT + "");
	}

	@Override
	public void refreshingData(RefreshListView view) {
		// Resetting page and setting refresh makes the next response replace the list instead of
		// appending.
		page = 0;
		refresh = true;
		loadData();
	}

	@Override
	public void loadMoreData(RefreshListView view) {
		refresh = false;
		loadData();
	}
}
