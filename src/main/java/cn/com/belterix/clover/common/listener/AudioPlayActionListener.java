/*
 * Declares one callback whose int op selects the requested play action.
 */
package cn.com.belterix.clover.common.listener;

/**
 * Hears a play action (op) on a voice item: the item's id and the audio file's path.
 */
public interface AudioPlayActionListener {
	void onPlayActionListenner(int op, String itemId, String path);
}
