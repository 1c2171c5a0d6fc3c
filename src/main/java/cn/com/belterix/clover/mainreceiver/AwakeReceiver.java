/*
 * Starts DaemonService whenever a broadcast with any non-null action arrives; the action's value
 * and the intent's extras are otherwise ignored.
 */
package cn.com.belterix.clover.mainreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.belterix.clover.service.DaemonService;

import com.lidroid.xutils.util.LogUtils;

/**
 * 收到带action的广播时拉起DaemonService
 */
public class AwakeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.e("AwakeReceiver:receive");
		if (context == null || intent == null) return;
		String action = intent.getAction();
		if (action == null) return;
		// Calling startService on a service that is already running only delivers another start
		// command to it.
		Intent service = new Intent(context, DaemonService.class);
		context.startService(service);
	}
}
