package cn.com.belterix.courseelective.bean;

import java.util.List;

/**
 * The courses bound to a course, chosen together with it.
 */
public class CourseBindingListResult extends BaseResult {

	private List<CourseBean> data;

	public List<CourseBean> getData() {
		return data;
	}
}
