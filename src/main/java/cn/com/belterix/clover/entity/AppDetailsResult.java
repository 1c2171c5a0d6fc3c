/*
 * A MsgResult whose data field holds the single app the details reply describes.
 */
package cn.com.belterix.clover.entity;

public class AppDetailsResult extends MsgResult {
	private ClassApp data;

	public ClassApp getData() {
		return data;
	}
}
