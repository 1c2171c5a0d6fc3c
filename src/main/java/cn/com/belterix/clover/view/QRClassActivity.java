/*
 * Opened with a class code. On create, GetClassNameTask is run with the host id and the code, and
 * the class name is shown; if the server reports failure, a not-found text is shown instead. The
 * submit button runs JoinClassByCodeTask with the code. The server's message is always shown; on
 * success, the joined class id is saved in the settings and the screen closes.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.GetClassNameTask;
import cn.com.belterix.clover.album.task.JoinClassByCodeTask;
import cn.com.belterix.clover.entity.JoinClassResult;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.ioc.view.BaseActivity;

/**
 * A scanned class code (extra classCode): shows the class it names and joins it.
 */
public class QRClassActivity extends BaseActivity {

	private String classCode;
	private TextView tvName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_qr_join);
		HeaderView headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.s1_join_class);
		classCode = getIntent().getStringExtra("classCode");
		tvName = (TextView) findViewById(R.id.qr_join_name);
		((TextView) findViewById(R.id.qr_join_info)).setText(getString(R.string.s1_class_code, classCode));
		findViewById(R.id.qr_join_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				joinClass();
			}
		});
		// Loaded at once so the name is shown before the user decides to join.
		loadClassName();
	}

	private void loadClassName() {
		GetClassNameTask task = new GetClassNameTask(this);
		task.setTaskListener(new BaseTask.TaskListener<Result>() {
			@Override
			public void onSucess(Result result) {
				if (result.isSuccess()) {
					// On success, the result's message carries the class name.
					tvName.setText(result.getMessage());
				} else {
					tvName.setText(R.string.s1_class_not_found);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		task.execute(AppContext.getInstance().getHost().getId(), classCode);
	}

	private void joinClass() {
		JoinClassByCodeTask task = new JoinClassByCodeTask();
		task.setTaskListener(new BaseTask.TaskListener<JoinClassResult>() {
			@Override
			public void onSucess(JoinClassResult result) {
				// Shown whatever the outcome, so a refused join is explained by the server's text.
				FoxToast.showToast(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT);
				if (result.isSuccess()) {
					// The joined class is saved before the screen closes.
					AppContext.getInstance().getSettingManager().keepClass(result.getClassId());
					finish();
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				// A network failure shows the exception's own message rather than a fixed text.
				FoxToast.showException(getApplicationContext(), exception.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		task.execute(classCode);
	}
}
