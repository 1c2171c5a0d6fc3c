/*
 * Starts two worker threads that share the app's MessageManager. PutMessageTask takes the messages
 * delivered by start intents, and SendMessageTask processes the queue. Intents only feed putTask;
 * they never touch the send thread directly. Both threads start once in onCreate and are
 * interrupted in onDestroy.
 */
package cn.com.belterix.clover.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.chat.MessageManager;
import cn.com.belterix.clover.chat.PutMessageTask;
import cn.com.belterix.clover.chat.SendMessageTask;
import cn.com.belterix.clover.service.xmpp.XmppMsg;

import java.util.ArrayList;

/**
 * Runs the attachment send queue of the app's MessageManager: action "add_message" (extra
 * "message_item") or "add_messages" (extra "message_items") hands messages to PutMessageTask,
 * whose thread moves them into the queue that SendMessageTask's thread uploads and syncs.
 */
public class ChatService extends Service {

	private PutMessageTask putTask;
	private Thread putThread;
	private Thread sendThread;

	@Override
	public void onCreate() {
		super.onCreate();
		// Both tasks get the same manager, which is how messages added by putTask reach the send
		// thread.
		MessageManager<XmppMsg> manager = AppContext.getInstance().getMessageManager();
		putTask = new PutMessageTask(manager);
		putThread = new Thread(putTask, "PutMessageTask");
		sendThread = new Thread(new SendMessageTask(this, manager), "SendMessageTask");
		putThread.start();
		sendThread.start();
	}

	/**
	 * The extra is read back as Serializable, so the list cast cannot be checked.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ("add_message".equals(intent.getAction())) {
			putTask.addMessageItem((XmppMsg) intent.getSerializableExtra("message_item"));
		} else if ("add_messages".equals(intent.getAction())) {
			putTask.addMessageItems((ArrayList<XmppMsg>) intent.getSerializableExtra("message_items"));
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// The threads are interrupted but not joined, so onDestroy returns without waiting for
		// them to stop.
		putThread.interrupt();
		sendThread.interrupt();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
