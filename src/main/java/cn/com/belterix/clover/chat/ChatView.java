/*
 * Callback that ChatPresider's sync thread calls to refresh the list after it saves new messages.
 */
package cn.com.belterix.clover.chat;

public interface ChatView {
	public void reloadList();
}
