/*
 * Builds a list with a non-selectable header for the profile and a load-more footer, then starts
 * two independent requests. FindProfileTask fills the header and FindUserLiveTask appends posts.
 * isSelf is fixed once from the host's id and decides which header actions get listeners. Each
 * edit runs a task, and on a successful Result it updates what is shown in place. For the
 * signature that is the host's status, for the cover a cache clear and reload, and for a removed
 * friend a message and finish. page counts the pages loaded so far and drives the next request.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.ProfileModle;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.ChangeBackTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.task.FindProfileTask;
import cn.com.belterix.clover.album.task.FindUserLiveTask;
import cn.com.belterix.clover.album.task.UpdateSignTask;
import cn.com.belterix.clover.album.tools.TaskFactory;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.entity.UserLive;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.DBContactsHelper;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.lechat.core.service.ContactService;

import com.google.gson.Gson;
import com.ioc.view.BaseActivity;
import com.lidroid.xutils.db.DbManager;
import com.utils.BitmapManager;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A user's personal space (extra key_user_center_id, with ROLE and NAME): cover, avatar, name,
 * school and classes, signature, honours and the user's posts, page by page. In one's own space
 * the signature and the cover can be changed. Another user's space offers a chat; opened from the
 * contacts (CONTACT), a friend can also be removed there.
 */
public class SignatureActivity extends BaseActivity {

	/**
	 * Intent extra keys for callers. ROLE picks the role icon before the profile arrives, NAME
	 * sets the first title, and CONTACT allows the friend removal to be offered.
	 */
	public static final String ROLE = "signature_role";
	public static final String NAME = "signature_name";
	public static final String CONTACT = "signature_contact";

	/**
	 * Posts requested per page. A page that comes back with exactly this many shows the load-more
	 * footer.
	 */
	private static final int LIMIT = 15;
	/**
	 * Request code for the gallery pick, matched in onActivityResult.
	 */
	private static final int REQUEST_COVER = 1;

	private AppContext appContext;
	private BitmapManager bitmapManager;
	/**
	 * Base URL for the avatar and cover addresses, read once at creation.
	 */
	private String host;
	private String suid;
	private String name;
	/**
	 * True when the space shown is the signed-in user's own. It is compared by id, so a null suid
	 * gives false.
	 */
	private boolean isSelf;

	private HeaderView headerView;
	private ImageView ivCover, ivRole;
	private TextView tvName, tvInfo, tvStatus, tvHonour;
	private View btnChat, btnRemove, footerView;
	private ListView listView;
	/**
	 * Number of pages already loaded. The next request asks for page + 1, and each success
	 * increments it.
	 */
	private int page;
	private List<UserLive.Feed> feeds = new ArrayList<UserLive.Feed>();
	private FeedAdapter adapter = new FeedAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_signature);
		appContext = (AppContext) getApplication();
		bitmapManager = appContext.getBitmapManager();
		host = SettingManager.getBaseUrl();
		suid = getIntent().getStringExtra("key_user_center_id");
		name = getIntent().getStringExtra(NAME);
		isSelf = appContext.getHost().getId().equals(suid);

		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		// The title stays empty until a name is known.
		headerView.setTitle(name == null ? "" : name);

		listView = (ListView) findViewById(R.id.signature_feed_list);
		// Inflated with the list as parent but not attached, so it gets list layout params.
		// addHeaderView attaches it below.
		View header = getLayoutInflater().inflate(R.layout.signature_header, listView, false);
		ivCover = (ImageView) header.findViewById(R.id.signature_cover);
		tvName = (TextView) header.findViewById(R.id.signature_name);
		tvInfo = (TextView) header.findViewById(R.id.signature_info);
		tvStatus = (TextView) header.findViewById(R.id.signature_status);
		tvHonour = (TextView) header.findViewById(R.id.signature_honour_count);
		btnChat = header.findViewById(R.id.signature_chat);
		btnRemove = header.findViewById(R.id.signature_remove_friend);
		tvName.setText(name);
		ivRole = (ImageView) header.findViewById(R.id.signature_role);
		// The role from the intent shows at once and is replaced when the profile returns.
		setRoleIcon(getIntent().getStringExtra(ROLE));
		bitmapManager.displayRoundImage(Constants.buildBigAvatarUrl(host, suid),
				(ImageView) header.findViewById(R.id.signature_avatar), R.drawable.default_avatar);
		bitmapManager.loadFrontCover(Constants.buildLoadBgViewUrl(host, suid), null, null, ivCover);
		header.findViewById(R.id.signature_honour).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SignatureActivity.this, HonourWallActivity.class);
				intent.putExtra("key_user_center_id", suid);
				startActivity(intent);
			}
		});
		// In one's own space the signature and cover become editable. In another user's space the
		// chat button shows, and the remove button gets its listener, but its visibility is only
		// set once the profile arrives.
		if (isSelf) {
			tvStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSignDialog();
				}
			});
			ivCover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent pick = new Intent(Intent.ACTION_PICK, null);
					pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(pick, REQUEST_COVER);
				}
			});
		} else {
			btnChat.setVisibility(View.VISIBLE);
			btnChat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UIUtils.toChatView(SignatureActivity.this, suid, tvName.getText().toString());
				}
			});
			btnRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmRemoveFriend();
				}
			});
		}
		// Header and footer are added before setAdapter, as older ListView versions require. Both
		// are passed as not selectable, so tapping them is not an item click.
		listView.addHeaderView(header, null, false);
		footerView = getLayoutInflater().inflate(R.layout.list_footerview_layout, listView, false);
		// Hidden until a full page arrives. Tapping it requests the next page.
		footerView.setVisibility(View.GONE);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadFeeds();
			}
		});
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		// The two requests run independently and update separate parts of the screen, so their
		// order of arrival does not matter.
		loadProfile();
		loadFeeds();
	}

	private void setRoleIcon(String role) {
		if ("teacher".equals(role)) {
			ivRole.setImageResource(R.drawable.icon_role_teacher);
		} else if ("student".equals(role)) {
			ivRole.setImageResource(R.drawable.icon_role_student);
		} else if ("parent".equals(role)) {
			ivRole.setImageResource(R.drawable.icon_role_parent);
		} else {
			// An unknown or null role clears the icon instead of keeping the earlier one.
			ivRole.setImageDrawable(null);
		}
	}

	private void loadProfile() {
		FindProfileTask task = (FindProfileTask) TaskFactory.getTaskInstance(this, TaskFactory.ACTION_FIND_FROFILE);
		task.setTaskListener(new BaseTask.TaskListener<ProfileModle>() {
			@Override
			public void onSucess(ProfileModle profile) {
				// A reply marked unsuccessful shows its message and leaves the header as it was.
				if (!profile.isSuccess()) {
					FoxToast.showWarning(SignatureActivity.this, profile.getMessage(), Toast.LENGTH_SHORT);
					return;
				}
				// An empty name from the server keeps the one from the intent.
				if (!TextUtils.isEmpty(profile.getName())) {
					name = profile.getName();
					tvName.setText(name);
					headerView.setTitle(name);
				}
				setRoleIcon(profile.getRole());
				// School and classes are joined with a space, and missing parts become empty
				// strings.
				tvInfo.setText(StringUtils.concat(profile.getSchoolName() == null ? "" : profile.getSchoolName(), " ",
						profile.getClassNames() == null ? "" : profile.getClassNames()));
				showStatus(profile.getStatus());
				// The honour count is the size of the decoration list, or 0 when the list is
				// absent.
				tvHonour.setText(String.valueOf(profile.getDecoration() == null ? 0 : profile.getDecoration().size()));
				// The remove button shows only when all three hold: another user's space, opened
				// from the contacts, and friend status "1". Otherwise it is hidden.
				btnRemove.setVisibility(!isSelf && getIntent().getBooleanExtra(CONTACT, false)
						&& "1".equals(profile.getFriendStatus()) ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				FoxToast.showWarning(SignatureActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		task.execute(suid);
	}

	private void showStatus(String status) {
		if (TextUtils.isEmpty(status)) {
			// An empty signature shows a prompt in one's own space and nothing in another's.
			tvStatus.setText(isSelf ? getString(R.string.s3_signature_hint) : "");
		} else {
			tvStatus.setText(status);
		}
	}

	private void loadFeeds() {
		FindUserLiveTask task = (FindUserLiveTask) TaskFactory.getTaskInstance(this, TaskFactory.ACTION_FIND_USER_LIVE);
		task.setTaskListener(new BaseTask.TaskListener<UserLive>() {
			@Override
			public void onSucess(UserLive live) {
				List<UserLive.Feed> list = live.getList();
				// A null list counts as an empty page: page still advances and the footer hides.
				if (list == null) {
					list = new ArrayList<UserLive.Feed>();
				}
				page++;
				feeds.addAll(list);
				adapter.notifyDataSetChanged();
				// With LIMIT 15, a page of 15 keeps the footer so the next tap asks for page 2,
				// while a page of 9 hides it.
				footerView.setVisibility(list.size() == LIMIT ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				FoxToast.showWarning(SignatureActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		// The arguments are the user id, a page number counted from 1, and the page size. The
		// first call sends page 1.
		task.execute(suid, String.valueOf(page + 1), String.valueOf(LIMIT));
	}

	/** Own space: edits the signature. */
	private void showSignDialog() {
		final FoxConfirmDialog dialog = new FoxConfirmDialog(this, getString(R.string.s3_signature_edit), null);
		dialog.hideContentTextView();
		final EditText et = dialog.setEditTextVisbile();
		// The editor starts from the status stored on the host, not from the text on screen, which
		// may be the prompt.
		String current = appContext.getHost().getStatus();
		et.setText(current == null ? "" : current);
		dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				dialog.dismiss();
				updateSign(et.getText().toString().trim());
			}
		}).setOnNegativeButtonClickListener(null);
		dialog.show();
	}

	private void updateSign(final String text) {
		UpdateSignTask task = (UpdateSignTask) TaskFactory.getTaskInstance(this, TaskFactory.ACTION_UPDATE_SIGN);
		task.setFeedListener(new DefaultFeedListener(tvStatus));
		task.setTaskListener(new BaseTask.TaskListener<String>() {
			@Override
			public void onSucess(String json) {
				Result result = new Gson().fromJson(json, Result.class);
				// Only a Result that parses and reports success updates the host's status and the
				// shown text. A null parse shows a warning with no message.
				if (result != null && result.isSuccess()) {
					appContext.getHost().setStatus(text);
					showStatus(text);
				} else {
					FoxToast.showWarning(SignatureActivity.this, result == null ? null : result.getMessage(),
							Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				FoxToast.showWarning(SignatureActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		task.execute(text);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on a completed pick that carries a Uri. A cancel or an empty result does
		// nothing.
		if (requestCode == REQUEST_COVER && resultCode == RESULT_OK && data != null && data.getData() != null) {
			File cover = copyPicture(data.getData());
			if (cover != null) {
				uploadCover(cover);
			}
		}
	}

	/** Copies the chosen picture to a file of our own, for the upload. */
	private File copyPicture(Uri uri) {
		// A fresh UUID names the file, so each pick writes a new one.
		File file = new File(Constants.buildOriginPictureName(StringUtils.getUUID() + ".jpg"));
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			// Copies in 8 KB chunks until read returns no more data.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			return file;
		} catch (Exception e) {
			FoxToast.showWarning(this, R.string.ex_file_not_found, Toast.LENGTH_SHORT);
			return null;
		}
	}

	private void uploadCover(File cover) {
		ChangeBackTask task = new ChangeBackTask(this);
		task.setFeedListener(new DefaultFeedListener(ivCover));
		task.setTaskListener(new BaseTask.TaskListener<String>() {
			@Override
			public void onSucess(String json) {
				Result result = new Gson().fromJson(json, Result.class);
				if (result != null && result.isSuccess()) {
					// This is the same URL the cover was first loaded from. Clearing its cached
					// image makes the reload fetch the new picture.
					String url = Constants.buildLoadBgViewUrl(host, suid);
					bitmapManager.clearFrontCache(SignatureActivity.this, url);
					bitmapManager.loadFrontCover(url, null, null, ivCover);
				} else {
					FoxToast.showWarning(SignatureActivity.this, result == null ? null : result.getMessage(),
							Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				FoxToast.showWarning(SignatureActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		task.execute(cover);
	}

	private void confirmRemoveFriend() {
		final FoxConfirmDialog dialog = new FoxConfirmDialog(this, getString(R.string.notice_msg),
				getString(R.string.s3_remove_friend_confirm, name));
		dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				dialog.dismiss();
				removeFriend();
			}
		}).setOnNegativeButtonClickListener(null);
		dialog.show();
	}

	/**
	 * Removes the friend on the server and from the stored contacts, then tells the open screens
	 * (message 32768 with the user id): the contact list drops the row, the chat closes.
	 */
	private void removeFriend() {
		BaseTask<Void, Result> task = new BaseTask<Void, Result>() {
			@Override
			protected Result doInBackground(Void... params) {
				Result result = null;
				try {
					// Runs on the background thread. The server call comes first, and the stored
					// contact is deleted only when the server reports success.
					ContactService service = (ContactService) BeanFactoryProxy.getBean("contactService");
					result = service.removeFriend(suid);
					if (result != null && result.isSuccess()) {
						DBContactsHelper.getInstance().delete(DbManager.getCloverDbUtils(appContext), suid);
					}
				} catch (AlbumConnectException e) {
					// A connection failure goes through publishProgress, and the task returns a
					// null result.
					publishProgress(e);
				}
				return result;
			}
		};
		task.setFeedListener(new DefaultFeedListener(btnRemove));
		task.setTaskListener(new BaseTask.TaskListener<Result>() {
			@Override
			public void onSucess(Result result) {
				if (result.isSuccess()) {
					// After the message is sent, the screen returns RESULT_OK and closes.
					MsgObservable.getInstance().sendMessage(32768, suid);
					setResult(RESULT_OK);
					finish();
				} else {
					FoxToast.showWarning(SignatureActivity.this, result.getMessage(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException e) {
				FoxToast.showWarning(SignatureActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		task.execute();
	}

	/**
	 * Adapter over the feeds field. getItemId returns the position because posts are only
	 * appended.
	 */
	private class FeedAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return feeds.size();
		}

		@Override
		public Object getItem(int position) {
			return feeds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SignatureActivity.this).inflate(R.layout.item_signature_feed, parent,
						false);
			}
			UserLive.Feed feed = feeds.get(position);
			((TextView) convertView.findViewById(R.id.signature_feed_content)).setText(feed.getContent());
			((TextView) convertView.findViewById(R.id.signature_feed_time)).setText(
					DateUtils.getDateToStr(feed.getDateline() * 1000L));
			return convertView;
		}
	}
}
