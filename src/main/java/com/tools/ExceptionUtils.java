/*
 * Appends crash reports to a daily log file in a crash folder on external storage; the path comes
 * from SdCardUtils and FileUtils.buildFilePath. Each report is a header line with the time, device
 * model and Android release, followed by the stack trace.
 */
package com.tools;

import cn.com.belterix.clover.manager.utils.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes error reports to the crash folder on external storage (Clover/crash), one file a day.
 */
public class ExceptionUtils {

	public void saveErrorLog(Throwable ex) {
		// When external storage is not mounted, the report is dropped.
		if (!SdCardUtils.isSdCardExist()) {
			return;
		}
		File dir = new File(FileUtils.buildFilePath(SdCardUtils.getSdCardPath(), Constants.APP_NAME, "crash"));
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		Date now = new Date();
		// Locale.US keeps the digits ASCII. The day in yyyy-MM-dd form names the file, so all
		// reports of one day share it.
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
		PrintWriter writer = null;
		try {
			// The true flag opens the file for appending, so earlier reports of the same day are
			// kept.
			writer = new PrintWriter(new FileWriter(new File(dir, "error_" + day + ".log"), true));
			writer.println("---- " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now)
					+ " " + android.os.Build.MODEL + " Android " + android.os.Build.VERSION.RELEASE);
			ex.printStackTrace(writer);
		} catch (IOException e) {
			// the report is lost; nothing else to do here
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
