/*
 * Keeps one conversation id app-wide. Each add replaces the previous id, and passing null clears
 * it.
 */
package cn.com.belterix.clover.common;

/**
 * Holds the id of the conversation on screen, so its messages raise no notification.
 */
public class MessageCache {
	private static final MessageCache INSTANCE = new MessageCache();

	/**
	 * Volatile, so an id set on one thread is seen by readers on others.
	 */
	private volatile String cache;

	private MessageCache() {
	}

	public static MessageCache getInstance() {
		return INSTANCE;
	}

	public void addCache(String id) {
		cache = id;
	}

	/**
	 * The conversation id last added; null before the first.
	 */
	public String getCache() {
		return cache;
	}
}
