/*
 * Extends MsgResult with one list of support entries, which has only a getter.
 */
package cn.com.belterix.clover.entity;

import java.util.List;

/**
 * Supports given to a class on one day.
 */
public class ActivenessPowerResult extends MsgResult {
	private List<ActivenessPowerUser> list;

	public List<ActivenessPowerUser> getList() {
		return list;
	}
}
