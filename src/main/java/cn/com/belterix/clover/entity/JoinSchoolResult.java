/*
 * Read-only reply of a school join request: success and approve flags, a message text and the
 * Configs object sent with it. This class sets none of them.
 */
package cn.com.belterix.clover.entity;

public class JoinSchoolResult {
	private boolean success;
	private boolean approve;
	private String message;
	private Configs configs;

	public boolean isSuccess() {
		return success;
	}

	public boolean isApprove() {
		return approve;
	}

	public String getMessage() {
		return message;
	}

	public Configs getConfigs() {
		return configs;
	}
}
