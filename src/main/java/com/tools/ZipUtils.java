/*
 * Extracts every entry of an archive under a target folder and makes folders as needed. unZip
 * wraps upZipFile and turns any IOException into false, including the ZipException for a refused
 * entry. Entries written before a failure stay on disk.
 */
package com.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Unpacks zip archives.
 */
public class ZipUtils {

	/**
	 * Unpacks the archive at zipPath into the folder destPath; false when it cannot be.
	 */
	public static boolean unZip(String zipPath, String destPath) {
		try {
			upZipFile(new File(zipPath), destPath);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Unpacks the archive into the folder. An entry that would land outside the folder is refused
	 * with a ZipException.
	 */
	private static void upZipFile(File zipFile, String folderPath) throws IOException {
		File folder = new File(folderPath);
		// The trailing separator makes the prefix test exact: a folder /data/out then does not
		// accept /data/outside/x.
		String base = folder.getCanonicalPath() + File.separator;
		ZipFile zip = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(folder, entry.getName());
				if (!target.getCanonicalPath().startsWith(base)) {
					throw new ZipException("entry outside the folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					// A directory entry only creates its folder. A file entry creates its parent
					// too, because an archive need not list folders before their files.
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				// An existing file at the target is overwritten.
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buffer = new byte[8 * 1024];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					// Both streams close even when a write fails; the archive itself closes in the
					// outer finally.
					out.close();
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
