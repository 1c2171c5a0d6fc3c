/*
 * Pairs a list of announcement categories with a map of unread values keyed by string. Both fields
 * start null until set.
 */
package cn.com.belterix.clover.bean;

import java.util.List;
import java.util.Map;

public class ClassifyWithNoread {
	private List<AnnouncementClassify> treeNode;
	/**
	 * Keys and values are both strings, so any count stored here must be parsed by the caller.
	 */
	private Map<String, String> notReadMap;

	public List<AnnouncementClassify> getTreeNode() {
		return treeNode;
	}

	public void setTreeNode(List<AnnouncementClassify> treeNode) {
		this.treeNode = treeNode;
	}

	public Map<String, String> getNotReadMap() {
		return notReadMap;
	}

	public void setNotReadMap(Map<String, String> notReadMap) {
		this.notReadMap = notReadMap;
	}

}
