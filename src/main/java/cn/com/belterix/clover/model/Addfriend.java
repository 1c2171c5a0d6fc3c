/*
 * Read-only holder of one search hit, with getters only.
 */
package cn.com.belterix.clover.model;

/**
 * A user found by the friend search.
 */
public class Addfriend {

	private String uid;
	private String name;
	private String role;

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getRole() {
		return role;
	}
}
