/*
 * Searches users by a typed query on a background task and lists the hits, from which the user can
 * open a profile page or send a friend request with a short note. search() replaces the users list
 * that UserAdapter reads, so notifyDataSetChanged shows the new hits. The adapter's add button
 * leads to showApplyDialog, which checks the note and hands it to postApply. Both network calls
 * run as BaseTask subclasses that pass caught exceptions to publishProgress, and their onFailed
 * listeners show them as warnings.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.Addfriend;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.lechat.core.service.ContactService;

import com.ioc.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Add friends: searches users by name or account (ContactService.searchUsers); "add" on a hit
 * asks for a note of up to 20 characters and sends the friend request (postFriendApply); tapping a
 * hit opens the user's page.
 */
public class AddfriendsView extends BaseActivity {

	/** The reply to a friend request. */
	public static class ApplyResult {
		private boolean success;
		private String message;

		public boolean isSuccess() {
			return success;
		}

		public String getMessage() {
			return message;
		}
	}

	/**
	 * Supplies the avatar loader and the signed-in host, whose own row hides the add button.
	 */
	private AppContext appContext;
	private ContactService contactService;
	private EditText etSearch;
	private TextView emptyView;
	/**
	 * Replaced as a whole by each search; the adapter and the item click both index into it.
	 */
	private List<Addfriend> users = new ArrayList<Addfriend>();
	private UserAdapter adapter = new UserAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_add_friends);
		appContext = (AppContext) getApplication();
		contactService = (ContactService) BeanFactoryProxy.getBean("contactService");
		HeaderView header = new HeaderView(this);
		header.onCreate(savedInstanceState);
		header.setTitle(R.string.addnewfriends);
		etSearch = (EditText) findViewById(R.id.add_friends_input);
		emptyView = (TextView) findViewById(R.id.add_friends_empty);
		ListView listView = (ListView) findViewById(R.id.add_friends_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes users directly, matching UserAdapter's getItem.
				Addfriend user = users.get(position);
				UIhelper.toSinature(AddfriendsView.this, user.getUid(), user.getRole(), user.getName());
			}
		});
		findViewById(R.id.add_friends_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, such as the keyboard's search or done key, runs the search;
				// returning true consumes it so the default action does not also happen.
				search();
				return true;
			}
		});
	}

	private void search() {
		// Trimmed, so a query of only spaces counts as empty and only shows a warning, with no
		// request.
		final String query = etSearch.getText().toString().trim();
		if (TextUtils.isEmpty(query)) {
			FoxToast.showWarning(this, R.string.content_can_not_null, Toast.LENGTH_SHORT);
			return;
		}
		BaseTask<Void, List<Addfriend>> task = new BaseTask<Void, List<Addfriend>>() {
			@Override
			protected List<Addfriend> doInBackground(Void... params) {
				List<Addfriend> result = null;
				try {
					result = contactService.searchUsers(query);
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				// A null reply or a caught failure returns an empty list instead of null.
				return result == null ? new ArrayList<Addfriend>() : result;
			}
		};
		task.setFeedListener(new DefaultFeedListener(etSearch));
		task.setTaskListener(new BaseTask.TaskListener<List<Addfriend>>() {
			@Override
			public void onSucess(List<Addfriend> result) {
				// Assigning a new list rather than copying into the old one works because the
				// adapter reads the field on every call.
				users = result;
				adapter.notifyDataSetChanged();
				// The empty view is shown exactly when the latest search found nothing.
				emptyView.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				FoxToast.showWarning(AddfriendsView.this, e.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		task.execute();
	}

	private void showApplyDialog(final Addfriend user) {
		final FoxConfirmDialog dialog = new FoxConfirmDialog(this, R.string.confirmapplyTitle,
				R.string.confirmapplyMessage);
		final EditText et = dialog.setEditTextVisbile();
		dialog.setTextViewContentMinLines(2);
		dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				String script = et.getText().toString().trim();
				// The limit counts trimmed characters: a 20-character note is sent, while a
				// 21-character one shows a warning for 1000 ms and the dialog is shown again so
				// the note can be shortened.
				if (script.length() > 20) {
					FoxToast.showWarning(AddfriendsView.this, getString(R.string.confirmapplyWarning), 1000);
					dialog.show();
				} else {
					dialog.hide();
					postApply(user.getUid(), script);
				}
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				dialog.hide();
			}
		});
		dialog.show();
	}

	private void postApply(final String uid, final String script) {
		BaseTask<Void, Result> task = new BaseTask<Void, Result>() {
			@Override
			protected Result doInBackground(Void... params) {
				Result result = null;
				try {
					// uid is the target user's id and script is the note that passed the length
					// check.
					result = contactService.postFriendApply(uid, script);
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return result;
			}
		};
		task.setFeedListener(new DefaultFeedListener(etSearch));
		task.setTaskListener(new BaseTask.TaskListener<Result>() {
			@Override
			public void onSucess(Result result) {
				// The server's own message is shown either way, as a plain toast on success and as
				// a warning otherwise.
				if (result.isSuccess()) {
					FoxToast.showToast(AddfriendsView.this, result.getMessage(), Toast.LENGTH_SHORT);
				} else {
					FoxToast.showWarning(AddfriendsView.this, result.getMessage(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				FoxToast.showWarning(AddfriendsView.this, e.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		task.execute();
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
			// Rows are recycled, so every field and the click listener are set again below for the
			// current user.
			if (convertView == null) {
				convertView = LayoutInflater.from(AddfriendsView.this).inflate(R.layout.item_add_friend, parent, false);
			}
			final Addfriend user = users.get(position);
			((TextView) convertView.findViewById(R.id.add_friend_name)).setText(user.getName());
			// The avatar URL is built from the configured base URL and the user's uid, with the
			// default avatar as placeholder.
			appContext.getBitmapManager().displayRoundImage(
					Constants.buildAvatarUrl(SettingManager.getBaseUrl(), user.getUid()),
					(ImageView) convertView.findViewById(R.id.add_friend_avatar), R.drawable.default_avatar);
			View add = convertView.findViewById(R.id.add_friend_btn);
			// Hides the add button on the signed-in user's own row, so the user cannot send a
			// request to themselves from this list.
			add.setVisibility(appContext.getHost().getId().equals(user.getUid()) ? View.GONE : View.VISIBLE);
			// Each row captures its own user, so the dialog always targets the row that was
			// tapped.
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showApplyDialog(user);
				}
			});
			return convertView;
		}
	}
}
