/*
 * Checks the typed credentials, then signs in through the contact service on a BaseTask. On
 * success the account is stored on the background thread before the listener routes to the next
 * screen; on failure an error is shown. onCreate must find every view before handleExtras runs,
 * because the extras fill the fields and may start login at once. The role field is shared across
 * threads: doInBackground writes it and onFailed reads it. loginTask and dialog live in fields so
 * that a newer login can cancel the old task and onDestroy can release both.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.fragment.PerfectInfoFragment;
import cn.com.belterix.clover.view.fragment.RegistFragment;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.lechat.core.service.ContactService;

import com.ioc.view.BaseActivity;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.tools.SharedPreferenceUtils;
import com.utils.StringUtils;

/**
 * Log in with user name and password. The account is stored as the default one, then the user
 * goes to the home screen, or first completes the profile (name, school) as on the splash screen.
 * The extras say why the screen opened: saved credentials to sign in with (key_normal_sso), a
 * rejected password (action ACCOUNT_RELOGIN), a login elsewhere, a removed user or a changed
 * e-mail.
 */
public class LoginView extends BaseActivity {

	/**
	 * handleExtras compares the intent's action with this value. A match clears the password and
	 * warns, and it takes precedence over every other extra.
	 */
	public static final String ACTION_RELOGIN = "cn.com.belterix.Settings.ACCOUNT_RELOGIN";

	private View vUsername;
	private EditText etUsername;
	private View vPassword;
	private EditText etPassword;
	private View tvLogin;
	private View vLoading;
	private AnimationDrawable animLoading;
	private Animation animShake;

	private AppContext appContext;
	private ContactService contactService;
	private BaseTask<Void, Account> loginTask;
	private FoxConfirmDialog dialog;
	/**
	 * Set on the background thread only when Constants.isMatching is false. onFailed then reads it
	 * to choose the relogin tips, so it keeps the last such value.
	 */
	private int role;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_login);
		appContext = (AppContext) getApplication();
		contactService = (ContactService) BeanFactoryProxy.getBean("contactService");
		animShake = AnimationUtils.loadAnimation(this, R.anim.shake);

		vUsername = findViewById(R.id.login_username_legend);
		etUsername = (EditText) findViewById(R.id.login_username);
		vPassword = findViewById(R.id.login_password_legend);
		etPassword = (EditText) findViewById(R.id.login_password);
		tvLogin = findViewById(R.id.login_submit);
		vLoading = findViewById(R.id.login_loading);
		// The loading view's background must be an AnimationDrawable or this cast fails.
		// showProcessingView starts and stops it.
		animLoading = (AnimationDrawable) vLoading.getBackground();

		tvLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.login_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Registration opens as a fragment on this activity, pre-filled with the trimmed
				// user name.
				UIhelper.addFragmentToStack(LoginView.this,
						RegistFragment.newInstance(etUsername.getText().toString().trim(), null, null, 0));
			}
		});
		findViewById(R.id.login_forget_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginView.this, PasscodeResetActivity.class);
				intent.putExtra("account", etUsername.getText().toString().trim());
				// The reset screen gets the role position of the last stored account, not anything
				// typed here.
				intent.putExtra("role", roleIndex());
				startActivity(intent);
			}
		});
		// Extras are handled last, once all views and listeners exist.
		handleExtras(getIntent());
	}

	/**
	 * The fields are prefilled first, then at most one branch of the chain runs. A relogin action
	 * beats the xmpp flags, and any notice suppresses the automatic sign-in.
	 */
	private void handleExtras(Intent intent) {
		String username = intent.getStringExtra("key_username");
		String password = intent.getStringExtra("key_password");
		if (!StringUtils.isEmpty(username)) {
			etUsername.setText(username);
			etUsername.setSelection(username.length());
		}
		if (!StringUtils.isEmpty(password)) {
			etPassword.setText(password);
		}
		if (ACTION_RELOGIN.equals(intent.getAction())) {
			// The prefilled password is cleared because it was the one rejected.
			etPassword.setText("");
			FoxToast.showWarning(this, R.string.ex_login_failed_username_or_password_invalide, Toast.LENGTH_SHORT);
		} else if (intent.getBooleanExtra("xmpp-conflict", false)) {
			showNotice(getString(R.string.s1_login_conflict));
		} else if (intent.getBooleanExtra("xmpp-user-removed", false)) {
			String msg = intent.getStringExtra("msg");
			// A removed user sees the message passed in when there is one, else the default
			// relogin text.
			showNotice(StringUtils.isEmpty(msg) ? getString(R.string.relogin_dialog_content) : msg);
		} else if (intent.getBooleanExtra("xmpp-mail-change", false)) {
			showNotice(getString(R.string.s1_login_mail_change));
		} else if (intent.getBooleanExtra("key_normal_sso", false)
				&& !StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)) {
			// Handed-over credentials: sign in with them at once.
			login();
		}
	}

	private void showNotice(String content) {
		dialog = new FoxConfirmDialog(this, getString(R.string.notification), content);
		dialog.setOnPositiveButtonClickListener(null);
		dialog.show();
	}

	/** The password-reset role spinner's index (teacher, student, parent) of the last account. */
	private int roleIndex() {
		int type = AppContext.getSharedPreferenceUtils().getInt("key_role");
		// Worked example: a stored role of 6 gives 1, 5 gives 2, and any other value gives 0.
		return type == 6 ? 1 : type == 5 ? 2 : 0;
	}

	/**
	 * The user name is trimmed but the password is not, so spaces in a password count.
	 */
	private void login() {
		final String username = etUsername.getText().toString().trim();
		final String password = etPassword.getText().toString();
		// An empty name shakes its field and returns before the password is checked, so only one
		// error shows at a time.
		if (StringUtils.isEmpty(username)) {
			vUsername.startAnimation(animShake);
			FoxToast.showException(this, R.string.ex_username_not_found, Toast.LENGTH_SHORT);
			return;
		}
		if (StringUtils.isEmpty(password)) {
			vPassword.startAnimation(animShake);
			FoxToast.showException(this, R.string.ex_password_not_found, Toast.LENGTH_SHORT);
			return;
		}
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(etUsername.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// The submit button is hidden behind the loading view while the task runs, so it can't be
		// tapped again.
		showProcessingView(true);
		// Any earlier task is cancelled before the new one replaces it in loginTask.
		if (loginTask != null) {
			loginTask.cancel(true);
		}
		loginTask = new BaseTask<Void, Account>() {
			@Override
			protected Account doInBackground(Void... params) {
				try {
					Account account = contactService.login(username, password, LoginView.this);
					// There are three outcomes. A null account means bad credentials. If
					// isMatching is false, the role is saved and a failure with no message is
					// published. Otherwise the account takes the typed credentials and is stored
					// before it is returned.
					if (account == null) {
						publishProgress(new AlbumConnectException(
								getString(R.string.ex_login_failed_username_or_password_invalide)));
					} else if (!Constants.isMatching) {
						role = account.getRole();
						publishProgress(new AlbumConnectException());
					} else {
						account.setUsername(username);
						account.setPassword(password);
						// storeAccount runs here, off the UI thread, so the preferences and
						// database are written before onSucess navigates.
						storeAccount(account);
						return account;
					}
				} catch (Exception e) {
					// Any exception, including one thrown by storeAccount, is published with its
					// message, and the method returns null.
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		loginTask.setTaskListener(new BaseTask.TaskListener<Account>() {
			@Override
			public void onSucess(Account result) {
				showProcessingView(false);
				toNextView();
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				showProcessingView(false);
				// Constants.isMatching decides here too: when false, the relogin tips for the
				// saved role replace the toast.
				if (!Constants.isMatching) {
					UIhelper.showReloginTips(LoginView.this, role);
				} else {
					FoxToast.showException(LoginView.this, exception.getMessage(), Toast.LENGTH_SHORT);
				}
			}
		});
		loginTask.execute();
	}

	/** Makes the account the default one and keeps it in the account list. */
	private void storeAccount(Account account) throws Exception {
		SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
		appContext.setHost(null);
		appContext.setDefaultAccount(prefer, account);
		appContext.getSettingManager().saveLoginName(account.getUserId(), account.getUsername());
		DbUtils db = DbManager.getCloverDbUtils(this);
		// Deleting any row with the same userId before saving keeps one row per user in the
		// account list.
		db.delete(Account.class, WhereBuilder.b("userId", "=", account.getUserId()));
		db.save(account);
	}

	/** As the splash screen routes: a school and a name lead home, else the profile comes first. */
	private void toNextView() {
		SettingManager setting = appContext.getSettingManager();
		String name = setting.getString("key_name");
		// Home needs both a school id that verfySchoolId accepts ("-1" is passed as the default
		// when none is set) and a non-empty name. Only then does the login screen finish;
		// otherwise the profile fragment is stacked on top of it.
		if (StringUtils.verfySchoolId(setting.getString("key_user_school_id", "-1")) && !TextUtils.isEmpty(name)) {
			startActivity(new Intent(this, Constants.getMainClazz()));
			finish();
		} else {
			UIhelper.addFragmentToStack(this, new PerfectInfoFragment());
		}
	}

	private void showProcessingView(boolean processing) {
		tvLogin.setVisibility(processing ? View.GONE : View.VISIBLE);
		vLoading.setVisibility(processing ? View.VISIBLE : View.GONE);
		if (processing) {
			animLoading.start();
		} else {
			animLoading.stop();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the profile fragment is on screen asks about logging out instead of leaving
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if (fragment instanceof PerfectInfoFragment) {
				((PerfectInfoFragment) fragment).showLogoutDialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The notice dialog is dismissed and any login task cancelled before the activity goes
		// away.
		if (dialog != null) {
			dialog.dismiss();
		}
		if (loginTask != null) {
			loginTask.cancel(true);
		}
		super.onDestroy();
	}
}
