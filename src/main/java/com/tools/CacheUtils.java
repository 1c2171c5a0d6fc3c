/*
 * Stores and loads Serializable objects with Java serialization, each in a file named by its key
 * inside AppContext's cache folder. readObject first asks isCacheDataFailure whether the file is
 * too old, using the cacheTime set on this instance; a cacheTime of zero or less turns the age
 * check off. deleteCache and clearCacheFolder remove entries, and close shuts both kinds of stream
 * quietly.
 */
package com.tools;

import cn.com.belterix.clover.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serialized objects kept as files in the app's cache folder, one file per key. With a cache time
 * set, readObject gives nothing for a file older than that time.
 */
public class CacheUtils {

	/**
	 * Maximum age in milliseconds used by readObject; it is 0 until set, so entries never expire.
	 */
	private long cacheTime;

	public void setCacheTime(long cacheTime) {
		this.cacheTime = cacheTime;
	}

	/**
	 * The key is used as the file name as it stands.
	 */
	private File getFile(String key) {
		return new File(AppContext.getInstance().getCacheDir(), key);
	}

	public boolean saveObject(Serializable ser, String key) {
		ObjectOutputStream out = null;
		try {
			// Any I/O failure gives false, and the stream is closed in finally either way.
			out = new ObjectOutputStream(new FileOutputStream(getFile(key)));
			out.writeObject(ser);
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * The object saved under the key; null when there is none, it cannot be read, or the cache
	 * time has passed.
	 */
	public Serializable readObject(String key) {
		// e.g. with cacheTime 60000 and a file last changed 90 seconds ago, 90000 > 60000, so null
		// comes back without opening the file.
		if (cacheTime > 0 && isCacheDataFailure(key, cacheTime)) {
			return null;
		}
		File file = getFile(key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return (Serializable) in.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * True when nothing is saved under the key or it was saved more than cacheTime ms ago.
	 */
	public boolean isCacheDataFailure(String key, long cacheTime) {
		File file = getFile(key);
		// lastModified is the time of the last write, so each save starts the age again.
		return !file.exists() || System.currentTimeMillis() - file.lastModified() > cacheTime;
	}

	public boolean deleteCache(String key) {
		return getFile(key).delete();
	}

	/**
	 * Deletes the files under dir (folders included, recursively) last changed before curTime,
	 * and returns how many files were deleted.
	 */
	public int clearCacheFolder(File dir, long curTime) {
		int deletedFiles = 0;
		File[] children = dir != null ? dir.listFiles() : null;
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					// Children are cleared first so that a folder emptied this way can itself be
					// deleted; folders are not counted in the total.
					deletedFiles += clearCacheFolder(child, curTime);
					// delete succeeds on a folder only when it is empty, so a folder still holding
					// newer files stays.
					if (child.lastModified() < curTime) {
						child.delete();
					}
				} else if (child.lastModified() < curTime && child.delete()) {
					deletedFiles++;
				}
			}
		}
		return deletedFiles;
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing left to do with it
			}
		}
	}
}
