package cn.com.belterix.courseelective.bean;

import java.util.List;

/**
 * A course list, or the host's elective results.
 */
public class CourseListResult extends BaseResult {

	private List<CourseListBean> data;

	public List<CourseListBean> getData() {
		return data;
	}
}
