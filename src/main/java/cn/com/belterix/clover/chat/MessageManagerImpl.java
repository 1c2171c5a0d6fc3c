/*
 * Routes outgoing chat messages to ChatService as Intents and passes send-status changes to a
 * registered observer. The queues and lists of messages to send belong to a MessageProviderImpl
 * and are exposed only through delegating getters. The observer methods are synchronized on the
 * manager, so registration and notification never interleave.
 */
package cn.com.belterix.clover.chat;

import android.content.Context;
import android.content.Intent;

import cn.com.belterix.clover.service.ChatService;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.upload.OperatingStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

public class MessageManagerImpl implements
		MessageManager<XmppMsg> {

	private MessageProvider<XmppMsg> provider;
	private List<MessageObserver<XmppMsg>> observers;
	private Context cxt;
	
	public MessageManagerImpl(Context cxt) {
	    provider = new MessageProviderImpl();
	    observers = new ArrayList<MessageObserver<XmppMsg>>();
	    this.cxt = cxt;
	}
	
	@Override
	public void sendMessage(XmppMsg message) {
		// A null message is ignored here, but sendMessages has no such check.
		if (message != null) {
			Intent service = new Intent(cxt, ChatService.class);
			service.setAction("add_message");
			service.putExtra("message_item", message);
			cxt.startService(service);
		}
	}
	
	@Override
	public void sendMessages(ArrayList<XmppMsg> messages) {
	    Intent service = new Intent(cxt, ChatService.class);
	    service.setAction("add_messages");
	    service.putExtra("message_items", messages);
	    cxt.startService(service);
	}

	@Override
	public boolean receiveMesage() {
		// Always returns false.
		return false;
	}
	
	@Override
	public BlockingQueue<XmppMsg> getSendMsgQueue() {
		return provider.getSendMsgQueue();
	}
	
	@Override
	public List<XmppMsg> getCompletedSendMsgs() {
		return provider.getCompletedSendMsgs();
	}

	@Override
	public synchronized void registerMessageObserver(MessageObserver<XmppMsg> observer) {
		// The list is cleared first, so only the most recently registered observer is notified.
		observers.clear();
		observers.add(observer);
	}
	
	@Override
	public synchronized void deregisterMessageObserver(MessageObserver<XmppMsg> observer) {
		if (observers.contains(observer)) {
			observers.remove(observer);
		}
	}

	@Override
	public synchronized void notifyObservers(OperatingStatus status,
			XmppMsg msg, Object... args) {
		// Observers run on the caller's thread while the manager's lock is held.
		for (MessageObserver<XmppMsg> observer :  observers) {
			observer.msgSendStatusChanged(status, msg, args);
		}
	}

	@Override
	public MessageProvider<XmppMsg> getMessageProvider() {
		return provider;
	}

	@Override
	public List<XmppMsg> getSendMsgList() {
		return provider.getSendMsgList();
	}
}
