/*
 * Holds the reply that getSchoolTeacherTree parses with Gson: a list of group tree nodes and a
 * list of friend nodes, and it can be serialized.
 */
package cn.com.belterix.platcontacts.bean;

import java.io.Serializable;
import java.util.List;

public class SchoolTeacherTree implements Serializable {

	private List<TreeNodeDTO> treeList;
	private List<TreeNodeDTO> friend;

	public List<TreeNodeDTO> getTreeList() {
		return treeList;
	}

	public void setTreeList(List<TreeNodeDTO> treeList) {
		this.treeList = treeList;
	}

	public List<TreeNodeDTO> getFriend() {
		return friend;
	}

	public void setFriend(List<TreeNodeDTO> friend) {
		this.friend = friend;
	}
	
	
}
