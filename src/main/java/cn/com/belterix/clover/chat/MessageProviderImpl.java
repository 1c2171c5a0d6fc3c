/*
 * Holds one fixed set of collections for XMPP chat messages; each getter returns the same live
 * object every time, not a copy.
 */
package cn.com.belterix.clover.chat;

import cn.com.belterix.clover.service.xmpp.XmppMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * In-memory collections for chat messages. The send list is guarded by PutMessageTask.
 */
public class MessageProviderImpl implements MessageProvider<XmppMsg> {

	/**
	 * Unbounded, so put never blocks, while take waits until a message arrives.
	 */
	private final BlockingQueue<XmppMsg> sendMsgQueue = new LinkedBlockingQueue<XmppMsg>();
	/**
	 * A plain ArrayList with no locking of its own, like the list below.
	 */
	private final List<XmppMsg> completedSendMsgs = new ArrayList<XmppMsg>();
	private final List<XmppMsg> sendMsgList = new ArrayList<XmppMsg>();

	@Override
	public BlockingQueue<XmppMsg> getSendMsgQueue() {
		return sendMsgQueue;
	}

	@Override
	public List<XmppMsg> getCompletedSendMsgs() {
		return completedSendMsgs;
	}

	@Override
	public List<XmppMsg> getSendMsgList() {
		return sendMsgList;
	}
}
