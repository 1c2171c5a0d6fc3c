/*
 * Reply that adds a list of activity items to the common MsgResult fields.
 */
package cn.com.belterix.clover.bean;

import cn.com.belterix.clover.entity.MsgResult;

import java.util.List;

public class ActivityListBean extends MsgResult {
	private List<ActivityListItemBean> list;

	public List<ActivityListItemBean> getList() {
		return list;
	}
}
