/*
 * Registers NetChangeReceiver for connectivity changes for as long as the service lives. On every
 * start it asks XmppChatService to log in. The receiver is registered in onCreate and unregistered
 * in onDestroy, so the two always pair.
 */
package cn.com.belterix.clover.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import cn.com.belterix.clover.mainreceiver.NetChangeReceiver;
import cn.com.belterix.clover.service.xmpp.XmppChatService;

/**
 * Keeps the chat connection up: each start (Main, AwakeReceiver) has XmppChatService log in again
 * when needed, and while it runs, NetChangeReceiver (registered here, so the sticky broadcast of
 * the current state is its first) does the same when the network comes back.
 */
public class DaemonService extends Service {

	private NetChangeReceiver netChangeReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		netChangeReceiver = new NetChangeReceiver();
		// A CONNECTIVITY_ACTION registration receives the current sticky state right away.
		registerReceiver(netChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startService(new Intent(this, XmppChatService.class));
		// START_STICKY lets the system recreate the service after it is killed, possibly with a
		// null intent. The intent is never read here, so that is fine.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(netChangeReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
