/*
 * Shows a group's members and lets the user act on them. The list is fetched with a GET to
 * forum/{hostId}/{forumId}/{fieldId}/members, parsed by Gson, and stored in members, which the
 * inner MemberAdapter reads on every call. A tap goes to onMemberClick, which either returns the
 * member as an @mention result or opens the member's page. A long press, wired only for the
 * creator, goes confirmRemove → removeMember. removeMember calls TweetService, records a removal
 * message in the local chat store, and then drops the member from the shown list.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.InputAction;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.AddGroupMemResult;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.manager.dto.Members;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.tweet.service.TweetService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ioc.view.BaseActivity;
import com.tools.HttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a group chat (extras Id, FieldId, ForumRole, ForumFlag, groupName). Opened with
 * the ACTION_AT action from the chat, tapping a member returns them as "member" for an @mention;
 * otherwise it opens the member's page. The creator of a group that is not a system group
 * (ForumRole "2", ForumFlag false) removes a member with a long press.
 */
public class GroupMemberActivity extends BaseActivity implements RefreshListView.OnTaskDoingListener {

	/**
	 * The extra ForumRole must equal this value, and the group must not be a system group, for the
	 * long-press removal handler to be installed at all.
	 */
	private static final String FORUM_ROLE_CREATER = "2";

	private AppContext appContext;
	private HttpUtils httpUtils;
	private long forumId;
	private long fieldId;
	private String forumRole;
	private boolean isSystemForum;
	private String groupName;
	/**
	 * Set once in onCreate from the intent action; switches a tap from opening the member's page
	 * to returning the member to the caller.
	 */
	private boolean isAt;
	private RefreshListView mListView;
	/**
	 * Replaced as a whole by each load and can become null when a load yields no result; getCount
	 * treats null as an empty list.
	 */
	private List<Members> members = new ArrayList<Members>();
	/**
	 * Created with the activity; the inner adapter has no list of its own and always reads the
	 * outer members field, so reassigning members is enough before notifying.
	 */
	private MemberAdapter adapter = new MemberAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member_layout);
		appContext = (AppContext) getApplication();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		// Missing keys fall back to Bundle defaults: 0 for the ids, false for ForumFlag and null
		// for role and name. A null role leaves long-press removal off.
		Bundle b = getIntent().getExtras();
		forumId = b.getLong("Id");
		fieldId = b.getLong("FieldId");
		forumRole = b.getString("ForumRole");
		isSystemForum = b.getBoolean("ForumFlag");
		groupName = b.getString("groupName");
		// Comparing from the constant's side makes a null intent action simply mean "not @ mode".
		isAt = InputAction.ACTION_AT.getActionValue().equals(getIntent().getAction());

		HeaderView header = new HeaderView(this);
		header.onCreate(savedInstanceState);
		header.setTitle(groupName);
		mListView = (RefreshListView) findViewById(R.id.listView);
		// The members come in one request, so the list has no paging footer; loadMoreData only
		// completes.
		mListView.removeFooterView();
		mListView.setOnTaskDoingListener(this);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read through the parent's adapter rather than by indexing members,
				// and a null item is skipped, so only rows that map to a member react.
				Members member = (Members) parent.getAdapter().getItem(position);
				if (member != null) {
					onMemberClick(member);
				}
			}
		});
		// Other users, and creators of system groups, get no long-press handler, so a long press
		// does nothing for them.
		if (FORUM_ROLE_CREATER.equals(forumRole) && !isSystemForum) {
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					Members member = (Members) parent.getAdapter().getItem(position);
					// Returning false for the host's own row leaves the press unconsumed and shows
					// no dialog, so the creator can never remove themselves.
					if (member == null || appContext.getHost().getId().equals(member.getUid())) {
						return false;
					}
					confirmRemove(member);
					return true;
				}
			});
		}
		// The first load runs on the same path as a pull-to-refresh.
		refreshingData(mListView);
	}

	private void onMemberClick(Members member) {
		// In @ mode, tapping your own row does nothing and the page stays open. Any other member
		// is returned under "member" with RESULT_OK.
		if (isAt) {
			if (!appContext.getHost().getId().equals(member.getUid())) {
				Intent data = new Intent();
				data.putExtra("member", member);
				setResult(RESULT_OK, data);
				finish();
			}
		} else {
			UIhelper.toSinature(this, member.getUid(), member.getRole(), member.getName());
		}
	}

	@Override
	public void refreshingData(RefreshListView view) {
		// Shows the refresh header and its animation so that the first load from onCreate looks
		// like a pull-to-refresh.
		mListView.showHeaderView();
		mListView.startLoadingAnimation();
		BaseTask<Void, List<Members>> task = new BaseTask<Void, List<Members>>() {
			@Override
			protected List<Members> doInBackground(Void... params) {
				List<Members> result = null;
				try {
					// With the host user 7, forum 12 and field 3, this is the HTTP host followed
					// by "services/lexin/forum/7/12/3/members".
					String url = httpUtils.getHost() + "services/lexin/forum/" + appContext.getHost().getId() + "/"
							+ forumId + "/" + fieldId + "/members";
					String json = httpUtils.httpGetForString(GroupMemberActivity.this, url);
					// The anonymous TypeToken subclass keeps the generic element type, so Gson
					// builds Members objects rather than maps.
					result = new Gson().fromJson(json, new TypeToken<List<Members>>() {
					}.getType());
				} catch (Exception e) {
					// Any failure, network or parsing, is wrapped and passed to publishProgress.
					// The returned result stays null.
					publishProgress(new AlbumConnectException(e));
				}
				return result;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<List<Members>>() {
			@Override
			public void onSucess(List<Members> result) {
				// Completion is signalled on both success and failure, so the refresh animation
				// always stops.
				mListView.refreshingDataComplete();
				// Assigns the parsed list as is, so a null result empties the view through the
				// null guard in getCount.
				members = result;
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				mListView.refreshingDataComplete();
				FoxToast.showWarning(GroupMemberActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		task.execute();
	}

	@Override
	public void loadMoreData(RefreshListView view) {
		// No paging, so a load-more request is closed at once.
		mListView.loadMoreDataComplete();
	}

	private void confirmRemove(final Members member) {
		final FoxConfirmDialog dialog = new FoxConfirmDialog(this, getString(R.string.notice_msg),
				getString(R.string.s3_group_member_remove_confirm, member.getName()));
		dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				// The dialog is dismissed before the removal request starts, so the request runs
				// with no dialog on screen.
				dialog.dismiss();
				removeMember(member);
			}
		}).setOnNegativeButtonClickListener(null);
		dialog.show();
	}

	/**
	 * Removes the member on the server and, only if the server reports success, writes a "member
	 * removed" system message into the group's local chat history, stamped with the server's
	 * dateline. Both steps run off the UI thread. The UI list changes only in the listener.
	 */
	private void removeMember(final Members member) {
		BaseTask<Void, AddGroupMemResult> task = new BaseTask<Void, AddGroupMemResult>() {
			@Override
			protected AddGroupMemResult doInBackground(Void... params) {
				AddGroupMemResult result = null;
				try {
					TweetService service = (TweetService) BeanFactoryProxy.getBean("tweetService");
					result = service.forumMemberOperate(appContext.getHost().getId(), forumId, member.getUid(), true,
							false, appContext);
					if (result != null && result.isSuccess()) {
						// forumId + "" turns the numeric group id into the string key the local
						// store takes.
						XmppDbTool.getInstance(appContext).groupOperateMembers(forumId + "", groupName,
								getString(R.string.s3_group_mem_remove, member.getName()), SysType.GROUP_MEM_REMOVE,
								result.getDateline());
					}
				} catch (Exception e) {
					// Failures from the service call or the local write are wrapped the same way
					// as in the load task.
					publishProgress(new AlbumConnectException(e));
				}
				return result;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<AddGroupMemResult>() {
			@Override
			public void onSucess(AddGroupMemResult result) {
				if (result.isSuccess()) {
					// The member object is the one taken from this list by the long press, so
					// removal matches it even if Members does not override equals.
					members.remove(member);
					adapter.notifyDataSetChanged();
				} else {
					// A server refusal leaves the list unchanged and shows the server's message.
					FoxToast.showWarning(GroupMemberActivity.this, result.getMsg(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				FoxToast.showWarning(GroupMemberActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		task.execute();
	}

	private class MemberAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return members == null ? 0 : members.size();
		}

		@Override
		public Object getItem(int position) {
			// Used only for positions below getCount, so a null members list is never indexed
			// here.
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when given one, and inflates only on first use.
			if (convertView == null) {
				convertView = LayoutInflater.from(GroupMemberActivity.this).inflate(
						R.layout.item_conversation_contact_child, parent, false);
			}
			Members member = members.get(position);
			((TextView) convertView.findViewById(R.id.view_item_contact_child_tv)).setText(member.getName());
			// The avatar URL is built from the HTTP host and the member's uid, with default_avatar
			// shown until the image is ready.
			appContext.getBitmapManager().displayRoundImage(Constants.buildAvatarUrl(httpUtils.getHost(),
					member.getUid()), (ImageView) convertView.findViewById(R.id.view_item_contact_child_icon),
					R.drawable.default_avatar);
			return convertView;
		}
	}
}
