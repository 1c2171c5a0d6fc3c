/*
 * Runs the SMS password reset. onCreate reads the mobile number from the PasscodeRetrieve extra,
 * and both buttons go through execute, which runs one background AccountApiImpl call and reports
 * the outcome with toasts. The get-captcha path needs nothing typed, while the submit path refuses
 * an empty captcha before calling. After a successful reset, backToLogin returns to LoginView; it
 * is static and package-visible, so it needs no instance of this screen.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.AccountApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.model.PasscodeRetrieve;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.ioc.view.BaseActivity;
import com.utils.StringUtils;

/**
 * Forgot password by SMS: a captcha is sent to the account's mobile number, and with it the
 * server resets the password and sends the new one; then the user logs in again.
 */
public class SmsPatternActivity extends BaseActivity {

	/**
	 * One API object, reused by every request this screen starts.
	 */
	private final AccountApiImpl api = new AccountApiImpl();
	private LoadingDialog loadingDialog;
	/**
	 * Set once in onCreate and then only read, including from the background task in execute.
	 */
	private String mobile;
	private EditText etCaptcha;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passcode_pattern_layout);
		HeaderView headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.account_passcode_reset);
		loadingDialog = new LoadingDialog(this);
		// Taps outside the dialog cannot close it while a request is still running.
		loadingDialog.setCanceledOnTouchOutside(false);

		// The launching screen must put a PasscodeRetrieve under this key; without it, retrieve is
		// null and the next line throws.
		PasscodeRetrieve retrieve = (PasscodeRetrieve) getIntent().getSerializableExtra("PasscodeRetrieve");
		mobile = retrieve.getMobile();
		((TextView) findViewById(R.id.pattern_target)).setText(getString(R.string.s1_reset_by_sms, mobile));
		etCaptcha = (EditText) findViewById(R.id.pattern_captcha);
		findViewById(R.id.pattern_get_captcha).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No captcha check here, because asking for a captcha does not use the field.
				execute(false);
			}
		});
		findViewById(R.id.pattern_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed first, so a captcha of only spaces counts as empty and
				// triggers the shake and the toast instead of a request.
				if (StringUtils.isEmpty(etCaptcha.getText().toString().trim())) {
					findViewById(R.id.pattern_captcha_legend).startAnimation(
							android.view.animation.AnimationUtils.loadAnimation(SmsPatternActivity.this, R.anim.shake));
					FoxToast.showException(SmsPatternActivity.this, R.string.s1_captcha_empty, Toast.LENGTH_SHORT);
				} else {
					execute(true);
				}
			}
		});
	}

	/** Asks for the captcha, or (reset) resets the password with it. */
	private void execute(final boolean reset) {
		// The field is read here on the UI thread, before the task starts, because doInBackground
		// must not touch views.
		final String captcha = etCaptcha.getText().toString().trim();
		loadingDialog.show();
		BaseTask<Void, Result> task = new BaseTask<Void, Result>() {
			@Override
			protected Result doInBackground(Void... params) {
				try {
					// Only the reset call uses the captcha; requestCaptcha is given just the
					// mobile number.
					return reset ? api.retrievePasswordBySms(null, mobile, captcha)
							: api.requestCaptcha(null, null, mobile);
				} catch (AlbumConnectException e) {
					publishProgress(e);
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<Result>() {
			@Override
			public void onSucess(Result result) {
				loadingDialog.dismiss();
				// A failed result shows the server's message, or the generic failure string when
				// that message is empty.
				if (!result.isSuccess()) {
					FoxToast.showException(getApplicationContext(), StringUtils.isEmpty(result.getMessage())
							? getString(R.string.s1_operation_failed) : result.getMessage(), Toast.LENGTH_SHORT);
				} else if (reset) {
					FoxToast.showToast(getApplicationContext(), R.string.s1_reset_sms_done, Toast.LENGTH_LONG);
					// Only a successful reset leaves this screen; a sent captcha keeps the user
					// here to type it.
					backToLogin(SmsPatternActivity.this);
				} else {
					FoxToast.showToast(getApplicationContext(), R.string.s1_captcha_sent, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				loadingDialog.dismiss();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.execute();
	}

	/** Back to the login screen below, closing the password screens above it. */
	static void backToLogin(BaseActivity activity) {
		Intent intent = new Intent(activity, LoginView.class);
		// CLEAR_TOP closes every activity above an existing LoginView in the task, and SINGLE_TOP
		// reuses that LoginView instead of creating a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		// This screen is finished as well, so it also goes away when no LoginView was below it and
		// a new one was started.
		activity.finish();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the window goes away, in case a request is still showing
		// it.
		loadingDialog.dismiss();
		super.onDestroy();
	}
}
