/*
 * Reply listing read-only users, each with uid, name and a role string.
 */
package cn.com.belterix.clover.bean;

import cn.com.belterix.clover.entity.MsgResult;

import java.util.List;

/**
 * Users who chose an answer of a notice vote.
 */
public class NoticeVoteUserBean extends MsgResult {
	private List<UsersBean> users;

	public List<UsersBean> getUsers() {
		return users;
	}

	public static class UsersBean {
		private long uid;
		private String name;
		/**
		 * A free-form string; nothing here limits its values.
		 */
		private String role;

		public long getUid() {
			return uid;
		}

		public String getName() {
			return name;
		}

		public String getRole() {
			return role;
		}
	}
}
