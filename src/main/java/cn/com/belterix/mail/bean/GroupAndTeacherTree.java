package cn.com.belterix.mail.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The school's mail receivers: the groups with their teachers, and the host's friends.
 */
public class GroupAndTeacherTree implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<TeacherTreeNodeDTO> treeList;
	private List<TeacherTreeNodeDTO> friend;

	public List<TeacherTreeNodeDTO> getTreeList() {
		return treeList;
	}

	public List<TeacherTreeNodeDTO> getFriend() {
		return friend;
	}
}
