package cn.com.belterix.mail.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.mail.api.MailApiImpl;
import cn.com.belterix.mail.bean.FolderUnread;
import cn.com.belterix.mail.view.fragment.MailListFragment;
import cn.com.belterix.mail.view.fragment.MailStarListFragment;

import com.ioc.view.BaseActivity;
import com.ioc.view.BaseFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The mailbox: its folders with their unread counts, and "write". A folder's list and a mail open
 * over it in fragment_container. Extra isDistrict: the district's (cloud) mail rather than the
 * school's.
 */
public class MailMainActivity extends BaseActivity {

	/** The folders: list flag, server folder name, title. */
	private static final String[] FLAGS = {"inbox", "groupbox", "starbox", "sendbox", "draftbox", "garbagebox"};
	private static final String[] FOLDERS = {"inbox", "groupbox", "star", "sendbox", "draftbox", "garbage"};
	private static final int[] TITLES = {R.string.mail_inbox, R.string.mail_groupbox, R.string.mail_star,
			R.string.mail_sendbox, R.string.mail_draftbox, R.string.mail_garbagebox};

	private boolean isDistrict;
	private final Map<String, Integer> unread = new HashMap<String, Integer>();
	private FolderAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_main);
		isDistrict = getIntent().getBooleanExtra("isDistrict", false);
		((TextView) findViewById(R.id.header_title)).setText(R.string.mail_title);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView write = (TextView) findViewById(R.id.header_operate);
		write.setText(R.string.mail_write);
		write.setVisibility(View.VISIBLE);
		write.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MailMainActivity.this, MailSendActivity.class);
				intent.putExtra("isDistrict", isDistrict);
				startActivity(intent);
			}
		});
		ListView lv = (ListView) findViewById(R.id.mail_folders);
		adapter = new FolderAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openFolder(position);
			}
		});
	}

	public boolean isDistrict() {
		return isDistrict;
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadUnread();
	}

	private void openFolder(int position) {
		MailListFragment fragment = "starbox".equals(FLAGS[position]) ? new MailStarListFragment() : new MailListFragment();
		Bundle args = new Bundle();
		args.putString("mailTypeFlag", FLAGS[position]);
		args.putInt("title", TITLES[position]);
		fragment.setArguments(args);
		UIhelper.addFragmentToStack(this, fragment);
	}

	private void loadUnread() {
		BaseTask<Void, List<FolderUnread>> task = new BaseTask<Void, List<FolderUnread>>() {
			@Override
			protected List<FolderUnread> doInBackground(Void... params) {
				try {
					return new MailApiImpl().getMailFolderUnreadNum();
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					return null;
				}
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<List<FolderUnread>>() {
			@Override
			public void onSucess(List<FolderUnread> result) {
				unread.clear();
				for (FolderUnread folder : result) {
					unread.put(folder.getFolder(), folder.getCount());
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
			}
		});
		task.asynExecute();
	}

	/** Back goes to the mail or list shown over the folders first. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (f instanceof BaseFragment && ((BaseFragment) f).onKeyDown(keyCode, event)) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && f != null) {
			getSupportFragmentManager().popBackStack();
			loadUnread();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return FLAGS.length;
		}

		@Override
		public Object getItem(int position) {
			return FLAGS[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(MailMainActivity.this, R.layout.item_mail_folder, null);
			}
			((TextView) convertView.findViewById(R.id.mail_folder_name)).setText(TITLES[position]);
			Integer count = unread.get(FOLDERS[position]);
			TextView countTv = (TextView) convertView.findViewById(R.id.mail_folder_count);
			countTv.setText(count != null && count > 0 ? String.valueOf(count) : "");
			return convertView;
		}
	}
}
