/*
 * Read-only holder of a remark text and a list of receivers, each an OnlineDiskReceiverInfo that
 * carries only a name.
 */
package cn.com.belterix.clover.entity;

import java.util.List;

public class OnlineDiskReceiveDetail {
	private String remark;
	private List<OnlineDiskReceiverInfo> receivePersonList;

	public String getRemark() {
		return remark;
	}

	public List<OnlineDiskReceiverInfo> getReceivePersonList() {
		return receivePersonList;
	}
}
