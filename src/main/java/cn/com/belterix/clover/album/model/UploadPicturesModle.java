package cn.com.belterix.clover.album.model;

/**
 * Reply of a class album photo upload.
 */
public class UploadPicturesModle {
	private boolean success;

	public boolean isSuccess() {
		return success;
	}
}
