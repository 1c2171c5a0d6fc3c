/*
 * Collects the user's real name, a student's number and, when the account has no school yet, a
 * school picked in JoinSchoolView, then saves them in a fixed order. submit checks the form and
 * sends the name and number on a background task. When the server accepts them, saveName stores
 * the name locally, joinSchool runs only if a school was picked, and every successful path ends in
 * done. done and back share one routing rule: a target fragment or a Main host pops the back
 * stack; otherwise done moves on to the main screen and back asks to log out. showProcessing swaps
 * the submit button for the progress view while a request runs, and every failure path resets it.
 */
package cn.com.belterix.clover.view.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.api.builder.ResultBuilder;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.JoinSchoolTask;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.entity.JoinSchoolResult;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.entity.SchoolBean;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.view.JoinSchoolView;
import cn.com.belterix.clover.view.LoginView;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseFragment;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.utils.StringUtils;

/**
 * Completes the profile: the real name (and a student's number) go to the server, then a user
 * without a school picks one (JoinSchoolView) and joins it. Opened by the splash and login
 * screens after a login that lacks them, where Back offers to log out, and from the Me tab and
 * the recent-messages prompt, where it reports to its target fragment and closes.
 */
public class PerfectInfoFragment extends BaseFragment {

	/**
	 * Request code for JoinSchoolView; onActivityResult reads a school only when this code comes
	 * back with RESULT_OK and data.
	 */
	private static final int REQUEST_SCHOOL = 1;

	private AppContext appContext;
	private SettingManager setting;
	private EditText etName;
	private EditText etUserNo;
	private TextView tvSchool;
	private View vSubmit;
	private View vLoading;
	/**
	 * Stays null until JoinSchoolView returns a school. submit requires it only while the settings
	 * record no school, and whether it is set decides if joinSchool runs after the name is saved.
	 */
	private SchoolBean school;
	/**
	 * Created on the first showLogoutDialog and reused, so repeated Back presses show the same
	 * dialog; onDestroy dismisses it.
	 */
	private FoxConfirmDialog logoutDialog;

	/**
	 * Both values are only displayed: tel fills the mobile row, which is hidden when tel is empty,
	 * and userName fills the account row.
	 */
	public static PerfectInfoFragment newInstance(String tel, String userName) {
		PerfectInfoFragment fragment = new PerfectInfoFragment();
		Bundle args = new Bundle();
		args.putString("tel", tel);
		args.putString("userName", userName);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_perfect_info, null);
		appContext = AppContext.getInstance();
		setting = appContext.getSettingManager();
		ContactItem host = appContext.getHost();

		HeaderView header = new HeaderView(root);
		header.onCreate(savedInstanceState);
		header.setTitle(R.string.s1_perfect_info_title);
		header.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			@Override
			public boolean onClick(View v) {
				back();
				return true;
			}
		});

		Bundle args = getArguments();
		// Without arguments, as when RegistFragment pushes a bare instance, no mobile is shown and
		// the account name comes from the host contact instead.
		String tel = args == null ? null : args.getString("tel");
		String userName = args == null ? host.getUserName() : args.getString("userName");
		((TextView) root.findViewById(R.id.perfect_info_account)).setText(userName);
		((TextView) root.findViewById(R.id.perfect_info_mobile)).setText(tel);
		root.findViewById(R.id.perfect_info_mobile_legend).setVisibility(StringUtils.isEmpty(tel) ? View.GONE : View.VISIBLE);

		etName = (EditText) root.findViewById(R.id.perfect_info_name);
		// Prefilled from the host, so a user who already has a name only needs to confirm it.
		etName.setText(host.getName());
		etUserNo = (EditText) root.findViewById(R.id.perfect_info_userno);
		// The number row is visible only to students, but submit reads and sends etUserNo for
		// every user, whatever it holds.
		root.findViewById(R.id.perfect_info_userno_legend).setVisibility(host.isStudent() ? View.VISIBLE : View.GONE);

		tvSchool = (TextView) root.findViewById(R.id.perfect_info_school);
		View vSchool = root.findViewById(R.id.perfect_info_school_legend);
		// Shown only while the settings record no school, the same condition submit uses to demand
		// one.
		vSchool.setVisibility(setting.isHaveSchool() ? View.GONE : View.VISIBLE);
		vSchool.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), JoinSchoolView.class);
				intent.setAction("join_school");
				startActivityForResult(intent, REQUEST_SCHOOL);
			}
		});

		vSubmit = root.findViewById(R.id.perfect_info_submit);
		vLoading = root.findViewById(R.id.perfect_info_loading);
		vSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		return root;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelling JoinSchoolView, or a result without data, keeps the earlier choice.
		if (requestCode == REQUEST_SCHOOL && resultCode == Activity.RESULT_OK && data != null) {
			// The school comes back as a serialized SchoolBean under "key_user_school_id"; picking
			// again replaces the previous one.
			school = (SchoolBean) data.getSerializableExtra("key_user_school_id");
			tvSchool.setText(school.getName());
		}
	}

	private void submit() {
		final String name = etName.getText().toString().trim();
		final String userNo = etUserNo.getText().toString().trim();
		// Only the name is mandatory; the number is never checked and may be sent empty.
		if (StringUtils.isEmpty(name)) {
			etName.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
			FoxToast.showException(getActivity(), R.string.s1_perfect_name_empty, Toast.LENGTH_SHORT);
			return;
		}
		if (!setting.isHaveSchool() && school == null) {
			tvSchool.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
			FoxToast.showException(getActivity(), R.string.s1_perfect_school_empty, Toast.LENGTH_SHORT);
			return;
		}
		// Hiding the submit button stops a second tap from starting another request until one of
		// the paths below calls showProcessing(false).
		showProcessing(true);
		BaseTask<Void, Result> task = new BaseTask<Void, Result>() {
			@Override
			protected Result doInBackground(Void... params) {
				try {
					// Runs off the UI thread. A network or parse exception is wrapped in an
					// AlbumConnectException and published, and null is returned instead of a
					// result.
					String json = new ClassRoomApiImpl().perfectPerInfo(mContext, name, userNo);
					return new ResultBuilder().build(json);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<Result>() {
			@Override
			public void onSucess(Result result) {
				// On a refusal the server text is taken from getMessage, falling back to getMsg
				// when that is empty, and the button comes back so the user can retry.
				if (!result.isSuccess()) {
					showProcessing(false);
					FoxToast.showException(appContext, StringUtils.isEmpty(result.getMessage())
							? result.getMsg() : result.getMessage(), Toast.LENGTH_SHORT);
					return;
				}
				// The name is saved locally only after the server has accepted it. With a school
				// picked, the progress view stays up through joinSchool.
				saveName(name);
				if (school != null) {
					joinSchool();
				} else {
					done();
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				showProcessing(false);
				FoxToast.showException(appContext, exception.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		task.execute();
	}

	/**
	 * Writes the name to three places: the "key_name" preference, the in-memory host contact and
	 * the stored Account row whose userId matches the host. A database error is printed and
	 * ignored, so the first two stay updated.
	 */
	private void saveName(String name) {
		AppContext.getSharedPreferenceUtils().put("key_name", name);
		ContactItem host = appContext.getHost();
		host.setName(name);
		try {
			DbUtils db = DbManager.getCloverDbUtils(appContext);
			Account account = db.findFirst(Account.class, WhereBuilder.b("userId", "=", host.getId()));
			if (account != null) {
				account.setName(name);
				db.update(account);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Joins the picked school as JoinSchoolView does; a school that reviews members keeps it pending. */
	private void joinSchool() {
		// Converted once, so the request and the school id saved on the host use the same string.
		final String schoolId = String.valueOf(school.getId());
		JoinSchoolTask task = new JoinSchoolTask(appContext);
		task.setTaskListener(new BaseTask.TaskListener<JoinSchoolResult>() {
			@Override
			public void onSucess(JoinSchoolResult result) {
				// The name saved earlier stays saved; a retry sends the name again before
				// repeating the join.
				if (!result.isSuccess()) {
					showProcessing(false);
					FoxToast.showWarning(appContext, result.getMessage(), Toast.LENGTH_SHORT);
					return;
				}
				// When the school reviews members, only its name is recorded. Otherwise the host,
				// the preferences and the login config take the new school id at once.
				if (result.isApprove()) {
					setting.recordSchoolApprove(school.getName());
				} else {
					appContext.getHost().setSchoolId(schoolId);
					AppContext.getSharedPreferenceUtils().put("key_user_school_id", schoolId);
					setting.saveLoginConfig(result.getConfigs());
				}
				done();
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				showProcessing(false);
				FoxToast.showWarning(appContext, exception.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		task.execute(schoolId);
	}

	/**
	 * With no activity (the page detached while the request ran), only the progress view is reset.
	 */
	private void done() {
		showProcessing(false);
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		Fragment target = getTargetFragment();
		if (target != null) {
			// The target gets RESULT_OK with null data under the request code it registered, then
			// this page removes itself.
			target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
			getFragmentManager().popBackStack();
		} else if (activity instanceof Main) {
			getFragmentManager().popBackStack();
		} else if (setting.isHaveSchool()) {
			startActivity(new Intent(activity, Constants.getMainClazz()));
			activity.finish();
		} else {
			FoxToast.showToast(appContext, R.string.s1_school_wait_approve, Toast.LENGTH_LONG);
		}
	}

	/**
	 * Exactly one of the submit button and the progress view is visible at a time.
	 */
	private void showProcessing(boolean processing) {
		vSubmit.setVisibility(processing ? View.GONE : View.VISIBLE);
		vLoading.setVisibility(processing ? View.VISIBLE : View.GONE);
	}

	/**
	 * Mirrors done: from a target fragment or Main, Back simply closes the page; elsewhere it
	 * offers to log out instead.
	 */
	private void back() {
		if (getTargetFragment() != null || getActivity() instanceof Main) {
			getFragmentManager().popBackStack();
		} else {
			showLogoutDialog();
		}
	}

	/** Leaving the unfinished profile on the splash or login screen logs the user out. */
	public void showLogoutDialog() {
		if (logoutDialog == null) {
			logoutDialog = new FoxConfirmDialog(getActivity(), R.string.notification, R.string.s1_logout_confirm);
			logoutDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					logout();
				}
			}).setOnNegativeButtonClickListener(null);
		}
		logoutDialog.show();
	}

	private void logout() {
		final Activity activity = getActivity();
		// Read before clearAllContextData so the login screen can be prefilled with the user name.
		final String userName = appContext.getHost().getUserName();
		appContext.clearAllContextData();
		// Closing the XMPP connection and removing the default account run on the app executor,
		// which then opens LoginView and finishes the activity captured when logout began.
		appContext.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				XmppConnectTool.getInstance(appContext).closeConnection();
				appContext.removeDefaultAccount();
				Intent intent = new Intent(activity, LoginView.class);
				intent.putExtra("key_username", userName);
				activity.startActivity(intent);
				activity.finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		// Dismissing here keeps a dialog that is still showing from outliving the fragment's
		// window.
		if (logoutDialog != null) {
			logoutDialog.dismiss();
		}
		super.onDestroy();
	}
}
