/*
 * A MsgResult that also carries a dateline value from the add-member reply.
 */
package cn.com.belterix.clover.entity;

public class AddGroupMemResult extends MsgResult {
	private long dateline;

	public long getDateline() {
		return dateline;
	}
}
