/*
 * Tracks open activities in one app-wide stack, newest on top, and finishes them on request. Each
 * finishing method removes the activity from the stack itself, so the later destroy callback finds
 * nothing left to remove.
 */
package cn.com.belterix.clover.common;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open activities (fed by ActivityMonitor), to finish one or all of them.
 */
public class ActivityManager {
	private static final ActivityManager INSTANCE = new ActivityManager();

	private final Stack<Activity> activities = new Stack<Activity>();

	private ActivityManager() {
	}

	public static ActivityManager getInstance() {
		return INSTANCE;
	}

	public synchronized void addActivity(Activity activity) {
		// Keeps each activity at most once, even if it is added twice.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes the activity on top.
	 */
	public synchronized void finishActivity() {
		if (!activities.isEmpty()) {
			activities.pop().finish();
		}
	}

	/**
	 * Finishes every open activity of the class.
	 */
	public synchronized void finishActivity(Class<?> cls) {
		// Iterates over a copy, so removing inside the loop cannot disturb it. Only exact class
		// matches are finished, not subclasses.
		for (Activity activity : activities.toArray(new Activity[0])) {
			if (activity.getClass().equals(cls)) {
				activities.remove(activity);
				activity.finish();
			}
		}
	}

	public synchronized void finishAllActivity() {
		while (!activities.isEmpty()) {
			activities.pop().finish();
		}
	}
}
