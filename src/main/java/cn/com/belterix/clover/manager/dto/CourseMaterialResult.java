/*
 * Carries one page of ClassFileDTO rows in list, next to the status fields it inherits from
 * MsgResult.
 */
package cn.com.belterix.clover.manager.dto;

import cn.com.belterix.clover.entity.MsgResult;

import java.util.List;

/**
 * A page of a course's resource files.
 */
public class CourseMaterialResult extends MsgResult {

	private List<ClassFileDTO> list;

	public List<ClassFileDTO> getList() {
		return list;
	}
}
