/*
 * Starts a passcode reset. The user enters an account, picks a role and types a four-digit code
 * shown on screen before the app asks the server how the account can be verified. The code is
 * generated locally into mAuthCode and compared with the typed input. A match starts
 * executeRetrieveInfoTask, and its reply decides in result() which verification screen opens. The
 * role spinner keeps mRole in step with the selection, and that string is sent with the request.
 * An empty account, a wrong code or an unsuccessful reply draws a new code.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.AccountApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.enums.AppType;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.PasscodeRetrieve;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.ioc.view.BaseActivity;
import com.utils.StringUtils;

/**
 * 用户可输入用户名和验证码进行密码重置
 */
public class PasscodeResetActivity extends BaseActivity {

	@Bind(R.id.id_user_account)                 EditText        id_user_account;
	@Bind(R.id.id_role_chose)                   Spinner         id_role_chose;
	@Bind(R.id.tv_tip)                          TextView        tv_tip;
	@Bind(R.id.id_auth_code)                    TextView        id_auth_code;
	@Bind(R.id.id_auth_code_change)             TextView        id_auth_code_change;
	@Bind(R.id.id_input_auth_code)              EditText        id_input_auth_code;

	private BaseTask<Void, PasscodeRetrieve> mTask;

	/**
	 * Matches spinner position 0 until a selection is reported; positions 1 and 2 set "student"
	 * and "parent".
	 */
	private String mRole="teacher";
	private HeaderView headerView;
	private TextView tvNext;
	
	private LoadingDialog loadingDialog;
	
	private AccountApiImpl api;

	/**
	 * Holds the code currently shown in id_auth_code. Every refresh replaces it, so an earlier
	 * code no longer matches.
	 */
	private String mAuthCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = new AccountApiImpl();
		setContentView(R.layout.passcode_reset_layout);
		initHeaderView(savedInstanceState);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		//初始化验证码
		initAuthCode();
		// The adapter must be in place before the role preselection below, because getCount and
		// setSelection work on its items.
		initRole();
		
		// 账号丶角色
		String name = getIntent().getStringExtra("account");
		if (!TextUtils.isEmpty(name)) {
			id_user_account.setText(name);
		}
		
		int role = getIntent().getIntExtra("role", 0);
		// The parent build always selects position 2 and locks the spinner. Other builds use the
		// passed role only when it is an index inside the loaded list, so 0 or an out-of-range
		// value keeps the default.
		if (Constants.DEVICE_APP_ROLE == AppType.PARENT) {
			id_role_chose.setSelection(2);
			id_role_chose.setEnabled(false);
		} else {
			if (role > 0 && role < id_role_chose.getCount()) {
				id_role_chose.setSelection(role);
			}
		}
	}
	
	private void initHeaderView(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.account_passcode_reset);
		tvNext = headerView.getOperateTextView();
		tvNext.setVisibility(View.VISIBLE);
		tvNext.setText(R.string.next);
		tvNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = id_user_account.getText().toString();
				account = account.trim();
				if (StringUtils.isEmpty(account)) {
					FoxToast.showWarning(PasscodeResetActivity.this,
							R.string.warn_account_empty_input, Toast.LENGTH_SHORT);

					//刷新验证码
					initAuthCode();

				} else {
					//判断验证码是否正确
					String authCode = id_input_auth_code.getText().toString();
					// The typed code must equal the displayed one exactly, and an empty input
					// never passes.
					if (!StringUtils.isEmpty(authCode) && mAuthCode.equals(authCode)) {
						showLoadingDialog();
						executeRetrieveInfoTask(account,mRole);
					} else {
						FoxToast.showWarning(PasscodeResetActivity.this,
								R.string.input_auth_code_fail, Toast.LENGTH_SHORT);

						//刷新验证码
						initAuthCode();
					}

				}
			}
		});
	}
	
	private void result(PasscodeRetrieve retrieve) {
		String type = retrieve.getType();
		Intent it = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("PasscodeRetrieve", retrieve);
		it.putExtras(bundle);

		// 根据验证类型分别跳转至各验证界面
		if ("username".equals(type)) {
			// For the username type the reset goes on only when the reply carries an email or a
			// mobile number. With neither, a role-specific error is shown and no screen opens.
			if(StringUtils.isEmpty(retrieve.getEmail())
					&& StringUtils.isEmpty(retrieve.getMobile())){
				if(mRole.equals("student")){
					FoxToast.showException(getApplicationContext(),
							R.string.passcode_retrieve_error_student, Toast.LENGTH_SHORT);
				}else{
					FoxToast.showException(getApplicationContext(),
							R.string.passcode_retrieve_error, Toast.LENGTH_SHORT);
				}
			}else {
				it.setClass(getApplicationContext(), ResetPatternActivity.class);
				startActivity(it);
			}
		} else if ("email".equals(type)) {
			it.setClass(getApplicationContext(), EmailPatternActivity.class);
			startActivity(it);

		} else if ("mobile".equals(type)) {
			// A type other than these three matches no branch, and nothing opens.
			it.setClass(getApplicationContext(), SmsPatternActivity.class);
			startActivity(it);
		}
	}
	
	private void initRole() {
		int resIds;
		// Normal builds load norm_roles and all others load roles. The listener below maps
		// positions 0 to 2 to the same role strings whichever list is loaded.
		boolean normal = (Constants.DEVICE_APP_ROLE == AppType.NORM);
		if (normal) {
			resIds = R.array.norm_roles;
		} else {
			resIds = R.array.roles;
		}
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, resIds, R.layout.role_spinner_layout);
		adapter.setDropDownViewResource(R.layout.role_spinner_layout);
		id_role_chose.setAdapter(adapter);
		id_role_chose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				switch (position) {
					case 0:
						mRole = "teacher";
						tv_tip.setVisibility(View.GONE);
						break;
					case 1:
						mRole = "student";
						tv_tip.setVisibility(View.VISIBLE);
						break;
					case 2:
						mRole = "parent";
						tv_tip.setVisibility(View.GONE);
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	//初始化验证码
	private void initAuthCode(){
		mAuthCode = getAuthCode();
		id_auth_code.setText(mAuthCode);
		// Each call sets a new listener that replaces the previous one, so repeated refreshes do
		// not stack handlers.
		id_auth_code_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAuthCode = getAuthCode();
				id_auth_code.setText(mAuthCode);
			}
		});
	}

	//获取验证码
	private String getAuthCode(){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < 4; i++){
			// Each digit is the integer part of Math.random()*10, from 0 to 9, and leading zeros
			// are kept. For example, 0, 7, 3, 0 give "0730".
			sb.append((int)(Math.random() * 10));
		}

		return sb.toString();
	}

	
	private void executeRetrieveInfoTask(final String account, final String role) {
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
		}
		mTask = new BaseTask<Void, PasscodeRetrieve>() {
			@Override
			protected PasscodeRetrieve doInBackground(Void... params) {
				PasscodeRetrieve data = null;
				try {
					data = api.getRetrieveInfo(account, role);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return data;
			}
		};
		mTask.setTaskListener(new BaseTask.TaskListener<PasscodeRetrieve>() {
			@Override
			public void onSucess(PasscodeRetrieve result) {
				hideLoadingDialog();
				// A null result, as returned after a request error, only refreshes the code, with
				// no message shown here.
				if(result!=null){
					if(result.getSuccess()){

						result(result);
					}else{

						// A reply marked unsuccessful draws a new code, so the user must type the
						// fresh one before retrying.
						initAuthCode();

						FoxToast.showToast(getApplicationContext(),result.getMessage(), Toast.LENGTH_SHORT);

					}
				}else{

					initAuthCode();

				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(getApplicationContext(),
						R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		// Plain execute() is used here, so the task runs on AsyncTask's default executor rather
		// than the thread pool.
		mTask.execute();
	}
	
	private void showLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.show();
		}
	}
	
	private void hideLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

}
