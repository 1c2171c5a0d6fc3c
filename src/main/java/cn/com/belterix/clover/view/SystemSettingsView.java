/*
 * A settings screen that shows the app's cache size and current language and links to the other
 * settings screens. onCreate registers the screen with MsgObservable, builds the header, fills the
 * language label and measures the cache folder on the app executor; MyHandler then writes that
 * size to the label on the UI thread. The clear-cache row deletes cache subfolders in the
 * background. Logout stops the chat service, clears user data, closes the XMPP connection,
 * broadcasts a logout action and opens the login screen. The observer added in onCreate is removed
 * in onDestroy, and an update carrying 136 closes the screen.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppChatService;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tools.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class SystemSettingsView extends BaseActivity implements Observer {
	private AppContext appContext;
	private HeaderView headerView;
	@Bind(R.id.view_settings_new_msg_remind) Button btnNewMsgRemind;
	@Bind(R.id.view_settings_account_manager) Button btnAccountManager;
	@Bind(R.id.view_settings_offline) Button btnOffline;
	@Bind(R.id.ll_clear_cache) LinearLayout llClearCache;//清除缓存
	@Bind(R.id.view_settings_language) LinearLayout llsettingLanguage;
	@Bind(R.id.view_settings_feedback) LinearLayout llSettingFeedback;
	@Bind(R.id.view_settings_about_fleaf) LinearLayout llSettingAboutFleaf;
	@Bind(R.id.view_settings_my_account) Button btnSettingMyAccount;
	@Bind(R.id.view_settings_cache_size) TextView tvCacheSize;//缓存大小
	@Bind(R.id.view_settings_language_tv) TextView tvLanguage;//当前语言
	String userName;
	/**
	 * Used both as the Message.what for size results and as the request code for the account
	 * screen, so the two uses share the value 1.
	 */
	private static final int LOAD_FILE_SIZE = 0x01;
	/**
	 * Root folder on external storage whose total size is shown and whose subfolders the
	 * clear-cache action deletes.
	 */
	private String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Clover/";
	private MyHandler handler = new MyHandler(this);
	
	/**
	 * The weak reference stops a pending size message from keeping a finished activity in memory;
	 * a collected activity makes handleMessage return. The handler is built during field
	 * initialisation on the main thread, so its messages are handled there and may touch views.
	 */
	static class MyHandler extends Handler {
		
		WeakReference<SystemSettingsView> reference;
		
		public MyHandler(SystemSettingsView activity) {
			reference = new WeakReference<>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			SystemSettingsView activity = reference.get();
			if (activity == null) {
				return;
			}
			long fileSize = 0;
			switch (msg.what) {
				case LOAD_FILE_SIZE:
					// loadCacheSize boxes the size as a Long, so this cast unboxes it; any other
					// type here would throw ClassCastException.
					fileSize = (long)msg.obj;
					activity.tvCacheSize.setText(FileUtils.formatFileSize(fileSize));
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MsgObservable.getInstance().addObserver(this);
		setContentView(R.layout.view_system_settings);
		appContext = (AppContext) getApplication();
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.action_settings);
		headerView.getRivBack().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SystemSettingsView.this.finish();
			}
		});
		setLangageName();
		loadCacheSize();
		setListeners();
	}

	private void setListeners() {
		// 新消息提醒
		btnNewMsgRemind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SystemSettingsView.this, SettingsMessageView.class);
				startActivity(intent);
			}
		});
		llClearCache.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageLoader.getInstance().clearDiskCache();
				FoxConfirmDialog dialog = new FoxConfirmDialog(SystemSettingsView.this, getString(R.string.notice_msg), getString(R.string.view_system_settings_clear_cache));
				dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						appContext.getExecutor().execute(new Runnable() {
							
							@Override
							public void run() {
								// Deletes every subdirectory of cachePath except one named "crash"
								// and leaves top-level files in place. With Clover/images,
								// Clover/crash and Clover/a.txt, only Clover/images is removed.
								File directory = new File(cachePath);
								if(directory.exists() && directory.isDirectory()) {
									// listFiles() returns null if the directory cannot be read;
									// nothing is deleted in that case.
									File[] items = directory.listFiles();
									for(File item : items != null ? items : new File[0]) {
										Log.e("JF", item.getName());
										if(item.isFile()) { //如果是文件，不做处理 
											continue;
										} else {
											if(!item.getName().equals("crash"))
												FileUtils.deleteDir(item);
										}
									}
								}
							}
						});
						// The label is set to zero straight away and is not measured again after
						// the background deletion finishes.
						tvCacheSize.setText("0 B");
						dialog.dismiss();
					}
				});
				dialog.setOnNegativeButtonClickListener(null);
				dialog.setCancelable(false);
				dialog.show();
			}
		});
		// In the JXT build only the row is hidden; its click listener below is still attached.
		if(Constants.SCHOOL_TYPE == CustomVersion.JXT) {
			llsettingLanguage.setVisibility(View.GONE);
		}
		llsettingLanguage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SystemSettingsView.this, SettingLanguage.class);
				startActivity(intent);
			}
		});
		// 账户管理
		btnAccountManager.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SystemSettingsView.this, SettingsAccountsView.class);
				// Started for a result: if the account screen returns RESULT_OK, onActivityResult
				// closes this screen too.
				startActivityForResult(intent, LOAD_FILE_SIZE);
			}
		});
		llSettingFeedback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SystemSettingsView.this, FleafChatView.class);
				intent.putExtra("key_contact_id", "10");
				intent.putExtra("key_contact_name", "系统管理员");
				startActivity(intent);
			}
		});
		llSettingAboutFleaf.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SystemSettingsView.this, AboutfleafView.class);
				startActivity(intent);
			}
		});
		//退出登录
		btnOffline.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingManager setting = appContext.getSettingManager();
				// The login name and password are read before any data is cleared, so they can
				// still be passed to the login screen afterwards.
				userName = setting.getLoginName(appContext.getHost().getId());
				final String password = setting.getString("key_password");
				//断开服务
				final Intent msgIntent = new Intent(SystemSettingsView.this, XmppChatService.class);
				// The service is stopped and the user's database records and context data are
				// cleared on the UI thread; closing the connection and removing the account happen
				// later on the executor.
				appContext.stopService(msgIntent);
				try {
					DbManager.clearCurUserRecord(SystemSettingsView.this, appContext.getHost().getId());
				} catch (DbException e) {}
				appContext.clearAllContextData();
				appContext.getExecutor().execute(new Runnable() {
					
					@Override
					public void run() {
						XmppConnectTool.getInstance(appContext).closeConnection();
						
						//清除数据
						try {
							// A failure here is only logged, so the broadcast and the move to the
							// login screen still happen.
							appContext.removeDefaultAccount();
						} catch (Exception e) {
							LogUtils.e("delete tb_account error:" + e.getMessage());
							e.printStackTrace();
						}
						//发送广播
						Intent i = new Intent("action.main.logout");
						// Setting the package limits delivery of the logout broadcast to receivers
						// in this app.
						i.setPackage(getPackageName());
						sendBroadcast(i);
						//跳转到登陆页面
						Intent intent = new Intent(SystemSettingsView.this, LoginView.class);
						intent.putExtra("key_username", userName);
						intent.putExtra("key_password", password);
						startActivity(intent);
						finish();
					}
				});
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to the account-manager request closes this screen; other results
		// leave it open.
		if(resultCode == RESULT_OK) {
			if(requestCode == LOAD_FILE_SIZE) {
				finish();
			}
		}
	}

	private void loadCacheSize() {
		appContext.getExecutor().execute(new Runnable() {
			
			@Override
			public void run() {
				// The size stays 0 if getDirSize throws, so the label then shows the formatted
				// zero size.
				long fileSize = 0;;
				File directory = new File(cachePath);
				try {
					fileSize = FileUtils.getDirSize(directory);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = LOAD_FILE_SIZE;
				msg.obj = fileSize;
				handler.sendMessage(msg);
			}
		});

	}

	@Override
	public void update(Observable observable, Object data) {
		// Data that isn't an Integer is ignored, and of the integer actions only 136 closes the
		// screen.
		if(data instanceof Integer) {
			int action = (Integer) data;
			switch (action) {
			case 136:
				finish();
				break;

			default:
				break;
			}
		}
	}
	
	private void setLangageName() {
		// appContext.language is compared with the language codes for English and Chinese; any
		// other value leaves the label as set in the layout.
		if(Locale.ENGLISH.getLanguage().equals(appContext.language)) {
			tvLanguage.setText(getString(R.string.view_settings_language_en));
		} else if (Locale.CHINESE.getLanguage().equals(appContext.language)) {
			tvLanguage.setText(getString(R.string.view_settings_language_ch));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the addObserver call in onCreate so that the shared observable does not keep
		// notifying a destroyed activity.
		MsgObservable.getInstance().deleteObserver(this);
	}
	
}
