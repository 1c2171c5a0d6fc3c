/*
 * Extends MsgResult with the ranked list of class activeness items, kept in the order the reply
 * gives.
 */
package cn.com.belterix.clover.entity;

import java.util.List;

/**
 * Last week's activeness ranking: the classes, highest first.
 */
public class ActivenessRankResult extends MsgResult {
	private List<ActivenessClassItem> list;

	public List<ActivenessClassItem> getList() {
		return list;
	}
}
