/*
 * Shows one student's homework submission by hosting HomeWorkStdWorkFragment, which gets this
 * activity's intent extras unchanged as its arguments. The header is built in teacher mode only
 * when the host user is a teacher. The hardware back key and both header back controls all go
 * through setResultIfNeed before closing through ActivityManager, so a teacher who has set
 * corrected_just_now hands RESULT_OK back to the caller.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.ActivityManager;
import cn.com.belterix.clover.view.fragment.HomeWorkStdWorkFragment;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;

import com.ioc.view.BaseActivity;
import com.widget.RotateImageView;

public class HomeWorkStdWorkActivity extends BaseActivity {

	private AppContext appContext;
	private HeaderView headerView;
	private RotateImageView headerBack;
	private TextView headerOperate;
	// 老师刚批阅过作业时为 true，返回时设置 RESULT_OK
	public boolean corrected_just_now = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.homework_submit);
		appContext = (AppContext) getApplication();
		Bundle b = getIntent().getExtras();
		HomeWorkStdWorkFragment fragment = new HomeWorkStdWorkFragment();
		fragment.setArguments(b);
		this.addFragment(fragment);
		// Must follow the appContext assignment, since initHeader reads the host's role from it.
		initHeader(savedInstanceState);
	}

	public void addFragment(Fragment f) {
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragment_container, f);
		// Allows the commit even after state has been saved, without throwing; the replacement can
		// then be lost if the activity is later restored.
		ft.commitAllowingStateLoss();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResultIfNeed();
			ActivityManager.getInstance().finishActivity();
		}
		// The back key still falls through to super.onKeyDown afterwards, so default back handling
		// runs as well.
		return super.onKeyDown(keyCode, event);
	}

	private void initHeader(Bundle savedInstanceState) {
		if (appContext.getHost().isTeacher()) {
			headerView = new HeaderView(this, ViewType.FROM_HOMEWORK);
		} else {
			headerView = new HeaderView(this);
		}
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.hw_homework_content_title2);
		headerView.getTvClose().setVisibility(View.GONE);
		headerBack = headerView.getRivBack();
		headerBack.setOnClickListener(backBtnClickListener);
		headerView.getTvBack().setOnClickListener(backBtnClickListener);
		headerOperate = headerView.getOperateTextView();
	}

	private void setResultIfNeed() {
		// Otherwise no result is set, and the caller sees the default RESULT_CANCELED.
		if (appContext.getHost().isTeacher() && corrected_just_now) {
			setResult(Activity.RESULT_OK);
		}
	}

	private View.OnClickListener backBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setResultIfNeed();
			ActivityManager.getInstance().finishActivity();
		}
	};

	public HeaderView getHeaderView() {
		return headerView;
	}
	
}
