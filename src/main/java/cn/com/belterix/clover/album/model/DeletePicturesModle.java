/*
 * Holds only a success flag, which is false unless set and has no setter.
 */
package cn.com.belterix.clover.album.model;

/**
 * Reply of deleting class album photos or editing an album.
 */
public class DeletePicturesModle {
	private boolean success;

	public boolean isSuccess() {
		return success;
	}
}
