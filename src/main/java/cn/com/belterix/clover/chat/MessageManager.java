/*
 * Declares how a generic message sender is driven. Callers queue one message or a batch. Observers
 * register to hear each message's OperatingStatus, with optional extra arguments. The send queue,
 * send list and completed list are exposed directly, and so is a MessageProvider that exposes them
 * too.
 */
package cn.com.belterix.clover.chat;

import cn.com.belterix.clover.utils.upload.OperatingStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * Queues outgoing messages whose attachments are uploaded (or synced) before they are sent, and
 * tells the observer how each one goes.
 */
public interface MessageManager<T> {

	void sendMessage(T message);

	void sendMessages(ArrayList<T> messages);

	boolean receiveMesage();

	BlockingQueue<T> getSendMsgQueue();

	List<T> getCompletedSendMsgs();

	void registerMessageObserver(MessageObserver<T> observer);

	void deregisterMessageObserver(MessageObserver<T> observer);

	void notifyObservers(OperatingStatus status, T msg, Object... args);

	MessageProvider<T> getMessageProvider();

	List<T> getSendMsgList();
}
