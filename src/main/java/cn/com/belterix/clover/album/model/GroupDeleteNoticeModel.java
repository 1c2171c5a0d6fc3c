/*
 * Carries only a success flag, false by default and without a setter.
 */
package cn.com.belterix.clover.album.model;

/**
 * Reply of deleting a group album, photo or file.
 */
public class GroupDeleteNoticeModel {
	private boolean success;

	public boolean isSuccess() {
		return success;
	}
}
