/*
 * Tracks the activity's lifecycle in an int status that each callback updates. It binds
 * ButterKnife right after every setContentView, applying the full-screen flags first when
 * showTitleBar is false.
 */
package com.ioc.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;

/**
 * Base of the app's screens: binds the ButterKnife fields as soon as the content view is set and
 * records the lifecycle stage, so a screen can tell whether it is in the foreground.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Only the order of these values matters: callers of getStatus compare against the paused
	 * value.
	 */
	private static final int STATUS_CREATED = 1;
	private static final int STATUS_STARTED = 2;
	private static final int STATUS_RESUMED = 4;
	/** From here on (6 and above) the screen is no longer in the foreground. */
	private static final int STATUS_PAUSED = 6;
	private static final int STATUS_STOPPED = 7;
	private static final int STATUS_DESTROYED = 8;

	/** Set to false before setContentView for a full-screen page without title or status bar. */
	protected boolean showTitleBar = true;

	private int status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		status = STATUS_CREATED;
	}

	@Override
	public void setContentView(int layoutResID) {
		// requestWindowFeature must run before the content is added, so the title bar is removed
		// before super.setContentView.
		hideTitleBar();
		super.setContentView(layoutResID);
		// Binding comes only after the layout is set, because the bound views must already exist.
		ButterKnife.bind(this);
	}

	@Override
	public void setContentView(View view) {
		hideTitleBar();
		super.setContentView(view);
		ButterKnife.bind(this);
	}

	private void hideTitleBar() {
		if (!showTitleBar) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		status = STATUS_STARTED;
	}

	@Override
	protected void onResume() {
		super.onResume();
		status = STATUS_RESUMED;
	}

	@Override
	protected void onPause() {
		// The status changes before super.onPause, so code run from within the platform's pause
		// already sees the screen as paused; onStop and onDestroy follow the same order.
		status = STATUS_PAUSED;
		super.onPause();
	}

	@Override
	protected void onStop() {
		status = STATUS_STOPPED;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		status = STATUS_DESTROYED;
		super.onDestroy();
	}

	/** The lifecycle stage; 6 or more means paused, stopped or destroyed. */
	public int getStatus() {
		return status;
	}
}
