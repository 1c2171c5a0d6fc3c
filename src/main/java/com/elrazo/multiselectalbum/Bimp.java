/*
 * Keeps the picture-selection state shared by the album screens in static fields and decodes
 * chosen files into bitmaps. Paths queued in drr are decoded in order into bmp, with max counting
 * how many are done. destory and clearRecords recycle those bitmaps, empty the lists and delete
 * working files, and after each deletion they tell the media scanner so the gallery drops it.
 * Because everything is static, a reset from any screen affects every other user of these lists.
 */
package com.elrazo.multiselectalbum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;

import cn.com.belterix.clover.AppContext;

import com.tools.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bimp {
	/**
	 * Number of drr paths already decoded into bmp, and so the index of the next path to load; the
	 * reset methods set it back to 0 only when bmp held bitmaps.
	 */
	public static int max = 0;
	public static boolean act_bool = true;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<ImageItem> videoItems = new ArrayList<ImageItem>();
	public static List<String> drr = new ArrayList<String>();
	public static List<String> pubOrginPaths = new ArrayList<String>();
	public static List<String> pubPicPaths = new ArrayList<String>();
	public static Map<String, String> records = new HashMap<String, String>(); //文件用于对应目录下与缓存中的对应关系
	public static List<String> oriCameraPaths = new ArrayList<String>(); //用于存储拍照得到的图片路径列表
	//位图最大大小
	private static final long BITMAP_MAX_SIZE = 100 * 1024 * 1024;
	
	/**
	 * Decodes the whole file when it is under 100 MB; otherwise it asks the decoder to subsample
	 * by 3 raised to the number of whole 100 MB steps, so a 250 MB file gives 3^2 = 9.
	 */
	public static Bitmap revitionBitmap(String picPath) throws IOException {
		Bitmap neededBitmap;
		File file = new File(picPath);
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
		if (file.length() < BITMAP_MAX_SIZE) {
			neededBitmap = BitmapFactory.decodeStream(bis);
			bis.close();
		} else {
			Options options = new Options();
			options.inSampleSize = (int) Math.pow(3,file.length()/BITMAP_MAX_SIZE);
			options.inJustDecodeBounds = false;
			neededBitmap = BitmapFactory.decodeStream(bis, null, options);
		}
		return neededBitmap;
	}
	
	/**
	 * Reads only the dimensions first, then decodes again from a fresh stream with a power-of-two
	 * sample size. For 3000x2000, i=0 gives (3000, 2000) and i=1 gives (1500, 1000); the loop
	 * stops at i=2 because 3000>>2 = 750, and decodes at 1/4 size.
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(
				new FileInputStream(new File(path)));
		Options options = new Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory
			.decodeStream(in, null, options);
		in.close();
		
		// 缩小到宽或高不超过800为止
		int i = 0;
		while (true) {
			if ((options.outWidth >> i <= 800)
				|| (options.outHeight >> i <= 800)) {
				in = new BufferedInputStream(
					new FileInputStream(new File(path)));
				options.inSampleSize = (int) Math.pow(2.0D, i);
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				break;
			}
			i += 1;
		}
		
		return bitmap;
	}

	/**
	 * Full reset: unlike clearRecords, it also clears videoItems and deletes the files listed in
	 * pubPicPaths, not only the camera shots.
	 */
	public static void destory() {
		videoItems.clear();
		if (Bimp.bmp.size() > 0) {
			for (Bitmap item : bmp) {
				item.recycle();
			}
			Bimp.bmp.clear();
			Bimp.drr.clear();
			max = 0;
		}
		for(String fileName : pubPicPaths){
			//删除图片文件
			FileUtils.deleteFile(fileName);
			//更新图库
			scanPhoto(AppContext.getInstance(), fileName);
		}
		
		for (String fileName : oriCameraPaths) {
			//删除图片文件
			FileUtils.deleteFile(fileName);
			//更新图库
			scanPhoto(AppContext.getInstance(), fileName);
		}
		
		pubPicPaths.clear();
		oriCameraPaths.clear();
	}
	
	public static void destory(List<String> list){
		for(String fileName : list){
			//删除图片文件
			FileUtils.deleteFile(fileName);
			//更新图库
			scanPhoto(AppContext.getInstance(), fileName);
		}
	}
	
	/**
	 * Leaves the files named in pubPicPaths on disk and empties that list only when bitmaps were
	 * loaded, but deletes each camera shot.
	 */
	public static void clearRecords() {
		if (Bimp.bmp.size() > 0) {
			for (Bitmap item : bmp) {
				item.recycle();
			}
			Bimp.bmp.clear();
			Bimp.drr.clear();
			Bimp.pubPicPaths.clear();
			max = 0;
		}
		
		for (String fileName : oriCameraPaths) {
			//删除图片文件
			FileUtils.deleteFile(fileName);
			//更新图库
			scanPhoto(AppContext.getInstance(), fileName);
		}
		
		oriCameraPaths.clear();
	}

	/**
	 * Broadcasts a scan request for the file's URI so the gallery re-reads that path after it
	 * changes or is deleted.
	 */
	public static void scanPhoto(Context ctx, String fileName) {
		Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
		File file = new File(fileName);
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		ctx.sendBroadcast(mediaScanIntent);
	}
}
