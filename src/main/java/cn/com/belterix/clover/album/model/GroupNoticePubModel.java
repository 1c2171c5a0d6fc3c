/*
 * Has a single success flag that has no setter and stays false when unset.
 */
package cn.com.belterix.clover.album.model;

/**
 * Reply of a group album upload.
 */
public class GroupNoticePubModel {
	private boolean success;

	public boolean isSuccess() {
		return success;
	}
}
