/*
 * One page of student submission rows, parsed by Gson in HomeWorkImpl.newLoadStudentWorks.
 */
package cn.com.belterix.clover.manager.homeworkdto;

import java.util.List;

/**
 * A page of a homework's submission list.
 */
public class HWStudentWorksList {

	private List<HomeWorkStudentListDTO> list;

	public List<HomeWorkStudentListDTO> getList() {
		return list;
	}
}
