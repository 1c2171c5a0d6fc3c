package cn.com.belterix.courseelective.bean;

import java.io.Serializable;

/**
 * An elective course.
 */
public class CourseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String teacherName;
	/** relative paths on the course elective host */
	private String teacherPhoto;
	private String cover;
	private String photo;
	private String introduction;
	private String classTime;
	private String place;
	private int selectedNum;
	private int maxNum;
	/** whether the host has chosen it */
	private boolean selected;
	/** a binding course is chosen (and cancelled) together with the courses bound to it */
	private boolean binding;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public String getTeacherPhoto() {
		return teacherPhoto;
	}

	public String getCover() {
		return cover;
	}

	public String getPhoto() {
		return photo;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getClassTime() {
		return classTime;
	}

	public String getPlace() {
		return place;
	}

	public int getSelectedNum() {
		return selectedNum;
	}

	public int getMaxNum() {
		return maxNum;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isBinding() {
		return binding;
	}
}
