/*
 * Picks contacts to mention. onCreate flattens AppContext's contact groups into users, skipping
 * group title rows, the signed-in user, and anyone already added from an earlier group. Ids passed
 * in "selected" are shown ticked and cannot be toggled. The other ids are toggled in picked by
 * tapping. done walks users in list order and returns the picks as space-separated strings.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.InputAction;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.clover.model.User;

import com.ioc.view.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks the people to mention ("@") from the contacts. Extra "selected" holds the ids already
 * mentioned ("1 2 "), shown ticked and fixed. The new picks go back as key_contact_id ("3 4 ") and
 * key_contact_name ("c d"); isAtAction is true when the picker was opened with the "at" action
 * rather than by typing "@".
 */
public class GroupView extends BaseActivity {

	/**
	 * Contacts in the order of their first appearance across groups; list positions index this
	 * list.
	 */
	private final List<User> users = new ArrayList<User>();
	/**
	 * Ids ticked on this screen; only these go back in the result.
	 */
	private final Set<Long> picked = new HashSet<Long>();
	/**
	 * Ids already mentioned, kept as strings because they come from the space-separated extra.
	 */
	private final Set<String> selected = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_group_view);
		String ids = getIntent().getStringExtra("selected");
		if (ids != null) {
			// For example, "1 2 " is trimmed to "1 2" and split into "1" and "2".
			selected.addAll(Arrays.asList(ids.trim().split(" ")));
		}
		Set<Long> seen = new HashSet<Long>();
		String hostId = AppContext.getInstance().getHost().getId();
		for (ContactGroup group : AppContext.getInstance().getGroupList()) {
			if (group.getList() == null) {
				continue;
			}
			for (User user : group.getList()) {
				// seen.add returns false for an id already added, so a contact listed in two
				// groups appears once, in the first group's place.
				if (!user.isGroupTitle() && !String.valueOf(user.getUserId()).equals(hostId) && seen.add(user.getUserId())) {
					users.add(user);
				}
			}
		}
		((TextView) findViewById(R.id.header_title)).setText(R.string.select_contacts_title);
		TextView tvDone = (TextView) findViewById(R.id.header_operate);
		tvDone.setText(R.string.completed);
		tvDone.setVisibility(View.VISIBLE);
		tvDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView lv = (ListView) findViewById(R.id.group_view_list);
		final UserAdapter adapter = new UserAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User user = users.get(position);
				// Fixed ids are ignored. Otherwise, remove returning true means the id was picked
				// and is now unpicked. A false return means it was not picked, so it is added. For
				// example, id 5 is picked on the first tap and unpicked on the second.
				if (!selected.contains(String.valueOf(user.getUserId())) && !picked.remove(user.getUserId())) {
					picked.add(user.getUserId());
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Walking users rather than picked keeps the output in list order. For picks 3 "c" and 4 "d"
	 * it gives ids "3 4 " with a trailing space and names "c d" with single spaces between them.
	 */
	private void done() {
		StringBuilder ids = new StringBuilder();
		StringBuilder names = new StringBuilder();
		for (User user : users) {
			if (picked.contains(user.getUserId())) {
				ids.append(user.getUserId()).append(' ');
				names.append(names.length() > 0 ? " " : "").append(user.getName());
			}
		}
		// With nothing picked, no result is set, so the caller gets RESULT_CANCELED.
		if (ids.length() > 0) {
			Intent data = new Intent();
			data.putExtra("key_contact_id", ids.toString());
			data.putExtra("key_contact_name", names.toString());
			data.putExtra("isAtAction", InputAction.ACTION_AT.getActionValue().equals(getIntent().getAction()));
			setResult(RESULT_OK, data);
		}
		finish();
	}

	private class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(GroupView.this, R.layout.item_conversation_contact_child, null);
			}
			User user = users.get(position);
			String uid = String.valueOf(user.getUserId());
			((TextView) convertView.findViewById(R.id.view_item_contact_child_tv)).setText(user.getName());
			AppContext.getInstance().getBitmapManager().displayRoundImage(
					Constants.buildAvatarUrl(SettingManager.getBaseUrl(), uid),
					(ImageView) convertView.findViewById(R.id.view_item_contact_child_icon), -1);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_user_selected);
			cb.setVisibility(View.VISIBLE);
			// The checkbox cannot be clicked, so taps reach the list's item click handler, which
			// owns the toggling.
			cb.setClickable(false);
			boolean fixed = selected.contains(uid);
			// Already-mentioned ids get their own background and always show checked.
			cb.setBackgroundResource(fixed ? R.drawable.forum_members_checker_enable : R.drawable.forum_members_selected);
			cb.setChecked(fixed || picked.contains(user.getUserId()));
			return convertView;
		}
	}
}
