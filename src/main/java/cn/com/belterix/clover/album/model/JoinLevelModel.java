/*
 * Holds a level's id and name as Strings, each read only through a getter.
 */
package cn.com.belterix.clover.album.model;

/** A level of the school (primary, junior, ...) when a class is picked to join. */
public class JoinLevelModel {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
