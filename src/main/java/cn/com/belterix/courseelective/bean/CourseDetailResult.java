package cn.com.belterix.courseelective.bean;

/**
 * One course's details.
 */
public class CourseDetailResult extends BaseResult {

	private CourseBean data;

	public CourseBean getData() {
		return data;
	}
}
