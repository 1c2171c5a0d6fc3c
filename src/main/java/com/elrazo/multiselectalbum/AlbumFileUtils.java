/*
 * Writes reduced copies of chosen pictures into the temporary picture folder and finds them again
 * later. fillListInDir walks the chosen paths in Bimp.drr and maps each file's base name through
 * Bimp.records to the saved name. It keeps only the copies that exist on disk, whose file is the
 * folder path followed by that name and ".jpg", just as saveBitmap wrote it.
 */
package com.elrazo.multiselectalbum;

import android.content.Context;
import android.graphics.Bitmap;

import cn.com.belterix.clover.manager.utils.Constants;

import com.media.FoxBitmap;
import com.tools.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker's reduced copies of the chosen pictures, kept in the temporary picture folder under
 * the names Bimp.records gives them.
 */
public class AlbumFileUtils {
	private static final String EXT = ".jpg";

	/**
	 * Saves the reduced picture under the name (plus ".jpg").
	 */
	public static void saveBitmap(Bitmap bitmap, String name) {
		BitmapUtils.persistImageToSdCard(Constants.buildTempPicturePath(), name + EXT, bitmap);
	}

	/**
	 * The saved copies of the pictures chosen now (Bimp.drr), in the order chosen: uri is the copy's
	 * path and obj the picture's own file name.
	 */
	public static List<FoxBitmap> fillListInDir(Context context) {
		List<FoxBitmap> list = new ArrayList<FoxBitmap>();
		String dir = Constants.buildTempPicturePath();
		for (String path : Bimp.drr) {
			// For example, "/sdcard/DCIM/a.b.jpg" gives fileName "a.b.jpg"; the last dot is at 3,
			// so the key is "a.b". A name like ".nomedia" has its dot at 0 and is used whole.
			String fileName = path.substring(path.lastIndexOf('/') + 1);
			int dot = fileName.lastIndexOf('.');
			String savedName = Bimp.records.get(dot > 0 ? fileName.substring(0, dot) : fileName);
			if (savedName == null) {
				continue;
			}
			File file = new File(dir + savedName + EXT);
			if (file.exists()) {
				FoxBitmap bitmap = new FoxBitmap();
				bitmap.setId(savedName);
				bitmap.setUri(file.getAbsolutePath());
				bitmap.obj = fileName;
				list.add(bitmap);
			}
		}
		return list;
	}
}
