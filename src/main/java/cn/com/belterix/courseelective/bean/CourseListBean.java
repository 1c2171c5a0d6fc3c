package cn.com.belterix.courseelective.bean;

import java.util.List;

/**
 * A group of courses in a course list.
 */
public class CourseListBean {

	private List<CourseBean> courseInfo;

	public List<CourseBean> getCourseInfo() {
		return courseInfo;
	}
}
