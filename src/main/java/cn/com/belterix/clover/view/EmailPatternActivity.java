/*
 * Asks the server to mail reset instructions to the address carried in a PasscodeRetrieve extra,
 * reusing the passcode layout with its captcha legend hidden. The submit button shows a loading
 * dialog and runs a background task against the account API. Its listener dismisses the dialog,
 * then either toasts success and returns to login, or shows the server's message or a network
 * error.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.view.View;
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
 * Forgot password by e-mail: the server mails the account's address how to reset the password;
 * then the user goes back to log in.
 */
public class EmailPatternActivity extends BaseActivity {

	private LoadingDialog loadingDialog;
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passcode_pattern_layout);
		HeaderView headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.account_passcode_reset);
		loadingDialog = new LoadingDialog(this);
		// Outside taps cannot close the dialog, so it stays up until a listener callback or
		// onDestroy dismisses it.
		loadingDialog.setCanceledOnTouchOutside(false);

		// The PasscodeRetrieve extra is required: without it retrieve is null and the next line
		// throws.
		PasscodeRetrieve retrieve = (PasscodeRetrieve) getIntent().getSerializableExtra("PasscodeRetrieve");
		email = retrieve.getEmail();
		((TextView) findViewById(R.id.pattern_target)).setText(getString(R.string.s1_reset_by_email, email));
		findViewById(R.id.pattern_captcha_legend).setVisibility(View.GONE);
		TextView submit = (TextView) findViewById(R.id.pattern_submit);
		submit.setText(R.string.s1_send_email);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMail();
			}
		});
	}

	private void sendMail() {
		loadingDialog.show();
		BaseTask<Void, Result> task = new BaseTask<Void, Result>() {
			@Override
			protected Result doInBackground(Void... params) {
				try {
					// Only AlbumConnectException is caught here. It is published as progress and
					// the method returns null.
					return new AccountApiImpl().retrievePasswordByMail(null, email);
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
				if (result.isSuccess()) {
					FoxToast.showToast(getApplicationContext(), R.string.s1_reset_email_done, Toast.LENGTH_LONG);
					// Success leaves through SmsPatternActivity's helper, the same way back to
					// login the SMS flow uses.
					SmsPatternActivity.backToLogin(EmailPatternActivity.this);
				} else {
					// An empty server message falls back to the generic failure text.
					FoxToast.showException(getApplicationContext(), StringUtils.isEmpty(result.getMessage())
							? getString(R.string.s1_operation_failed) : result.getMessage(), Toast.LENGTH_SHORT);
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

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity's window when the screen
		// closes during a request.
		loadingDialog.dismiss();
		super.onDestroy();
	}
}
