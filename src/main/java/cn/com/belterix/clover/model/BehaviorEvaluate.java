/*
 * Holds a behavior evaluation response: a success flag, a message, comments and scored items.
 * Three methods sum the item scores in different ways, and each returns 0 when the list is null.
 */
package cn.com.belterix.clover.model;

import cn.com.belterix.clover.manager.dto.TweetCommentDTO;

import java.util.List;

public class BehaviorEvaluate {
	
	private boolean success;
	private List<TweetCommentDTO> comments;
	private List<BehaviorEvaluateItem> list;
	private String msg;

	public boolean isSuccess() {
		return success;
	}
	
	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	public List<TweetCommentDTO> getComments() {
		return comments;
	}
	
	public void setComments(List<TweetCommentDTO> comments) {
		this.comments = comments;
	}
	
	public List<BehaviorEvaluateItem> getList() {
		return list;
	}
	
	public void setList(List<BehaviorEvaluateItem> list) {
		this.list = list;
	}

	/**
	 * Signed sum of the scores: items scored 5, -3 and 2 give 4.
	 */
	public int getComputedScore() {
		int result = 0;
		if (list != null) {
			for (BehaviorEvaluateItem item : list) {
				result += item.getScore();
			}
		}
		return result;
	}

	/**
	 * Sum of absolute values: the same items give 10.
	 */
	public int getTotalScore() {
		int result = 0;
		if (list != null) {
			for (BehaviorEvaluateItem item : list) {
				result += Math.abs(item.getScore());
			}
		}
		return result;
	}

	/**
	 * Size of the negative part only: the same items give 3.
	 */
	public int getLoseScore() {
		int result = 0;
		if (list != null) {
			for (BehaviorEvaluateItem item : list) {
				if (item.getScore() < 0) {
					result += item.getScore();
				}
			}
		}
		return Math.abs(result);
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
