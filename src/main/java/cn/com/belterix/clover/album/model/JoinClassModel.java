/*
 * Holds a class's id and name as Strings, read only through getters.
 */
package cn.com.belterix.clover.album.model;

/** A class of a grade when a class is picked to join. */
public class JoinClassModel {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
