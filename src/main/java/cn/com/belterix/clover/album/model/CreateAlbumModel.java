/*
 * Holds only the success flag, which has no setter and is false unless set.
 */
package cn.com.belterix.clover.album.model;

/**
 * Reply of creating a class album.
 */
public class CreateAlbumModel {
	private boolean success;

	public boolean isSuccess() {
		return success;
	}
}
