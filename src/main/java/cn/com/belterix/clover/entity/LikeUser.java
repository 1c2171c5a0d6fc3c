/*
 * Serializable value object whose uid, name and role are fixed by the constructor.
 */
package cn.com.belterix.clover.entity;

import java.io.Serializable;

/**
 * A user who liked something. Two likers are the same when their uids match.
 */
public class LikeUser implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String name;
	private String role;

	public LikeUser(String uid, String name, String role) {
		this.uid = uid;
		this.name = name;
		this.role = role;
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getRole() {
		return role;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Only uid is compared, so entries with the same uid but a different name or role are
		// equal. A null uid equals only another null uid.
		if (!(obj instanceof LikeUser))
			return false;
		String other = ((LikeUser) obj).uid;
		return uid == null ? other == null : uid.equals(other);
	}

	@Override
	public int hashCode() {
		// Uses the same single field as equals, with null giving 0, so hash-based sets and maps
		// treat likers by uid.
		return uid == null ? 0 : uid.hashCode();
	}
}
