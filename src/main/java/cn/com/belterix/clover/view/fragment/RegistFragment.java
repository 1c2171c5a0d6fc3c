/*
 * Runs the registration form as a chain of background requests. The role radio group decides which
 * rows updateRows shows and which fields submit requires. submit branches into registParent in
 * parent-binding mode, or into validate, which on success calls regist, which on success calls
 * toNextView. requestCaptcha stands apart from that chain and only asks for an SMS code for the
 * typed mobile. Every failure ends in onError, which brings the submit button back and shows the
 * server's text or a generic message.
 */
package cn.com.belterix.clover.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.RoleApiImpl;
import cn.com.belterix.clover.album.api.builder.ResultBuilder;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.GetPhoneCaptchaTask;
import cn.com.belterix.clover.album.task.RegistAccountTask;
import cn.com.belterix.clover.album.task.RegisterValidateTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.manager.dto.ContactDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseFragment;
import com.utils.StringUtils;

/**
 * Registers an account: a teacher or parent by mobile number and SMS captcha (plus an optional
 * invite code), a student by user name. The number or name is validated first, then the account
 * is registered and becomes the logged-in one. Opened by a student (type 6, ParentListFragment)
 * it registers the student's parent instead, by relation, mobile and captcha, and reports to its
 * target fragment.
 */
public class RegistFragment extends BaseFragment {

	/** The host's role type with which the page registers the host's parent. */
	public static final int TYPE_CHILD_ADDS_PARENT = 6;

	/**
	 * Kept because filled and updateRows look up legend rows long after onCreateView returns.
	 */
	private View root;
	private EditText etMobile;
	private EditText etCaptcha;
	private EditText etUsername;
	private EditText etPassword;
	private EditText etInviteCode;
	private RadioGroup rgRoles;
	private RadioGroup rgRelations;
	private View vSubmit;
	private View vLoading;
	/**
	 * Set once from the "type" argument; it changes the title, swaps the role group for the
	 * relation group, hides the password row and routes submit to registParent.
	 */
	private boolean addParent;

	/**
	 * @param account the mobile number (or a student's user name) to start with
	 * @param type the role type of the user who opens the page; 6 registers that student's parent
	 */
	public static RegistFragment newInstance(String account, String password, String inviteCode, int type) {
		RegistFragment fragment = new RegistFragment();
		Bundle args = new Bundle();
		args.putString("account", account);
		args.putString("password", password);
		args.putString("inviteCode", inviteCode);
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_regist, null);
		Bundle args = getArguments();
		// Any type other than 6 gives the ordinary registration form.
		addParent = args.getInt("type") == TYPE_CHILD_ADDS_PARENT;

		HeaderView header = new HeaderView(root);
		header.onCreate(savedInstanceState);
		header.setTitle(addParent ? R.string.s1_add_parent : R.string.s1_register);
		header.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			@Override
			public boolean onClick(View v) {
				getFragmentManager().popBackStack();
				return true;
			}
		});

		etMobile = (EditText) root.findViewById(R.id.regist_mobile);
		etCaptcha = (EditText) root.findViewById(R.id.regist_captcha);
		etUsername = (EditText) root.findViewById(R.id.regist_username);
		etPassword = (EditText) root.findViewById(R.id.regist_password);
		etInviteCode = (EditText) root.findViewById(R.id.regist_invite_code);
		rgRoles = (RadioGroup) root.findViewById(R.id.regist_roles);
		rgRelations = (RadioGroup) root.findViewById(R.id.regist_relations);
		vSubmit = root.findViewById(R.id.regist_submit);
		vLoading = root.findViewById(R.id.regist_loading);

		String account = args.getString("account");
		// One account value prefills both the mobile and the user-name field, because the visible
		// one depends on the role picked later.
		etMobile.setText(account);
		etUsername.setText(account);
		etPassword.setText(args.getString("password"));
		etInviteCode.setText(args.getString("inviteCode"));

		rgRoles.setVisibility(addParent ? View.GONE : View.VISIBLE);
		rgRelations.setVisibility(addParent ? View.VISIBLE : View.GONE);
		root.findViewById(R.id.regist_password_legend).setVisibility(addParent ? View.GONE : View.VISIBLE);
		rgRoles.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				updateRows();
			}
		});
		// Called once here so the rows match the role checked in the layout before any change
		// fires the listener.
		updateRows();

		root.findViewById(R.id.regist_get_captcha).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestCaptcha();
			}
		});
		vSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		return root;
	}

	private boolean isStudent() {
		// Always false in parent-binding mode, where the role group is hidden, whatever button is
		// checked in it.
		return !addParent && rgRoles.getCheckedRadioButtonId() == R.id.regist_role_student;
	}

	/** The role picked: the last segment of the register call. */
	private String role() {
		int id = rgRoles.getCheckedRadioButtonId();
		// Any id other than student or parent counts as a teacher, including -1 when nothing is
		// checked.
		return id == R.id.regist_role_student ? "student" : id == R.id.regist_role_parent ? "parent" : "teacher";
	}

	private int relation() {
		// Mother maps to 2; father, or nothing checked, maps to 1.
		return rgRelations.getCheckedRadioButtonId() == R.id.regist_relation_mother ? 2 : 1;
	}

	/** A student registers by user name; everyone else by mobile and captcha. */
	private void updateRows() {
		boolean student = isStudent();
		root.findViewById(R.id.regist_mobile_legend).setVisibility(student ? View.GONE : View.VISIBLE);
		root.findViewById(R.id.regist_captcha_legend).setVisibility(student ? View.GONE : View.VISIBLE);
		// The invite code applies only to teachers and parents registering themselves.
		root.findViewById(R.id.regist_invite_legend).setVisibility(student || addParent ? View.GONE : View.VISIBLE);
		root.findViewById(R.id.regist_username_legend).setVisibility(student ? View.VISIBLE : View.GONE);
	}

	/** Shakes the row of an empty field and says so; true when the field holds text. */
	private boolean filled(EditText field, int legendId, int warning) {
		// The text is trimmed, so a field of only spaces counts as empty.
		if (!StringUtils.isEmpty(field.getText().toString().trim())) {
			return true;
		}
		root.findViewById(legendId).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
		FoxToast.showException(getActivity(), warning, Toast.LENGTH_SHORT);
		return false;
	}

	/**
	 * Every value sent is trimmed through here, except the password, which regist reads raw.
	 */
	private static String text(EditText field) {
		return field.getText().toString().trim();
	}

	private void requestCaptcha() {
		// Only the mobile is required to ask for a captcha; this leaves the submit button and
		// progress view untouched.
		if (!filled(etMobile, R.id.regist_mobile_legend, R.string.s1_mobile_empty)) {
			return;
		}
		final String mobile = text(etMobile);
		BaseTask<String, Result> task;
		// In parent-binding mode the captcha request also carries the chosen relation; otherwise
		// GetPhoneCaptchaTask receives the mobile through execute.
		if (addParent) {
			final int relation = relation();
			task = new BaseTask<String, Result>() {
				@Override
				protected Result doInBackground(String... params) {
					try {
						// Any exception is published as an AlbumConnectException and null is
						// returned.
						return new ResultBuilder().build(new RoleApiImpl().bindParentSendPhoneCaptcha(relation, mobile));
					} catch (Exception e) {
						publishProgress(new AlbumConnectException(e.getMessage()));
					}
					return null;
				}
			};
		} else {
			task = new GetPhoneCaptchaTask(getActivity());
		}
		task.setTaskListener(new BaseTask.TaskListener<Result>() {
			@Override
			public void onSucess(Result result) {
				if (result.isSuccess()) {
					FoxToast.showToast(AppContext.getInstance(), R.string.s1_captcha_sent, Toast.LENGTH_SHORT);
				} else {
					showMessage(result);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(AppContext.getInstance(), exception.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		task.execute(mobile);
	}

	private void submit() {
		// Required fields by mode: a student needs a user name and password, parent-binding needs
		// a mobile and captcha, and everyone else also needs a password. The invite code is
		// optional. The || chain stops at the first empty field, so only one warning shows at a
		// time.
		if (isStudent()) {
			if (!filled(etUsername, R.id.regist_username_legend, R.string.ex_username_not_found)
					|| !filled(etPassword, R.id.regist_password_legend, R.string.ex_password_not_found)) {
				return;
			}
		} else if (!filled(etMobile, R.id.regist_mobile_legend, R.string.s1_mobile_empty)
				|| !filled(etCaptcha, R.id.regist_captcha_legend, R.string.s1_captcha_empty)
				|| (!addParent && !filled(etPassword, R.id.regist_password_legend, R.string.ex_password_not_found))) {
			return;
		}
		showProcessing(true);
		if (addParent) {
			registParent();
		} else {
			validate();
		}
	}

	/** Checks that the user name is free, or that the mobile number and its captcha fit. */
	private void validate() {
		// A student checks that the user name is free; others check the mobile against its
		// captcha. Only a success moves on to regist, and the progress view stays up in the
		// meantime.
		RegisterValidateTask task = new RegisterValidateTask(getActivity());
		task.setTaskListener(new BaseTask.TaskListener<Result>() {
			@Override
			public void onSucess(Result result) {
				if (result.isSuccess()) {
					regist();
				} else {
					showProcessing(false);
					showMessage(result);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				onError(exception.getMessage());
			}
		});
		if (isStudent()) {
			task.execute(RegisterValidateTask.VALIDATE_USER_NAME, text(etUsername));
		} else {
			task.execute(RegisterValidateTask.VALIDATE_MOBILE, text(etMobile), text(etCaptcha));
		}
	}

	private void regist() {
		RegistAccountTask task = new RegistAccountTask();
		task.setTaskListener(new BaseTask.TaskListener<ContactDTO>() {
			@Override
			public void onSucess(ContactDTO result) {
				showProcessing(false);
				// Success is judged by a non-empty user id in the returned ContactDTO rather than
				// by a success flag; without one, the DTO's message is shown.
				if (StringUtils.isEmpty(result.getUserId())) {
					onError(result.getMessage());
				} else {
					toNextView();
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				onError(exception.getMessage());
			}
		});
		// Unlike the other fields, the password is sent untrimmed, spaces included.
		String password = etPassword.getText().toString();
		if (isStudent()) {
			// A student sends role, user name and password; others send role, mobile, password,
			// captcha and invite code, which may be empty.
			task.execute("student", text(etUsername), password);
		} else {
			task.execute(role(), text(etMobile), password, text(etCaptcha), text(etInviteCode));
		}
	}

	/** The new account is logged in: home, or first the profile as after a login. */
	private void toNextView() {
		Activity activity = getActivity();
		SettingManager setting = AppContext.getInstance().getSettingManager();
		// The main screen opens only when a school is recorded and a name is stored under
		// "key_name". A fresh teacher without a school, for example, goes to PerfectInfoFragment,
		// pushed without arguments.
		if (setting.isHaveSchool() && !StringUtils.isEmpty(setting.getString("key_name"))) {
			startActivity(new Intent(activity, Constants.getMainClazz()));
			activity.finish();
		} else {
			UIhelper.addFragmentToStack((android.support.v4.app.FragmentActivity) activity, new PerfectInfoFragment());
		}
	}

	private void registParent() {
		// All inputs, and the host's own name as the child name, are captured on the UI thread
		// before the background request runs.
		final int relation = relation();
		final String mobile = text(etMobile);
		final String captcha = text(etCaptcha);
		final String childName = AppContext.getInstance().getHost().getName();
		BaseTask<Void, Result> task = new BaseTask<Void, Result>() {
			@Override
			protected Result doInBackground(Void... params) {
				try {
					return new ResultBuilder().build(new RoleApiImpl().childBindParent(relation, mobile, captcha, childName));
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<Result>() {
			@Override
			public void onSucess(Result result) {
				showProcessing(false);
				if (!result.isSuccess()) {
					showMessage(result);
					return;
				}
				FoxToast.showToast(AppContext.getInstance(), R.string.s1_add_parent_success, Toast.LENGTH_SHORT);
				// With a target fragment, the result goes to the target and this page does not pop
				// itself; without one, it closes.
				Fragment target = getTargetFragment();
				if (target != null) {
					target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
				} else {
					getFragmentManager().popBackStack();
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				onError(exception.getMessage());
			}
		});
		task.execute();
	}

	private void showMessage(Result result) {
		// Prefers getMessage and falls back to getMsg when that is empty.
		onError(StringUtils.isEmpty(result.getMessage()) ? result.getMsg() : result.getMessage());
	}

	/**
	 * Also resets the progress view, so every failure path can end here; an empty message becomes
	 * the generic failure text.
	 */
	private void onError(String message) {
		showProcessing(false);
		if (StringUtils.isEmpty(message)) {
			FoxToast.showException(AppContext.getInstance(), R.string.s1_operation_failed, Toast.LENGTH_SHORT);
		} else {
			FoxToast.showException(AppContext.getInstance(), message, Toast.LENGTH_SHORT);
		}
	}

	private void showProcessing(boolean processing) {
		vSubmit.setVisibility(processing ? View.GONE : View.VISIBLE);
		vLoading.setVisibility(processing ? View.VISIBLE : View.GONE);
	}
}
