/*
 * Adapts the image loader's circle displayer to take only a ring width, always passing null for
 * the library's ring colour argument.
 */
package cn.com.belterix.clover.common;

import android.graphics.Bitmap;

/**
 * Shows loaded pictures cut to a circle, drawn by the image loader's own circle displayer; the
 * int is the width of the ring around it (0 for none).
 */
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {

	public CircleBitmapDisplayer(int strokeWidth) {
		super(null, strokeWidth);
	}

	public static class CircleDrawable
			extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer.CircleDrawable {

		/**
		 * Builds a single circular drawable from a bitmap the same way, with null again given as
		 * the ring colour.
		 */
		public CircleDrawable(Bitmap bitmap, int strokeWidth) {
			super(bitmap, null, strokeWidth);
		}
	}
}
