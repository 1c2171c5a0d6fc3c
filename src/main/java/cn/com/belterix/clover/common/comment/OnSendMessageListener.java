/*
 * Declares a callback that receives the sent values keyed by name.
 */
package cn.com.belterix.clover.common.comment;

import java.util.Map;

/**
 * Hears that a comment or reply was sent, with the values it was sent with.
 */
public interface OnSendMessageListener {
	void onSend(Map<String, Object> datas);
}
