/*
 * A MsgResult reply whose supportInfo holds a list of class activeness items.
 */
package cn.com.belterix.clover.entity;

import java.util.List;

public class ActivenessMyClassesResult extends MsgResult {
	private List<ActivenessClassItem> supportInfo;

	public List<ActivenessClassItem> getSupportInfo() {
		return supportInfo;
	}
}
