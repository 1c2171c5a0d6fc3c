/*
 * Keeps one shared helper whose init rebuilds curBucket from the MediaStore each time it is
 * called. The kind of media follows the app's current camera action. For videos a thumbnail map is
 * read first and joined to each item by id; for pictures the map is empty.
 */
package com.elrazo.multiselectalbum;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.com.belterix.clover.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the device's media for the picker: init fills curBucket with every picture, newest first,
 * or with every video when the picker was opened to send videos ("chat_video").
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	/**
	 * Null until init has run, and replaced as a whole by each later init.
	 */
	public ImageBucket curBucket;

	private AlbumHelper() {
	}

	/**
	 * Synchronized so that two threads asking at once still share one instance.
	 */
	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		boolean video = "chat_video".equals(AppContext.getInstance().getCameraAction());
		ContentResolver cr = context.getContentResolver();
		ImageBucket bucket = new ImageBucket();
		bucket.imageList = new ArrayList<ImageItem>();
		// Pictures get an empty map, so their thumbnailPath stays null and the grid shows the
		// picture itself.
		Map<String, String> thumbs = video ? videoThumbnails(cr) : new HashMap<String, String>();
		Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] columns = { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
				MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED };
		Cursor cursor = cr.query(uri, columns, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
		// query may return null, in which case the bucket is left empty with a count of 0.
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					ImageItem item = new ImageItem();
					// Columns are read by position, in the order of the columns array above.
					item.imageId = cursor.getString(0);
					item.imagePath = cursor.getString(1);
					item.imageSize = cursor.getString(2);
					item.modifyDate = cursor.getString(3);
					item.thumbnailPath = thumbs.get(item.imageId);
					bucket.imageList.add(item);
				}
			} finally {
				cursor.close();
			}
		}
		bucket.count = bucket.imageList.size();
		// The list is built in a local bucket and assigned last, so curBucket keeps its old value
		// until the new list is complete.
		curBucket = bucket;
	}

	/** The stored thumbnail of each video, by the video's id. */
	private Map<String, String> videoThumbnails(ContentResolver cr) {
		Map<String, String> thumbs = new HashMap<String, String>();
		Cursor cursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Thumbnails.VIDEO_ID, MediaStore.Video.Thumbnails.DATA },
				null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					thumbs.put(cursor.getString(0), cursor.getString(1));
				}
			} finally {
				cursor.close();
			}
		}
		return thumbs;
	}
}
