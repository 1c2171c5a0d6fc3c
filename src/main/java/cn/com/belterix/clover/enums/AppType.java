/*
 * toString() lower-cases the constant name, so NORM gives "norm", and renaming a constant changes
 * the text sent at login.
 */
package cn.com.belterix.clover.enums;

/**
 * Kind of installation package: the normal app or the parent app.
 * toString() gives the role name sent to the server at login ("norm", "parent").
 */
public enum AppType {
	NORM, PARENT;

	@Override
	public String toString() {
		return name().toLowerCase();
	}
}
