/*
 * Read-only record of a taught class. All three fields, level included, are strings.
 */
package cn.com.belterix.clover.manager.dto;

/**
 * A class the teacher teaches: its id, level (grade) and name.
 */
public class CCTagDTO {

	private String id;
	private String level;
	private String name;

	public String getId() {
		return id;
	}

	public String getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}
}
