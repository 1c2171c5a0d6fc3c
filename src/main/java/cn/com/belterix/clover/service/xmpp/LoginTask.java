/*
 * run() connects and logs in under a class-wide lock, reporting LOGINING, then SUCCESS or FAIL, on
 * LoginObservable. It attaches the receive, send and connection listeners once to each new
 * connection object. The receive listener parses a message body into an XmppBean and builds an
 * XmppMsg, including any group marker. It then stores it through XmppDbTool, updates the unread
 * counters, notifies and broadcasts. The send listener marks outgoing messages sent. The
 * connection listener either ends the session for a conflict or asks XmppChatService to log in
 * again. The handler, the last offline message and the remembered connection are static, so they
 * are shared by every LoginTask instance.
 */
package cn.com.belterix.clover.service.xmpp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.com.belterix.clover.album.api.builder.XmppBeanBuilder;
import cn.com.belterix.clover.chat.ChatModel;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.XmppBean;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.NotificationUtils;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.google.gson.JsonParseException;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.utils.DateUtils;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Logs the user in to XMPP (synchronously, in run) and, once per connection, registers what
 * handles its traffic:
 * <ul>
 * <li>received messages are stored, counted, notified and broadcast as
 * "cn.com.belterix.clover.xm.newMessage" (extra "message"); read receipts (sys 2) mark the sent
 * messages read. Messages held by the server while offline (with a delay stamp) get one summary
 * notification.</li>
 * <li>a chat message written to the server is marked sent and broadcast as
 * "cn.com.belterix.clover.xm.send.success" (extras "uuid", "timeStamp").</li>
 * <li>a connection replaced by a login elsewhere is closed (CANCELD) and
 * "cn.com.belterix.ACTION_ACCOUNT_CONFLICT" broadcast; a connection lost otherwise is logged in
 * again by XmppChatService.</li>
 * </ul>
 * In a group message relayed by the group account, the packet property "uid" names the sender.
 */
public class LoginTask implements Runnable {

	private static final String NEW_MESSAGE = "cn.com.belterix.clover.xm.newMessage";
	private static final String SEND_MESSAGE_SUCCESS = "cn.com.belterix.clover.xm.send.success";
	private static final String ACCOUNT_CONFLICT = "cn.com.belterix.ACTION_ACCOUNT_CONFLICT";

	/**
	 * Weak, so a dropped connection can be collected. Any other connection, including one made
	 * after a failure, gets fresh listeners.
	 */
	private static WeakReference<XMPPConnection> listened = new WeakReference<XMPPConnection>(null);
	/**
	 * Runs the delayed offline notice on the main thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Static and overwritten by each held message, so the summary notice describes the last one
	 * received.
	 */
	private static XmppMsg lastOffline;

	private final Context context;

	public LoginTask(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public void run() {
		// The class lock keeps logins from several LoginTask instances from running at the same
		// time.
		synchronized (LoginTask.class) {
			XmppConnectTool tool = XmppConnectTool.getInstance(context);
			if (tool.isXmppLogin()) {
				return;
			}
			LoginObservable observable = LoginObservable.getInstance();
			observable.updateLoginStatus(LoginObservable.LoginStatus.LOGINING);
			try {
				// listeners are added once the connection is connected and before the login, so the
				// messages the server held come to them
				XMPPConnection connection = tool.connect();
				// Listeners are added only to a connection not already listened to, so a second
				// login on the same connection does not deliver each packet twice.
				if (listened.get() != connection) {
					connection.addPacketListener(receiver, new PacketTypeFilter(Message.class));
					connection.addPacketSendingListener(sender, new PacketTypeFilter(Message.class));
					connection.addConnectionListener(stateListener);
					listened = new WeakReference<XMPPConnection>(connection);
				}
				tool.login();
				observable.updateLoginStatus(LoginObservable.LoginStatus.SUCCESS);
			} catch (XMPPException | IllegalStateException e) {
				LogUtils.e("xmpp login failed: " + e.getMessage());
				observable.updateLoginStatus(LoginObservable.LoginStatus.FAIL);
			}
		}
	}

	/** The JSON part of a body, before a group marker. */
	private static String json(String body) {
		// For a body like {...}[$#42[#$#]Fam#$]true, the JSON part is everything before "[$#".
		// Without "#$]true" the whole body is treated as JSON.
		int start = body.indexOf("[$#");
		return body.contains("#$]true") && start >= 0 ? body.substring(0, start) : body;
	}

	/** The bean of a body, or null when it is not one. */
	private static XmppBean bean(String body) {
		try {
			return new XmppBeanBuilder().build(json(body));
		} catch (JsonParseException e) {
			return null;
		}
	}

	/** The received message of a packet, or null when its body is not a message. */
	private static XmppMsg toXmppMsg(Message packet) {
		String body = packet.getBody();
		// An unparsable body returns null here, so the receiver drops it.
		XmppBean xb = bean(body);
		if (xb == null) {
			return null;
		}
		String groupId = null;
		String groupName = null;
		if (body.contains("#$]true")) {
			// With the body {...}[$#42[#$#]Fam#$]true, the group id runs from just after "[$#" up
			// to "[#$#]", giving "42". The group name runs from after "[#$#]" up to "#$]", giving
			// "Fam".
			int start = body.indexOf("[$#");
			int end = body.indexOf("[#$#]");
			groupId = body.substring(start + 3, end);
			groupName = body.substring(end + 5, body.indexOf("#$]"));
		}
		ServiceBuilder sb = new ServiceBuilder();
		Object uid = packet.getProperty("uid");
		// In a group message carrying "uid", the sender is the account built from that uid.
		// Otherwise the sender is the bare JID of the packet's sender, with the resource removed.
		String from = groupId != null && uid != null ? sb.buildFriendAccount(uid.toString())
				: StringUtils.parseBareAddress(packet.getFrom());
		Object id = packet.getProperty("id");
		// The "id" property, when present, becomes the uuid. This lets a receipt or a resent copy
		// match the stored row; without it the packet id is used.
		XmppMsg msg = new XmppMsg(id != null ? id.toString() : packet.getPacketID(), sb.getAccountName(), groupId,
				groupName, from, xb.getMsg(), new Date(), ChatModel.RECEIVE_TYPE, 0, -2, xb.getT());
		msg.setXmppBean(xb);
		msg.setFromUid(sb.trimFriendId(from));
		if (xb.getT() == ChatModel.TYPE_FILE) {
			msg.setLength(xb.getSize());
		}
		return msg;
	}

	private void broadcast(Intent intent) {
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	private final PacketListener receiver = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			Message message = (Message) packet;
			String body = message.getBody();
			// Error packets, empty bodies and controller messages are never stored or broadcast.
			if (message.getType() == Message.Type.error || body == null || body.contains(Constants.CONTROLLER_TYPE)) {
				return;
			}
			XmppMsg msg = toXmppMsg(message);
			// messages of this account itself were stored when sent
			if (msg == null || msg.getUserid().equals(msg.getFriendid())) {
				return;
			}
			XmppDbTool db = XmppDbTool.getInstance(context);
			// sys 2 is a read receipt. It updates existing rows instead of being stored itself.
			if (msg.getSys() != 2) {
				try {
					// A duplicate uuid overwrites the row but is not counted, notified or
					// broadcast again.
					if (!db.updateXmppMsg(msg)) {
						return; // known already
					}
				} catch (DbException e) {
					LogUtils.e("store received message: " + e.getMessage());
					return;
				}
				XmppMsgController.addUnread(msg.getSys(), msg.getSysType(), 1);
				// A delay stamp in either the current or the legacy namespace marks the message as
				// held while offline. Each one restarts the 1000 ms timer, so a burst of held
				// messages gives one notice a second after the last.
				if (message.getExtension("delay", "urn:xmpp:delay") != null
						|| message.getExtension("x", "jabber:x:delay") != null) {
					lastOffline = msg;
					handler.removeCallbacks(offlineNotice);
					handler.postDelayed(offlineNotice, 1000);
				} else {
					NotificationUtils.showNotification(context, msg);
				}
			} else {
				// A receipt's message text is a comma-separated list of the uuids that were read.
				db.updateReceiptStatus(msg.getMessage().split(","));
			}
			Intent intent = new Intent(NEW_MESSAGE);
			intent.putExtra("message", msg);
			broadcast(intent);
		}
	};

	/** One notification for the messages held while offline, after the last of them. */
	private final Runnable offlineNotice = new Runnable() {
		@Override
		public void run() {
			NotificationUtils.showOfflineNotification(context, lastOffline);
		}
	};

	private final PacketListener sender = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			Object id = packet.getProperty("id");
			String body = ((Message) packet).getBody();
			XmppBean xb = body == null ? null : bean(body);
			// Only outgoing messages with an "id" property and a parsable body are tracked;
			// receipts are skipped.
			if (id == null || xb == null || xb.getSys() == 2) {
				return;
			}
			// The time the packet was written becomes the message's time in the database and in
			// the broadcast.
			String timeStamp = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
			XmppDbTool.getInstance(context).updateSendMessageStatus(id.toString(), timeStamp, -2);
			Intent intent = new Intent(SEND_MESSAGE_SUCCESS);
			intent.putExtra("uuid", id.toString());
			intent.putExtra("timeStamp", timeStamp);
			broadcast(intent);
		}
	};

	private final ConnectionListener stateListener = new ConnectionListener() {
		@Override
		public void connectionClosed() {
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			// Smack 3.2.1 names a stream error after its last child, so a condition followed by a
			// text, as prosody closes a session replaced by a new login, comes as "text"
			StreamError error = e instanceof XMPPException ? ((XMPPException) e).getStreamError() : null;
			// closeConnection sets CANCELD, which stops automatic relogin after the account is
			// taken over.
			if (error != null && ("conflict".equals(error.getCode()) || "text".equals(error.getCode()))) {
				XmppConnectTool.getInstance(context).closeConnection();
				broadcast(new Intent(ACCOUNT_CONFLICT));
			} else {
				// Any other drop reports FAIL and restarts the service, which logs in again;
				// Smack's own reconnect is off.
				LoginObservable.getInstance().updateLoginStatus(LoginObservable.LoginStatus.FAIL);
				context.startService(new Intent(context, XmppChatService.class));
			}
		}

		// These stay empty because reconnection is disabled on the connection.
		@Override
		public void reconnectingIn(int seconds) {
		}

		@Override
		public void reconnectionSuccessful() {
		}

		@Override
		public void reconnectionFailed(Exception e) {
		}
	};
}
