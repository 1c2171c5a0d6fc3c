/*
 * Holds only the class id, as text, taken from the message's extras.
 */
package cn.com.belterix.clover.entity;

/**
 * Extras of a class review message.
 */
public class ClassBean {
	private String classId;

	public String getClassId() {
		return classId;
	}
}
