/*
 * Mirrors the activity lifecycle into ActivityManager once registered on the Application. A
 * created activity is pushed and a destroyed one removed; every other callback is ignored. The
 * stack therefore holds every activity between creation and destruction, paused and stopped ones
 * included.
 */
package cn.com.belterix.clover.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps ActivityManager's stack in step with the activities the app creates and destroys.
 */
public class ActivityMonitor implements Application.ActivityLifecycleCallbacks {

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		ActivityManager.getInstance().addActivity(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		ActivityManager.getInstance().removeActivity(activity);
	}
}
