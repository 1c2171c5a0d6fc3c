/*
 * Read-only reply: a success flag (false by default), a message text and the class id. All three
 * stay at their defaults until filled.
 */
package cn.com.belterix.clover.entity;

/**
 * Reply of joining or creating a class, with the class's id.
 */
public class JoinClassResult {
	private boolean success;
	private String message;
	private String classId;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public String getClassId() {
		return classId;
	}
}
