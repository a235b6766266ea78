/*
 * Each insertLog call opens the log in append mode, writes one line and closes it again, so no
 * file handle is held between calls.
 */
package net.obmevia.aws.view.capture.action;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends time-stamped lines to a home-box upload log file, creating its folder on first use.
 */
public class TestHomePrinter {
	private static final String TAG = "TestHomePrinter";
	private final File logFile;
	/**
	 * SimpleDateFormat is not thread-safe; it is used only inside the synchronized insertLog.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	public TestHomePrinter(String path) {
		this.logFile = new File(path);
	}

	/**
	 * Synchronized so that lines from threads sharing one printer don't interleave.
	 */
	public synchronized void insertLog(String msg) {
		FileWriter writer = null;
		try {
			// A null parent means a bare file name with no folder to create.
			if (logFile.getParentFile() != null) {
				logFile.getParentFile().mkdirs();
			}
			writer = new FileWriter(logFile, true);
			writer.write(dateFormat.format(new Date()) + " " + msg + "\n");
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
