/*
 * Image helpers for Bitmap objects in memory and on disk. One writes a bitmap to a file and picks
 * PNG or JPEG from the name. Two return new rotated or scaled bitmaps, and one builds decode
 * options for callers of BitmapFactory. The methods share no state and can be called in any order.
 */
package com.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap transforms and saving.
 */
public class BitmapUtils {

	/**
	 * Saves the bitmap as path + name: PNG when the name ends with .png, else JPEG.
	 */
	public static boolean persistImageToSdCard(String path, String name, Bitmap bitmap) {
		File dir = new File(path);
		if (!dir.exists()) {
			// The result of mkdirs is not checked; if the folder still does not exist, opening the
			// stream fails and the method returns false.
			dir.mkdirs();
		}
		Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			// path and name are joined as they stand, so path must end with a separator, e.g.
			// "/sdcard/x/" + "a.png".
			out = new FileOutputStream(path + name);
			// Quality 90 applies to JPEG; PNG is lossless and ignores it.
			return bitmap.compress(format, 90, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// the data is written or lost already
				}
			}
		}
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Scales the bitmap to the width, keeping its proportions.
	 */
	public static Bitmap zoomByWidth(Bitmap bitmap, int width) {
		// The height keeps the ratio and is at least 1, e.g. a 400x300 bitmap scaled to width 200
		// gives 300*200/400 = 150. The float cast keeps integer division from rounding before
		// Math.round does.
		int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Decode options that use 2 bytes a pixel.
	 */
	public static BitmapFactory.Options unOomOpts() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 has no alpha and takes half the memory of ARGB_8888.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return opts;
	}
}
