/*
 * Constants for feed item kinds, each keeping its exact lowercase string. There is no lookup
 * method, so a received string is matched by comparing it with getType() of each constant.
 */
package cn.com.belterix.clover.entity;

/**
 * Kinds of items in the parent's class feed; getType() is the item's "type" value.
 */
public enum TweetType {
	PERFORMANCE("performance"),
	BEHAVIOR("behavior"),
	ESSAY("essay"),
	SHARE("share"),
	ATTEND_ACTIVITY("attend_activity"),
	JOIN_ACTIVITY("join_activity"),
	VIEW_MICRO("view_micro"),
	CLASS_ALBUM("class_album"),
	FINISH_HOMEWORK("finish_homework"),
	CLASS_SCORE("class_score"),
	SUBMIT_EXAM("submit_exam");

	private final String type;

	TweetType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
