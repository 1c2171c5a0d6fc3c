/*
 * Extracts a zip archive entry by entry into a folder, checking where each entry would land before
 * writing it and sharing one 8 KB buffer across all entries.
 */
package cn.com.belterix.xiaona.utils;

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

	private static final int BUFFER_SIZE = 8 * 1024;

	/**
	 * Unpacks every entry of the archive under folderPath, keeping the entries' folders. An entry
	 * whose path would leave folderPath is refused with a ZipException.
	 */
	public void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
		File folder = new File(folderPath);
		// The trailing separator makes the prefix test exact: with base "/data/out/", a target of
		// "/data/outx/a" does not match.
		String base = folder.getCanonicalPath() + File.separator;
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			byte[] buffer = new byte[BUFFER_SIZE];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(folder, entry.getName());
				// Canonical paths resolve ".." and links, so an entry named "../a.txt" resolves
				// above the folder and is refused before it is written.
				if (!target.getCanonicalPath().startsWith(base)) {
					throw new ZipException("entry outside the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are created here as well, since an archive need not list
				// directory entries before the files inside them.
				target.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				try {
					int len;
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
				} finally {
					// Both streams are closed even when copying fails; the ZipFile itself is
					// closed in the outer finally.
					out.close();
					in.close();
				}
			}
		} finally {
			zf.close();
		}
	}
}
