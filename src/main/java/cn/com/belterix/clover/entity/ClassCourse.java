/*
 * Holds a course's numeric id, its name and its teacher's name, read through getters only.
 */
package cn.com.belterix.clover.entity;

/**
 * A micro-lesson course.
 */
public class ClassCourse {

	private long id;
	private String name;
	private String teacherName;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTeacherName() {
		return teacherName;
	}
}
