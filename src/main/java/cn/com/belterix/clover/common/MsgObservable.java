/*
 * A singleton java.util.Observable. Every send marks it changed first, because notifyObservers
 * does nothing unless the changed flag is set, and the flag is cleared after each delivery.
 */
package cn.com.belterix.clover.common;

import android.os.Message;

import java.util.Observable;

/**
 * App-wide observable: screens register as observers and receive Messages (or plain objects)
 * that other parts send, on the sender's thread.
 */
public class MsgObservable extends Observable {
	private static final MsgObservable INSTANCE = new MsgObservable();

	protected MsgObservable() {
	}

	public static MsgObservable getInstance() {
		return INSTANCE;
	}

	public void notifyMsgObservers(Message msg) {
		setChanged();
		notifyObservers(msg);
	}

	public void sendMessage(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		notifyMsgObservers(msg);
	}

	/**
	 * Observers receive the object itself, not wrapped in a Message.
	 */
	public void sendObjectResult(Object result) {
		setChanged();
		notifyObservers(result);
	}

	/**
	 * Drops every observer.
	 */
	public void destory() {
		// After this, screens must register again to hear anything.
		deleteObservers();
	}
}
