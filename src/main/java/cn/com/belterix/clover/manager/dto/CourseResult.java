/*
 * Holds one page of ClassCourse rows in list, alongside the status fields inherited from
 * MsgResult; the list has a getter only.
 */
package cn.com.belterix.clover.manager.dto;

import cn.com.belterix.clover.entity.ClassCourse;
import cn.com.belterix.clover.entity.MsgResult;

import java.util.List;

/**
 * A page of the course list.
 */
public class CourseResult extends MsgResult {

	private List<ClassCourse> list;

	public List<ClassCourse> getList() {
		return list;
	}
}
