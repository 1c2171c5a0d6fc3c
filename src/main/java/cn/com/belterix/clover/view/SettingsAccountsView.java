/*
 * Lists the Account rows stored in the local database and marks the one whose user id matches the
 * host's. A row tap or a finished add both lead to switchTo. The accounts field is shared by the
 * adapter, the item click and the receiver. loadAccounts replaces that field and refreshes the
 * adapter, and the receiver compares ids taken before and after the reload to find the new
 * account. The receiver is registered in onCreate and unregistered in onDestroy, so it only hears
 * adds while this screen exists.
 */
package cn.com.belterix.clover.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppChatService;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.util.LogUtils;
import com.tools.SharedPreferenceUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts saved on this device. Tapping another one switches to it: its login name and
 * password are stored for AppStart, the session is closed, and the ACCOUNT_TRANS broadcast makes
 * Main start over with it. "Add account" opens AddAccountView; once it reports success
 * (ACCOUNT_ADD_SUCCESS) the new account is switched to the same way. Switching returns RESULT_OK,
 * so the settings page closes too.
 */
public class SettingsAccountsView extends BaseActivity {

	private AppContext appContext;
	/**
	 * loadAccounts replaces this list whole rather than filling it in place. It starts empty so
	 * the adapter can count before the first load.
	 */
	private List<Account> accounts = new ArrayList<Account>();
	private AccountAdapter adapter = new AccountAdapter();

	private BroadcastReceiver addReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The ids are captured before the reload, and the first reloaded account missing from
			// them is taken as the new one. Example: known [a, b] and reloaded [a, b, c] switches
			// to c. If nothing new appears, nothing happens.
			List<String> known = userIds();
			loadAccounts();
			for (Account account : accounts) {
				if (!known.contains(account.getUserId())) {
					switchTo(account);
					return;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_settings_accounts);
		appContext = (AppContext) getApplication();
		HeaderView header = new HeaderView(this);
		header.onCreate(savedInstanceState);
		header.setTitle(R.string.s3_settings_accounts);
		ListView listView = (ListView) findViewById(R.id.settings_accounts_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Account account = accounts.get(position);
				// Tapping the account already in use does nothing.
				if (!account.getUserId().equals(appContext.getHost().getId())) {
					switchTo(account);
				}
			}
		});
		findViewById(R.id.settings_accounts_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host's id is added even when it has no stored row, so the list handed to
				// AddAccountView always includes the signed-in account.
				ArrayList<String> ids = userIds();
				if (!ids.contains(appContext.getHost().getId())) {
					ids.add(appContext.getHost().getId());
				}
				Intent intent = new Intent(SettingsAccountsView.this, AddAccountView.class);
				intent.putStringArrayListExtra("ids", ids);
				startActivity(intent);
			}
		});
		IntentFilter filter = new IntentFilter(Constants.ACTION_ADD_ACCOUNT_SUCCESS);
		// The register overload that takes flags, and RECEIVER_NOT_EXPORTED, exist only from API
		// 33. Older versions use the plain overload.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(addReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(addReceiver, filter);
		}
		loadAccounts();
	}

	private void loadAccounts() {
		try {
			List<Account> list = DbManager.getCloverDbUtils(this).findAll(Account.class);
			// A null from findAll becomes an empty list, so the adapter and userIds never see
			// null. On a DbException the previous list stays and is shown again.
			accounts = list == null ? new ArrayList<Account>() : list;
		} catch (DbException e) {
			LogUtils.e(e.getMessage());
		}
		adapter.notifyDataSetChanged();
	}

	private ArrayList<String> userIds() {
		ArrayList<String> ids = new ArrayList<String>();
		for (Account account : accounts) {
			ids.add(account.getUserId());
		}
		return ids;
	}

	/** Logs the current account out of the session and has AppStart log in with the other one. */
	private void switchTo(Account account) {
		// The new credentials are stored before anything is torn down, so they are already in
		// place when the ACCOUNT_TRANS broadcast goes out.
		SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
		prefer.put(Constants.KEY_TRANSNAME, account.getUsername());
		prefer.put(Constants.KEY_PASSWORD, account.getPassword());
		// Stopping the chat service and clearing AppContext's data happen on this thread, before
		// the screen closes.
		stopService(new Intent(this, XmppChatService.class));
		appContext.clearAllContextData();
		MsgObservable.getInstance().sendObjectResult(136);
		// Closing the connection runs on AppContext's executor, off the main thread. The broadcast
		// is sent only after closeConnection returns, so the old connection is already closed when
		// Main restarts.
		appContext.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				XmppConnectTool.getInstance(appContext).closeConnection();
				Intent intent = new Intent(Constants.ACTION_ACCOUNT_TRANS);
				// setPackage limits delivery of the broadcast to receivers in this app.
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
			}
		});
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(addReceiver);
		super.onDestroy();
	}

	/**
	 * Adapter over the accounts field. getItemId returns the position because the rows carry no
	 * numeric id of their own.
	 */
	private class AccountAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return accounts.size();
		}

		@Override
		public Object getItem(int position) {
			return accounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SettingsAccountsView.this).inflate(R.layout.item_settings_account,
						parent, false);
			}
			Account account = accounts.get(position);
			// When the account's display name is empty, the first line shows the login name
			// instead.
			String name = StringUtils.isEmpty(account.getName()) ? account.getUsername() : account.getName();
			((TextView) convertView.findViewById(R.id.settings_account_name)).setText(name);
			((TextView) convertView.findViewById(R.id.settings_account_username)).setText(account.getUsername());
			// The avatar URL is built from the base URL and the account's user id. default_avatar
			// shows until the image loads or if it fails.
			appContext.getBitmapManager().displayRoundImage(
					Constants.buildAvatarUrl(SettingManager.getBaseUrl(), account.getUserId()),
					(ImageView) convertView.findViewById(R.id.settings_account_avatar), R.drawable.default_avatar);
			// Only the row whose user id equals the host's shows the current marker. A reused view
			// is reset to GONE for every other row.
			convertView.findViewById(R.id.settings_account_current).setVisibility(
					account.getUserId().equals(appContext.getHost().getId()) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
