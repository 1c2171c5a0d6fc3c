package cn.com.belterix.courseelective.bean;

/**
 * The common part of the course elective replies.
 */
public class BaseResult {

	private boolean success;
	private String message;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
