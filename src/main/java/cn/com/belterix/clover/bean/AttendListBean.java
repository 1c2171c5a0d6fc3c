/*
 * Reply that adds a list of Attender records to the MsgResult fields; the list stays null when it
 * was not filled.
 */
package cn.com.belterix.clover.bean;

import cn.com.belterix.clover.entity.MsgResult;

import java.util.List;

/**
 * A page of an activity's participants.
 */
public class AttendListBean extends MsgResult {

	private List<Attender> list;

	public List<Attender> getList() {
		return list;
	}

	/** One participant; dateline in seconds. */
	public static class Attender {
		private long uid;
		private String name;
		/**
		 * Multiply by 1000 before building a Date from it; for example, 60 becomes 60000 ms.
		 */
		private long dateline;

		public long getUid() {
			return uid;
		}

		public String getName() {
			return name;
		}

		public long getDateline() {
			return dateline;
		}
	}
}
