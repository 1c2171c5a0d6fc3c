/*
 * Carries one uid, set by the constructor, and has no getter.
 */
package cn.com.belterix.clover.entity;

/**
 * A receiver of a shared online disk file (sent as JSON).
 */
public class SharePerson {
	private String uid;

	public SharePerson(String uid) {
		this.uid = uid;
	}
}
