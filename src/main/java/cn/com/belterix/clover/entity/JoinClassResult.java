package cn.com.belterix.clover.entity;

/**
 * Reply of joining a class by its code.
 */
public class JoinClassResult {
	private boolean success;
	private String message;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
