/*
 * Runs XMPP work on the IntentService worker thread, one Intent at a time, choosing by action:
 * "send_norm_msg" sends a chat message, "send_receipt_msg" sends a read receipt, and any other
 * action only re-establishes the login. Before sending, each path runs LoginTask synchronously
 * when XmppConnectTool reports no login. A failed send is re-queued up to twice, one second later,
 * through a main-thread handler; a normal message that still fails is marked failed in the
 * database and announced with the SEND_MESSAGE_FAIL broadcast.
 */
package cn.com.belterix.clover.service.xmpp;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.utils.NetWorkUtils;

import com.google.gson.JsonObject;
import com.lidroid.xutils.util.LogUtils;
import com.utils.StringUtils;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

public class XmppService extends IntentService {

	public static final String INVALID_CREDENTIALS_ERROR_CODE = "401";
	public static final String SEND_MESSAGE_FAIL = "cn.com.belterix.clover.xm.send.fail";

	protected LoginTask loginTask;
	protected XMPPConnection connection;
	/**
	 * Bound to the main Looper rather than the worker thread, whose looper IntentService stops
	 * once its queue is done, so delayed retries still fire.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public XmppService(String name) {
		super(name);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.e("XmppService onStartCommand" + this);
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Sends over a new Chat with fid each time; any XMPPException goes to the caller, which
	 * decides whether to retry.
	 */
	private void sendMessage(String message, String fid, String id, int type)
			throws XMPPException {
		Message packet = new Message();
		packet.setBody(message);
		packet.setProperty("id", id);
		packet.setProperty("type", type);
		XmppConnectTool xct = XmppConnectTool.getInstance(this);
		ChatManager cManager = xct.getChatManager();
		// 发一条信息,并把这条信息的 id作为uuid字段的值
		Chat chat = cManager.createChat(fid, null);
		chat.sendMessage(packet);
	}

	/**
	 * Passes 1, the failed status, for the message with this uuid, then broadcasts to this app
	 * only, since setPackage limits delivery to this package.
	 */
	private void sendFail(String id) {
		XmppDbTool db = XmppDbTool.getInstance(null);
		db.updateSendMessageStatus(id, null, 1);
		Intent intent = new Intent(SEND_MESSAGE_FAIL);
		intent.putExtra("uuid", id);
		intent.setPackage(this.getPackageName());
		sendBroadcast(intent);
	}

	private void sendMessageSuccessBroadcast(String id, String action) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtils.e("XmppService onHandleIntent");
		if ("send_norm_msg".equals(intent.getAction())) {
			// 发送普通消息
			if (!NetWorkUtils.hasNet(this)) {
				// 手机没网 发送失败
				XmppMsg msg = (XmppMsg) intent.getSerializableExtra("m");
				sendFail(msg.getUuid());
			} else {
				// 检查 ／登录xmpp
				if (!XmppConnectTool.getInstance(this).isXmppLogin()) {
					loginTask = new LoginTask(this);
					// run() is called directly, so login finishes on this worker thread before
					// sendNormMsg checks the login state again.
					loginTask.run();
				}
				// 发送普通消息
				sendNormMsg(intent);
			}
		} else if ("send_receipt_msg".equals(intent.getAction())) {
			// 发回执
			if (NetWorkUtils.hasNet(this)) {
				if (!XmppConnectTool.getInstance(this).isXmppLogin()) {
					loginTask = new LoginTask(this);
					loginTask.run();
				}
				sendReciptMsg(intent);
			}
		} else {
			// 断开后重新连接xmpp
			// 如果是host==null说明是未登录状态 不做任何处理
			if (NetWorkUtils.hasNet(this)
					&& LoginObservable.getInstance().getCurStatus() != LoginObservable.LoginStatus.CANCELD) {
				// Reconnects only for a host with a non-empty id, and only when login was not
				// cancelled.
				ContactItem host = NativeUtils.getInstance(this).getHost();
				if (host != null && !StringUtils.isEmpty(host.getId())) {
					if (!XmppConnectTool.getInstance(this).isXmppLogin()) {
						loginTask = new LoginTask(this);
						loginTask.run();
					}
				} else {
					LogUtils.e("[host:为空]XmppService不做任何处理");
				}

			}
		}
	}

	/**
	 * Re-delivers the intent after 1000 ms; the wait happens on the main thread, so the worker
	 * thread is free for other queued intents.
	 */
	private void sendDelayMsg(final Intent i) {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				AppContext.getInstance().startService(i);
			}
		}, 1000);
	}

	private void sendNormMsg(Intent intent) {
		XmppMsg msg = (XmppMsg) intent.getSerializableExtra("m");
		String fid = intent.getStringExtra("f");
		int type = intent.getIntExtra("s", 0);
		// Attempt counter, 1 on the first try: failures at 1 and 2 re-queue with 2 and 3, and a
		// failure at 3 calls sendFail, giving three tries in all.
		int retry = intent.getIntExtra("retry", 1);
		if (!XmppConnectTool.getInstance(this).isXmppLogin()) {
			// 更新数据库状态
			sendFail(msg.getUuid());
		} else {
			ServiceBuilder sb = new ServiceBuilder();
			String body = sb.buildMessage(msg);
			try {
				sendMessage(body, fid, msg.getUuid(), type);
			} catch (XMPPException e) {
				LogUtils.e("XmppService send_norm_msg" + e.getMessage());
				if (retry < 3) {
					// A retry is sent with type 1.
					intent.putExtra("s", 1);
					retry++;
					intent.putExtra("retry", retry);
					sendDelayMsg(new Intent(intent));
				} else {
					// 发送失败 更新数据库状态
					sendFail(msg.getUuid());
				}
			}
		}
	}

	private void sendReciptMsg(Intent intent) {
		if (XmppConnectTool.getInstance(this).isXmppLogin()) {
			// 发回执消息
			String uuids = intent.getStringExtra("message");
			String fid = intent.getStringExtra("fid");
			int retry = intent.getIntExtra("retry", 1);
			int type = intent.getIntExtra("type", 0);
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("msg", uuids);
			jsonObject.addProperty("sys", 2);
			// A fresh id is made on every attempt, so a retried receipt goes out under a new id.
			String id = StringUtils.getUUID();
			try {
				// The body is JSON like {"msg":"a,b","sys":2}; only after a send without exception
				// is each comma-separated uuid passed to updateReceiptStatus.
				sendMessage(jsonObject.toString(), fid, id, type);
				// 更新数据状态
				XmppDbTool.getInstance(this).updateReceiptStatus(
						uuids.split(","));
			} catch (XMPPException e) {
				// A receipt that fails a third time is dropped, with no status change or
				// broadcast.
				if (retry < 3) {
					intent.putExtra("type", 1);
					retry++;
					intent.putExtra("retry", retry);
					sendDelayMsg(new Intent(intent));
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
