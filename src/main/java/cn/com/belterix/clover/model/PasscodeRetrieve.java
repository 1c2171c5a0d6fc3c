/*
 * Serializable reply of the recovery lookup. The success flag is read through getSuccess rather
 * than an is-prefixed getter, and message carries the text that goes with the outcome.
 */
package cn.com.belterix.clover.model;

import java.io.Serializable;

/**
 * How an account can reset its password: type is "username" (by the e-mail or mobile given),
 * "email" or "mobile".
 */
public class PasscodeRetrieve implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;
	private String message;
	private String type;
	private String email;
	private String mobile;

	public boolean getSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public String getType() {
		return type;
	}

	public String getEmail() {
		return email;
	}

	public String getMobile() {
		return mobile;
	}
}
