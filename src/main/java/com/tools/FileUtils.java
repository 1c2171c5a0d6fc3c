/*
 * Helpers for local files. They build paths as strings, save a stream through a temporary file,
 * delete and size folders recursively, format sizes, and launch a viewer app with an ACTION_VIEW
 * intent. persistFileToSdCard and deleteTmpFile agree on the ".tmp" suffix, and openLocalFile
 * wraps openFile to turn its failures into false. The methods keep no state.
 */
package com.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * File paths, saving, deleting, sizes and opening files in another app. Paths are built by plain
 * joining: a folder path ends with "/" and a file path is folder + name.
 */
public class FileUtils {

	public interface OnFileDownloadListener {
		/**
		 * The total length of the file about to be saved (-1 when unknown).
		 */
		void onFileDownloading(long totalLength);
	}

	public interface OnFileSaveListener {
		/**
		 * The length of the chunk just written.
		 */
		void onFileSaving(long savingLength);
	}

	/**
	 * The extension without the dot, e.g. "a/b.c/d.PDF" gives "PDF"; "" when there is none.
	 */
	public static String getExt(String fileName) {
		if (fileName == null) {
			return "";
		}
		// Comparing with the last slash stops a dot in a folder name from counting, e.g. "a.b/c"
		// gives "". A name ending in a dot also gives "".
		int dot = fileName.lastIndexOf('.');
		int slash = fileName.lastIndexOf('/');
		return dot > slash ? fileName.substring(dot + 1) : "";
	}

	/**
	 * Joins the parts into a folder path ending with "/", e.g. ("/sdcard", "Clover", "files")
	 * gives "/sdcard/Clover/files/".
	 */
	public static String buildFilePath(String... parts) {
		StringBuilder path = new StringBuilder();
		for (String part : parts) {
			path.append(part);
			// A slash is added only when the part does not already end with one, so ("/sdcard/",
			// "x") gives "/sdcard/x/" and not "/sdcard//x/". An empty first part gives "/".
			if (path.length() == 0 || path.charAt(path.length() - 1) != '/') {
				path.append('/');
			}
		}
		return path.toString();
	}

	public static String buildFileName(String[] folders, String name) {
		// The folders array becomes the varargs, e.g. ({"/a", "b"}, "c.txt") gives "/a/b/c.txt".
		return buildFilePath(folders) + name;
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * Writes the stream to path + name. It is written to path + name + ".tmp" first and gets its
	 * name only when complete, i.e. when length bytes were read (any length if length is not
	 * positive). The listener hears of each chunk written.
	 */
	public static void persistFileToSdCard(String path, String name, InputStream in, long length,
			OnFileSaveListener listener) throws IOException {
		File dir = new File(path);
		if (!dir.exists()) {
			// The mkdirs result is unchecked; a folder that still does not exist makes
			// FileOutputStream throw.
			dir.mkdirs();
		}
		File tmp = new File(path + name + ".tmp");
		long written = 0;
		// The stream is opened before the try, so a failure to create the temp file throws before
		// anything is read. The caller's input stream is never closed here.
		OutputStream out = new FileOutputStream(tmp);
		try {
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				written += len;
				if (listener != null) {
					// The listener gets each chunk's own length, not the running total, so it has
					// to add them up itself.
					listener.onFileSaving(len);
				}
			}
		} finally {
			// The file is closed before the length check and the rename so that all data is on
			// disk first.
			out.close();
		}
		// e.g. with length 1000 and 800 bytes read, this throws and leaves name + ".tmp" behind
		// for deleteTmpFile. With length 0 or -1, any count passes.
		if (length > 0 && written != length) {
			throw new IOException("incomplete file " + name + ": " + written + " of " + length + " bytes");
		}
		File file = new File(path + name);
		if (file.exists()) {
			// renameTo may fail onto an existing file, so the old file is removed first.
			file.delete();
		}
		if (!tmp.renameTo(file)) {
			throw new IOException("cannot rename " + tmp);
		}
	}

	public static boolean deleteFile(String path) {
		return path != null && deleteFile(new File(path));
	}

	public static boolean deleteFile(File file) {
		return file.exists() && file.delete();
	}

	/**
	 * Deletes what persistFileToSdCard left behind for the file at uri.
	 */
	public static boolean deleteTmpFile(String uri) {
		// uri is the full file path, the same path + name that persistFileToSdCard used for its
		// temp file.
		return deleteFile(uri + ".tmp");
	}

	public static boolean deleteDir(String path) {
		return deleteDir(new File(path));
	}

	/**
	 * Deletes the folder with everything in it (or the file, if it is one).
	 */
	public static boolean deleteDir(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children go first because File.delete removes only an empty folder. For a plain
				// file, listFiles is null and the file is simply deleted.
				deleteDir(child);
			}
		}
		// The result covers only this top-level entry; a child that could not be deleted shows up
		// as this delete failing.
		return dir.delete();
	}

	public static long getDirSize(File dir) throws IOException {
		if (!dir.exists()) {
			// A missing root throws here; so does a child that disappears during the walk.
			throw new FileNotFoundException(dir.getPath());
		}
		if (dir.isFile()) {
			// Sums file lengths recursively; folder entries themselves add nothing.
			return dir.length();
		}
		long size = 0;
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getDirSize(child);
			}
		}
		return size;
	}

	/**
	 * A size for people: "0 B", "512 B", "1.5 KB", "2.25 MB", "1 GB".
	 */
	public static String formatFileSize(long size) {
		// "#.##" shows at most two decimals and drops trailing zeros, e.g. 1536 gives 1536/1024 =
		// "1.5 KB".
		DecimalFormat format = new DecimalFormat("#.##");
		if (size < 1024) {
			// Anything below 1024 is shown as whole bytes, negative sizes included.
			return size + " B";
		} else if (size < 1024L * 1024) {
			return format.format(size / 1024.0) + " KB";
		} else if (size < 1024L * 1024 * 1024) {
			return format.format(size / (1024.0 * 1024)) + " MB";
		}
		return format.format(size / (1024.0 * 1024 * 1024)) + " GB";
	}

	public static void openFile(String path, Context context) throws FileNotFoundException {
		openFile(path, getExt(path), context);
	}

	/**
	 * Opens the file in an app that views files of the extension's type.
	 *
	 * @throws FileNotFoundException when there is no such file
	 * @throws ActivityNotFoundException when no app can open it
	 */
	public static void openFile(String path, String ext, Context context) throws FileNotFoundException {
		if (!isFileExist(path)) {
			throw new FileNotFoundException(path);
		}
		String type = ext == null ? null
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), type != null ? type : "*/*");
		// NEW_TASK lets startActivity work when the context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * openFile for a file just saved by the app (e.g. an apk to install); the extension is taken
	 * from the path when ext is null. False when it cannot be opened.
	 */
	public static boolean openLocalFile(String path, String ext, Context context) {
		try {
			// FileNotFoundException and ActivityNotFoundException become false; other runtime
			// exceptions still propagate.
			openFile(path, ext != null ? ext : getExt(path), context);
			return true;
		} catch (FileNotFoundException e) {
			return false;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
