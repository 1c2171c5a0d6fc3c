/*
 * A success flag, message text and a BriefReplyBean, all read-only; comment stays null unless
 * filled.
 */
package cn.com.belterix.clover.bean;

public class ReplyBackBean {
	private boolean success;
	private String message;
	private BriefReplyBean comment;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public BriefReplyBean getComment() {
		return comment;
	}
}
