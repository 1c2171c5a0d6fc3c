/*
 * Reacts to connectivity broadcasts. When a network is connected or connecting and a local host
 * contact with an id exists, it starts XmppChatService to reconnect. When there is no active
 * network it marks the XMPP login as failed through LoginObservable. The first connected event
 * seen by a receiver object only clears a flag.
 */
package cn.com.belterix.clover.mainreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.service.xmpp.LoginObservable;
import cn.com.belterix.clover.service.xmpp.XmppChatService;
import cn.com.belterix.clover.utils.NativeUtils;

import com.lidroid.xutils.util.LogUtils;
import com.utils.StringUtils;

/**
 * @Description: 监听网络状态改变action，重新连接xmpp
 */
public class NetChangeReceiver extends BroadcastReceiver {
	/**
	 * Per-object state, so it lasts only as long as the same receiver object keeps receiving
	 * broadcasts.
	 */
	private boolean isFrist = true;//监听网络时，避免第一次注册监听时就接收到自身的网络监听状态的变化
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();//判断是否有网络
		if (info != null && info.isConnectedOrConnecting()) {
			ContactItem host = NativeUtils.getInstance(context).getHost();
			// With no host id there is nothing to reconnect, and isFrist stays true, so the next
			// connected event is still treated as the first.
			if(host == null|| StringUtils.isEmpty(host.getId())){
				LogUtils.e("XmppService不做任何处理[host:为空]");
				return;
			}
			LogUtils.e("Xmpp WifiBroadcastReceiver:开始重连");
			if (!isFrist) {
				context.startService(new Intent(context, XmppChatService.class));
			}
			// Cleared after the check, so the first connected event is skipped and each later one
			// starts the service.
			isFrist = false;
		} else {
			LogUtils.e("Xmpp 没有网络");
			LoginObservable.getInstance().updateLoginStatus(LoginObservable.LoginStatus.FAIL);
		}
	}
}
