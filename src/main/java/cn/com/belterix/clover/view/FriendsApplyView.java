/*
 * Lists pending friend requests and requests to join the host's groups in one list, loaded off the
 * UI thread. Each row can be accepted or refused. Refreshing and handling both go through
 * BaseTask; handling sends one request to ContactService and, on success, removes that entry from
 * the shared list that the adapter reads.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.GroupInfoModel;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ApplyListResult;
import cn.com.belterix.clover.model.NewApply;
import cn.com.belterix.clover.model.NewFriend;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.lechat.core.service.ContactService;

import com.google.gson.Gson;
import com.ioc.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The pending friend requests (NewFriend) and requests to join the host's groups (NewApply), opened
 * from their system message. Each can be accepted or refused; a handled request leaves the list.
 */
public class FriendsApplyView extends BaseActivity {

	private AppContext appContext;
	private ContactService contactService;
	/**
	 * Holds NewFriend and NewApply objects side by side. Every non-NewFriend entry is treated as a
	 * NewApply by deal and getView.
	 */
	private List<Object> applies = new ArrayList<Object>();
	/**
	 * Reads the applies field through the outer instance, so replacing the list in loadApplies is
	 * seen after notifyDataSetChanged.
	 */
	private ApplyAdapter adapter = new ApplyAdapter();
	private TextView emptyView;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_friends_apply);
		appContext = (AppContext) getApplication();
		contactService = (ContactService) BeanFactoryProxy.getBean("contactService");
		HeaderView header = new HeaderView(this);
		header.onCreate(savedInstanceState);
		header.setTitle(R.string.s3_friends_apply);
		emptyView = (TextView) findViewById(R.id.friends_apply_empty);
		listView = (ListView) findViewById(R.id.friends_apply_list);
		listView.setAdapter(adapter);
		XmppMsgController controller = XmppMsgController.Factory.create(2);
		controller.resert(SysType.NEW_APPLY);
		controller.resert(SysType.NEW_GROUP_APPLY);
		loadApplies();
	}

	/**
	 * Friend requests come first, then group requests, so the list keeps that order.
	 */
	private void loadApplies() {
		BaseTask<Void, List<Object>> task = new BaseTask<Void, List<Object>>() {
			@Override
			protected List<Object> doInBackground(Void... params) {
				List<Object> result = new ArrayList<Object>();
				try {
					List<NewFriend> friends = contactService.getNewFriends(true, null);
					if (friends != null) {
						result.addAll(friends);
					}
					ApplyListResult groups = contactService.getApplyList(null);
					if (groups != null && groups.getList() != null) {
						result.addAll(groups.getList());
					}
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return result;
			}
		};
		task.setFeedListener(new DefaultFeedListener(listView));
		task.setTaskListener(new BaseTask.TaskListener<List<Object>>() {
			@Override
			public void onSucess(List<Object> result) {
				applies = result;
				adapter.notifyDataSetChanged();
				// The empty text shows only when both sources gave nothing.
				emptyView.setVisibility(applies.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				FoxToast.showWarning(FriendsApplyView.this, e.getMessage(), Toast.LENGTH_SHORT);
				// On failure the previous list stays shown, and the empty text follows that list.
				emptyView.setVisibility(applies.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
		task.execute();
	}

	/** Accepts or refuses one request. */
	private void deal(final Object apply, final boolean agree) {
		BaseTask<Void, Result> task = new BaseTask<Void, Result>() {
			@Override
			protected Result doInBackground(Void... params) {
				String json = null;
				try {
					if (apply instanceof NewFriend) {
						json = contactService.dealFriendApply(((NewFriend) apply).getId(), agree);
					} else {
						// Group requests are handled by group id and requester uid rather than a
						// request id.
						NewApply group = (NewApply) apply;
						json = contactService.handleGroupApply(group.getForumId(), group.getUid(), agree);
					}
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e));
				}
				// The reply text is parsed as a Result, whose isSuccess decides whether the row
				// goes.
				return new Gson().fromJson(json, Result.class);
			}
		};
		task.setFeedListener(new DefaultFeedListener(listView));
		task.setTaskListener(new BaseTask.TaskListener<Result>() {
			@Override
			public void onSucess(Result result) {
				if (result.isSuccess()) {
					// Removes only the handled entry without reloading; the list empties row by
					// row until the empty text shows.
					applies.remove(apply);
					adapter.notifyDataSetChanged();
					emptyView.setVisibility(applies.isEmpty() ? View.VISIBLE : View.GONE);
				} else {
					// Falls back to getMsg when getMessage is null, since the reply may carry its
					// text under either accessor.
					FoxToast.showWarning(FriendsApplyView.this,
							result.getMessage() != null ? result.getMessage() : result.getMsg(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				FoxToast.showWarning(FriendsApplyView.this, e.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		task.execute();
	}

	/** The name of the host's group, from the cached group list. */
	private String forumName(long forumId) {
		for (ForumDTO forum : GroupInfoModel.sInstance.get().getGroupInfos()) {
			if (forum.getId() == forumId) {
				return forum.getName();
			}
		}
		return String.valueOf(forumId);
	}

	private class ApplyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return applies.size();
		}

		@Override
		public Object getItem(int position) {
			return applies.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids change whenever an entry is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is refilled below, and its click listeners are replaced, so it never
			// acts on the entry it showed before.
			if (convertView == null) {
				convertView = LayoutInflater.from(FriendsApplyView.this).inflate(R.layout.item_friend_apply, parent,
						false);
			}
			final Object apply = applies.get(position);
			String uid, name, note;
			if (apply instanceof NewFriend) {
				NewFriend friend = (NewFriend) apply;
				uid = friend.getUid();
				name = friend.getName();
				note = friend.getScript();
			} else {
				NewApply group = (NewApply) apply;
				uid = group.getUid();
				name = group.getName();
				// A group request has no note of its own; the row says which group is asked for.
				note = getString(R.string.s3_apply_join_group, forumName(group.getForumId()));
			}
			((TextView) convertView.findViewById(R.id.friend_apply_name)).setText(name);
			((TextView) convertView.findViewById(R.id.friend_apply_note)).setText(note);
			appContext.getBitmapManager().displayRoundImage(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), uid),
					(ImageView) convertView.findViewById(R.id.friend_apply_avatar), R.drawable.default_avatar);
			convertView.findViewById(R.id.friend_apply_agree).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deal(apply, true);
				}
			});
			convertView.findViewById(R.id.friend_apply_refuse).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deal(apply, false);
				}
			});
			return convertView;
		}
	}
}
