/*
 * A page of comments plus activity fields. Only attends, discuss and results have setters, so
 * those three counters can be changed locally while the rest stays as received.
 */
package cn.com.belterix.clover.bean;

import cn.com.belterix.clover.entity.MsgResult;
import com.media.FoxBitmap;

import java.util.List;

/**
 * A page of an activity's comments; the first page also carries the activity's current data.
 */
public class CommentListBean extends MsgResult {
	/**
	 * Stays null unless the reply filled it; nothing here defaults it to empty.
	 */
	private List<CommentBean> list;
	private int status;
	private boolean attend;
	/**
	 * These counters read 0 on pages that do not carry the activity data, so take them only from
	 * the first page.
	 */
	private int attends;
	private int discuss;
	private int results;
	private String roles;
	private String description;
	private String publisher;
	private List<FoxBitmap> attachments;

	public List<CommentBean> getList() {
		return list;
	}

	public int getStatus() {
		return status;
	}

	public boolean isAttend() {
		return attend;
	}

	public int getAttends() {
		return attends;
	}

	public void setAttends(int attends) {
		this.attends = attends;
	}

	public int getDiscuss() {
		return discuss;
	}

	public void setDiscuss(int discuss) {
		this.discuss = discuss;
	}

	public int getResults() {
		return results;
	}

	public void setResults(int results) {
		this.results = results;
	}

	public String getRoles() {
		return roles;
	}

	public String getDescription() {
		return description;
	}

	public String getPublisher() {
		return publisher;
	}

	public List<FoxBitmap> getAttachments() {
		return attachments;
	}
}
