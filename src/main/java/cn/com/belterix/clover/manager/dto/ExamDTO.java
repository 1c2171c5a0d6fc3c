/*
 * A serializable holder for an exam's id and display name, with setters so code can fill one in
 * field by field.
 */
package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;

/**
 * An exam handed to the exam screen.
 */
public class ExamDTO implements Serializable {

	/**
	 * A fixed version id keeps serialized copies readable for as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private String examName;

	public long getId() {
		return id;
	}

	public String getExamName() {
		return examName;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setExamName(String examName) {
		this.examName = examName;
	}
}
