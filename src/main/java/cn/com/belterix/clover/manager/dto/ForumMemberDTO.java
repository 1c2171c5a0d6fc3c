/*
 * A read-only reply that describes one group. total is a field of its own and is never computed
 * from the size of members here.
 */
package cn.com.belterix.clover.manager.dto;

import java.util.ArrayList;

/**
 * A group's info: its name, the host's role in it, the message setting, and the members.
 */
public class ForumMemberDTO {

	private String name;
	private String memberType;
	/** message receive setting; 2 = muted */
	private int set;
	private int total;
	private ArrayList<MembersDTO> members;

	public String getName() {
		return name;
	}

	public String getMemberType() {
		return memberType;
	}

	/**
	 * Compare this with 2 to tell whether the group is muted. No other value is given a meaning in
	 * this class.
	 */
	public int getSet() {
		return set;
	}

	public int getTotal() {
		return total;
	}

	public ArrayList<MembersDTO> getMembers() {
		return members;
	}
}
