/*
 * Response type that adds a list of NewApply entries to the fields of MsgResult.
 */
package cn.com.belterix.clover.model;

import cn.com.belterix.clover.entity.MsgResult;

import java.util.List;

public class ApplyListResult extends MsgResult {
	
	private List<NewApply> list;
	
	public List<NewApply> getList() {
		return list;
	}
	
	public void setList(List<NewApply> list) {
		this.list = list;
	}

}
