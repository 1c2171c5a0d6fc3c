/*
 * Read-only reply with a success flag (false by default) and a msg text; it has no setters.
 */
package cn.com.belterix.clover.entity;

/**
 * Common reply: success flag and a message to show.
 */
public class MsgResult {
	private boolean success;
	private String msg;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}
}
