/*
 * Shows the users who picked one answer of a notice vote. onCreate reads the title, notice id and
 * answer id from the launching intent, sets up the header and an empty user adapter, then starts
 * one background load. The task's listener either fills the adapter and hides the placeholder, or
 * shows the placeholder. A loading window covers the screen from the start of the request until
 * either callback hides it.
 */
package cn.com.belterix.clover.view.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.NoticeVoteUserAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.bean.NoticeVoteUserBean;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.tweet.service.TweetService;

import com.ioc.view.BaseActivity;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.HttpUtils;
import com.utils.CollectionUtils;
import com.widget.RotateImageView;

public class NoticeVoteItemDetailActivity extends BaseActivity {
	/**
	 * These come from the intent extras; all three stay null when the intent has none, and the
	 * load then runs with null ids.
	 */
	private String title ,noticeId ,voteAnswerId;
	@Bind(R.id.header_back)
	RotateImageView headerBack;
	@Bind(R.id.header_title)
	TextView headerTitle;
	@Bind(R.id.user_list)
	ListView userList;
	@Bind(R.id.emptyView)
	View emptyView;
	private LoadingWindow mLoading;
	private TweetService tweetService;
	NoticeVoteUserAdapter adapter ;
	private Context context;
	HttpUtils httpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_vote_item_detail);
		context = this;
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		// Both helpers are looked up by name; only tweetService is used by the load.
		tweetService = (TweetService) BeanFactoryProxy.getBean("tweetService");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			title = bundle.getString("title");
			noticeId = bundle.getString("noticeId");
			voteAnswerId = bundle.getString("voteAnswerId");
		}
		headerTitle.setText(title);
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter = new NoticeVoteUserAdapter(this);
		userList.setAdapter(adapter);
		// This runs once per creation of the activity, and nothing here loads the list again.
		requestVoteUser(noticeId,voteAnswerId);

	}

	/**
	 * The task is kept so that a new request can cancel one that is still running.
	 */
	private BaseTask<Void, NoticeVoteUserBean> requestVoteUserTask;
	private void requestVoteUser(final String id,final String voteAnswerId) {
		showLoadingDialog();
		// Only a RUNNING task is cancelled; a pending or finished one is simply replaced.
		if (requestVoteUserTask != null
				&& requestVoteUserTask.getStatus() == AsyncTask.Status.RUNNING) {
			requestVoteUserTask.cancel(true);
		}
		requestVoteUserTask = new BaseTask<Void, NoticeVoteUserBean>() {
			@Override
			protected NoticeVoteUserBean doInBackground(Void... params) {
				NoticeVoteUserBean data = null;
				try {
					data = tweetService.loadNoticeVoteUser(context,id,voteAnswerId);
				} catch (Exception e) {
					// On an error the exception goes out through publishProgress and data stays
					// null, so null is returned.
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		requestVoteUserTask.setTaskListener(new BaseTask.TaskListener<NoticeVoteUserBean>() {
			@Override
			public void onSucess(NoticeVoteUserBean result) {
				hideLoadingDialog();
				// A null result, or one not marked successful, only hides the loading window and
				// leaves the list and placeholder as they were.
				if (result != null) {
					if (result.isSuccess()) {
						if (!CollectionUtils.isEmpty(result.getUsers())) {
							adapter.setDatas(result.getUsers());
							emptyView.setVisibility(View.GONE);
						} else {
							emptyView.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				emptyView.setVisibility(View.VISIBLE);
				FoxToast.showException(
						getApplicationContext(), R.string.ex_network_error,Toast.LENGTH_SHORT);
			}
		});
		// Runs on the shared thread pool instead of AsyncTask's default serial executor, so it
		// does not wait behind other tasks.
		requestVoteUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 显示加载框
	 */
	private void showLoadingDialog() {
		// The window is created once on first use over the decor view, then reused.
		if (mLoading == null)
			mLoading = new LoadingWindow(this, getWindow().getDecorView());
		mLoading.show();
	}

	/**
	 * 隐藏加载框
	 */
	private void hideLoadingDialog() {
		// Does nothing if the window was never created.
		if (mLoading != null) {
			mLoading.dismiss();
		}
	}
}
