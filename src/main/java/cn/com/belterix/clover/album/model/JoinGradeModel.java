/*
 * Holds id, name and rxnd as Strings with getters only, so any number in rxnd has to be parsed by
 * its reader.
 */
package cn.com.belterix.clover.album.model;

/** A grade of a level when a class is picked to join; rxnd is the year its pupils started. */
public class JoinGradeModel {
	private String id;
	private String name;
	private String rxnd;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRxnd() {
		return rxnd;
	}
}
