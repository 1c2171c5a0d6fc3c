package cn.com.belterix.courseelective.bean;

import java.io.Serializable;

/**
 * An elective course.
 */
public class CourseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
}
