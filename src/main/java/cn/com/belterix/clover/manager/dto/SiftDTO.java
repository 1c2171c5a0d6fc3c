/*
 * A serializable id and label pair for one filter option. The two-argument constructor lets code
 * build fixed choices, such as the no-filter entry.
 */
package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;

/**
 * One choice of a list filter. An empty id means no filter.
 */
public class SiftDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public SiftDTO() {
	}

	public SiftDTO(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
