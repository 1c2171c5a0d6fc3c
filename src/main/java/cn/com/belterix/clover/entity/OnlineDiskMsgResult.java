/*
 * Reply of an online disk action. status is a String, so test it with "1".equals(status), not ==.
 */
package cn.com.belterix.clover.entity;

/**
 * status "1" means done.
 */
public class OnlineDiskMsgResult {
	private String status;
	private String msg;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}
}
