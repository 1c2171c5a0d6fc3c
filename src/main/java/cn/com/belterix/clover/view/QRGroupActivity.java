/*
 * Opened with a scanned group code. The extra is a GroupQRModel whose id is parsed as the forum
 * id. On create, TweetService loads the forum info for GROUP_FIELD on a background task, and the
 * group name is shown with its member total. The submit button asks the service to add the host to
 * that forum. Both tasks pass any exception to publishProgress as an AlbumConnectException and
 * return null. uid, forumId and tweetService are set in onCreate before either task can run.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.ForumMemberDTO;
import cn.com.belterix.clover.entity.AddGroupMemResult;
import cn.com.belterix.clover.model.GroupQRModel;
import cn.com.belterix.tweet.service.TweetService;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;

/**
 * A scanned group code (extra groupCode): shows the group and adds the user to it.
 */
public class QRGroupActivity extends BaseActivity {

	/** The field of the groups that have a code (GroupInfoActivity shows the code for field 3). */
	private static final long GROUP_FIELD = 3L;

	private long forumId;
	/**
	 * The host's own id; it is sent both as the one acting and as the member added.
	 */
	private String uid;
	private TweetService tweetService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_qr_join);
		HeaderView headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.s1_join_group);
		GroupQRModel model = (GroupQRModel) getIntent().getSerializableExtra("groupCode");
		// A non-numeric id makes Long.parseLong throw NumberFormatException here, during onCreate.
		forumId = Long.parseLong(model.getId());
		uid = AppContext.getInstance().getHost().getId();
		tweetService = BeanFactoryProxy.getBean(BeanFactoryProxy.TweetService);
		((TextView) findViewById(R.id.qr_join_info)).setText(getString(R.string.s1_group_code, model.getId()));
		findViewById(R.id.qr_join_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				joinGroup();
			}
		});
		// Runs at once so the group is shown before the user joins.
		loadGroup();
	}

	private void loadGroup() {
		BaseTask<Void, ForumMemberDTO> task = new BaseTask<Void, ForumMemberDTO>() {
			@Override
			protected ForumMemberDTO doInBackground(Void... params) {
				try {
					return tweetService.loadForumInfo(uid, forumId, GROUP_FIELD, mContext);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<ForumMemberDTO>() {
			@Override
			public void onSucess(ForumMemberDTO result) {
				((TextView) findViewById(R.id.qr_join_name)).setText(
						getString(R.string.s1_group_name_total, result.getName(), result.getTotal()));
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.execute();
	}

	private void joinGroup() {
		BaseTask<Void, AddGroupMemResult> task = new BaseTask<Void, AddGroupMemResult>() {
			@Override
			protected AddGroupMemResult doInBackground(Void... params) {
				try {
					// uid is passed twice: as the user making the request and as the member to
					// add.
					return tweetService.forumMemberOperate(uid, forumId, uid, false, false, mContext);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<AddGroupMemResult>() {
			@Override
			public void onSucess(AddGroupMemResult result) {
				// A refused join shows a general operation-failed text, not a message from the
				// server.
				if (result.isSuccess()) {
					FoxToast.showToast(getApplicationContext(), R.string.s1_join_group_done, Toast.LENGTH_SHORT);
					finish();
				} else {
					FoxToast.showException(getApplicationContext(), R.string.s1_operation_failed, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				// A network failure shows the exception's own message.
				FoxToast.showException(getApplicationContext(), exception.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		task.execute();
	}
}
