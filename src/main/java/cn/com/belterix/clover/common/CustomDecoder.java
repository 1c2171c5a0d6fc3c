/*
 * Subclasses the image loader's base decoder unchanged, forwarding only whether it logs its
 * decoding steps.
 */
package cn.com.belterix.clover.common;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

/**
 * The image loader's decoder of the app (sampling and EXIF rotation as the base decoder does).
 */
public class CustomDecoder extends BaseImageDecoder {

	public CustomDecoder(boolean loggingEnabled) {
		super(loggingEnabled);
	}
}
