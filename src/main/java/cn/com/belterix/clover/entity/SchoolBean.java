/*
 * A school entry with a numeric id, a name and the open_reg string. Test open_reg with equals; a
 * null value is not equal to "0".
 */
package cn.com.belterix.clover.entity;

import java.io.Serializable;

/**
 * A school found by name; open_reg "0" means closed to new members.
 */
public class SchoolBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private String name;
	private String open_reg;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getOpen_reg() {
		return open_reg;
	}
}
