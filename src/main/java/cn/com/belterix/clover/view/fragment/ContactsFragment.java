/*
 * Lists the host's contact groups from the list cached in AppContext, and refills that cache
 * through LoadContactsTask on pull-to-refresh or when the cache is empty. Tapping a group picks a
 * view mode from the group's shape and the picker flags, passes a copy of this page's arguments to
 * the new fragment, and pushes it with this page as its target. The group views report back
 * through onActivityResult(int, int, Object): request code 6 closes this page, and anything else
 * redraws the tick counts. cacheHasMembers marks users who are already present in the shared User
 * objects. doBack clears every tick whenever the page acts as a picker.
 */
package cn.com.belterix.clover.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.LoadContactsTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.GroupInfoModel;
import cn.com.belterix.clover.dialog.SearchDialog;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.clover.model.ContactGroupModel;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.view.ShareToContactsActivity;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;

import com.ioc.view.BaseFragment;
import com.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact groups of the host (loaded by LoadContactsTask, cached in AppContext). Tapping a
 * group opens it in the ContactFragmentManager view that fits it: the friends as a simple list
 * (with "add friends"), other flat groups as an alphabetical list, groups with subgroups as a
 * tree. As the contacts tab (argument hasTitle=false) a person opens their profile, and the
 * search opens a chat. Other screens push it as a picker: setCallFlag(true) starts a chat or a
 * group chat with the people ticked; ViewFlag "personal_info" (key_uid, key_name) makes a group
 * chat with that person; ViewFlag "group_info_view" (ForumId, groupName) adds the people ticked to
 * that group; ViewFlag "forward_view" (ForwardContent) forwards the chat message to the person
 * tapped. The arguments go on to the group views, which report back through
 * onActivityResult(int, int, Object).
 */
public class ContactsFragment extends BaseFragment implements IXListViewRefreshListener,
		AdapterView.OnItemClickListener {

	/** Told by the group views once members were added, so the caller reloads. */
	public interface FCallback {
		void call(Object obj);
	}

	/**
	 * This is a shared singleton. GroupAdapter reads its group list on every call, so a reload
	 * done elsewhere is picked up by the next notifyDataSetChanged.
	 */
	private AppContext appContext = AppContext.getInstance();
	/**
	 * Used only by doBack, to reset the tick state once a picker closes.
	 */
	private ContactGroupModel model = new ContactGroupModel();
	private boolean isCall;
	/**
	 * When null, no user is marked. When set, matching users are flagged through setHas(true)
	 * during each markHasMembers pass.
	 */
	private ArrayList<Long> cacheHasMembers;
	private IXListView mListView;
	/**
	 * Holds no rows of its own, since every count and row comes from appContext.getGroupList().
	 */
	private GroupAdapter mAdapter = new GroupAdapter();
	private SearchDialog searchDialog;

	public void setCallFlag(boolean isCall) {
		this.isCall = isCall;
	}

	/** Users already present (group members, the chat partner); they cannot be ticked. */
	public void setCacheHasMembers(ArrayList<Long> uids) {
		cacheHasMembers = uids;
	}

	private String viewFlag() {
		return getArguments() == null ? null : getArguments().getString("ViewFlag");
	}

	/** The contacts tab of Main; everywhere else this page is on the back stack. */
	private boolean isTab() {
		// The flag defaults to true, so only an explicit hasTitle=false makes this the tab. With
		// no arguments at all it is never the tab.
		return getArguments() != null && !getArguments().getBoolean("hasTitle", true);
	}

	private boolean isAdd() {
		return "group_info_view".equals(viewFlag());
	}

	/** The chat message to forward (ViewFlag "forward_view"), or null. */
	private XmppMsg forwardContent() {
		return getArguments() == null ? null : (XmppMsg) getArguments().getSerializable("ForwardContent");
	}

	private boolean isSelectAble() {
		// Because && binds tighter than ||, this means adding to a group, or a
		// ShareToContactsActivity host that carries nothing to forward. A forward inside
		// ShareToContactsActivity is therefore not selectable.
		return isAdd() || getActivity() instanceof ShareToContactsActivity && forwardContent() == null;
	}

	private boolean isPicker() {
		// Any one of these makes the page a picker. That changes the title, hides search, shows
		// tick counts and resets ticks on close.
		return isCall || isSelectAble() || "personal_info".equals(viewFlag()) || forwardContent() != null;
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contacts_main_fragment, null);
		HeaderView header = new HeaderView(view);
		header.onCreate(savedInstanceState);
		header.setTitle(isPicker() ? R.string.select_contacts_title : R.string.s3_contacts);
		if (isTab()) {
			header.getRivBack().setVisibility(View.GONE);
		}
		header.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			@Override
			public boolean onClick(View v) {
				doBack();
				return true;
			}
		});
		View search = view.findViewById(R.id.contacts_search);
		// Pickers have no search, because a search hit opens a chat rather than ticking someone.
		if (isPicker()) {
			search.setVisibility(View.GONE);
		} else {
			search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSearch();
				}
			});
		}
		mListView = (IXListView) view.findViewById(R.id.listview);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setPullRefreshEnable(this);
		// An empty cache triggers a non-forced load. Otherwise the cached groups are reused and
		// only the member marks and the redraw are applied.
		if (appContext.getGroupList().isEmpty()) {
			loadContacts(false);
		} else {
			markHasMembers();
		}
		return view;
	}

	@Override
	public void onRefresh() {
		loadContacts(true);
	}

	/** force: from the server; else from the local store, or the server when it holds nothing. */
	private void loadContacts(boolean force) {
		LoadContactsTask task = new LoadContactsTask();
		task.setTaskListener(new BaseTask.TaskListener<List<ContactGroup>>() {
			@Override
			public void onSucess(List<ContactGroup> result) {
				// The refresh spinner is stopped before anything else, so it ends even if a later
				// step throws.
				mListView.stopRefresh();
				// The order matters: the list is stored, then sorted, then the search items are
				// rebuilt from it. The search dialog reads those items, and markHasMembers redraws
				// from the sorted list.
				appContext.setGroupList(result);
				appContext.sortList();
				appContext.initContactSearchItems(true);
				markHasMembers();
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				mListView.stopRefresh();
				// The page may already be detached when the task ends, and then the toast is
				// skipped.
				if (getActivity() != null) {
					FoxToast.showWarning(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
				}
			}
		});
		// The force flag travels as the task's parameter: true means the server, false means the
		// local store first.
		task.execute(force);
	}

	private void markHasMembers() {
		// Without cacheHasMembers the marks are skipped, but the adapter is still notified so that
		// new data shows.
		if (cacheHasMembers != null) {
			for (ContactGroup group : appContext.getGroupList()) {
				markHasMembers(group);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private void markHasMembers(ContactGroup group) {
		// Groups with a null or empty user list are passed over without error.
		if (!CollectionUtils.isEmpty(group.getList())) {
			for (User user : group.getList()) {
				if (cacheHasMembers.contains(user.getUserId())) {
					// Marks are only ever set here and never cleared. They live on the User
					// objects held in appContext, so they persist past this page.
					user.setHas(true);
				}
			}
		}
		// Recursion walks every subgroup, so users nested at any depth get marked.
		if (!group.isLeaf()) {
			for (ContactGroup child : group.getChilds()) {
				markHasMembers(child);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read from the parent's adapter rather than mAdapter so that the position
		// lines up with any rows the list adds around it. Rows that are not ContactGroups are
		// ignored.
		Object item = parent.getAdapter().getItem(position);
		if (item instanceof ContactGroup) {
			openGroup((ContactGroup) item);
		}
	}

	private void openGroup(ContactGroup group) {
		int flag;
		// Mode selection: a group with subgroups gets VIEW_TREE, the leaf with id 5 gets
		// VIEW_SIMPLE, and every other leaf gets VIEW_FUZZY.
		if (!group.isLeaf()) {
			flag = ContactFragmentManager.VIEW_TREE;
		} else if (group.getId() == 5) {
			flag = ContactFragmentManager.VIEW_SIMPLE;
		} else {
			flag = ContactFragmentManager.VIEW_FUZZY;
		}
		// The flags are ORed onto the mode. personal_info takes precedence, so VIEW_CALL is never
		// added alongside VIEW_CREATE_GROUP.
		if ("personal_info".equals(viewFlag())) {
			flag |= ContactFragmentManager.VIEW_CREATE_GROUP;
		} else if (isCall) {
			flag |= ContactFragmentManager.VIEW_CALL;
		}
		Fragment fragment = ContactFragmentManager.createFragmentByLevel(flag, group, forwardContent(), isSelectAble());
		if (getArguments() != null) {
			// A copy of the arguments is passed, so the child sees the same ViewFlag, ids and
			// forward content, and later edits do not touch this page's Bundle.
			fragment.setArguments(new Bundle(getArguments()));
		}
		// Being the target lets the child call onActivityResult(int, int, Object) on this page.
		fragment.setTargetFragment(this, 0);
		UIhelper.toAddFragmentToStack(getActivity(), fragment);
	}

	/**
	 * Results of the group views: 1 with the users ticked, 5 with the id of a removed friend, 6 when
	 * the chat, group or forward is done and this picker closes too.
	 */
	public void onActivityResult(int requestCode, int resultCode, Object data) {
		// Only the request code is checked. Code 6 closes this page as well, and any other code
		// just redraws the tick counts.
		if (requestCode == 6) {
			doBack();
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clears the ticks and closes this page: pops it, or finishes the screen it is the root of (the
	 * contacts tab stays).
	 */
	public void doBack() {
		// Ticks are cleared before closing, so the next picker starts with nothing selected.
		if (isPicker()) {
			model.resetAllStatus();
		}
		// The tab is never closed. Elsewhere, the page pops itself when the back stack has entries
		// and otherwise finishes its activity.
		if (!isTab() && getActivity() != null) {
			if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getActivity().getSupportFragmentManager().popBackStack();
			} else {
				getActivity().finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so the activity's own back handling does not run while
		// this page handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Searches people and group chats by name or pinyin; a hit opens its chat. */
	private void showSearch() {
		// The dialog is built once and then reused on every later tap.
		if (searchDialog == null) {
			searchDialog = new SearchDialog(getActivity(), new Handler()) {
				@Override
				public List<ContactItem> getSources() {
					// Reads the shared search list on each call rather than keeping a copy.
					return appContext.getContactSearchItemList();
				}
			};
			searchDialog.setOnItemClickListener(new SearchDialog.DialogItemClickListener() {
				@Override
				public boolean onItemClickListener(AdapterView<?> parent, ContactItem item) {
					// Only items whose status is "forum" are handled here. Every other item
					// returns false.
					if (!"forum".equals(item.getStatus())) {
						return false;
					}
					for (ForumDTO forum : GroupInfoModel.sInstance.get().getGroupInfos()) {
						// Ids are compared as strings, so the forum's numeric id is converted
						// before the match, and every forum that matches opens its chat.
						if (item.getId().equals(String.valueOf(forum.getId()))) {
							UIUtils.toChatView(getActivity(), item.getId(), forum);
						}
					}
					return true;
				}
			});
		}
		searchDialog.show();
	}

	private class GroupAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The row count always equals the size of the shared list.
			return appContext.getGroupList().size();
		}

		@Override
		public Object getItem(int position) {
			return appContext.getGroupList().get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions and are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_conversation_contact_group,
						parent, false);
			}
			ContactGroup group = appContext.getGroupList().get(position);
			((TextView) convertView.findViewById(R.id.view_item_contact_group_tv)).setText(group.getName());
			// In picker mode the tick count is recomputed on each bind. For example, 3 ticked out
			// of 20 renders through format_page_index with 3 and 20, while 0 ticked, or any
			// non-picker page, renders just "20".
			int checked = isPicker() ? group.forceRefreshCheckCount() : 0;
			((TextView) convertView.findViewById(R.id.view_item_contact_group_nums)).setText(checked > 0
					? appContext.getString(R.string.format_page_index, checked, group.getCount())
					: String.valueOf(group.getCount()));
			return convertView;
		}
	}
}
