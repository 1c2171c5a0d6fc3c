/*
 * Declares only getters, so callers share the returned collections and change them themselves.
 */
package cn.com.belterix.clover.chat;

import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * The collections behind a MessageManager: the list PutMessageTask fills, the queue SendMessageTask
 * takes from, and the sent messages.
 */
public interface MessageProvider<T> {

	BlockingQueue<T> getSendMsgQueue();

	List<T> getCompletedSendMsgs();

	List<T> getSendMsgList();
}
