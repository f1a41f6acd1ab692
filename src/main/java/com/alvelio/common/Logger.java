package com.alvelio.common;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

/**
 * Logs messages to logcat and appends them to a file <br>
 * Each entry gets its own line with date and time <br>
 * The log file is created on the SD card as "/&lt;TAG&gt;/logs", by default
 * "/Logger/logs"
 * 
 */
public class Logger {

	public static String TAG;

	/**
	 * <code>enableLogging</code> enables or disables any logging. It can be
	 * changed by calling {@link #setEnableLogging(boolean)}; the default value
	 * is <b>true</b>
	 */
	public static boolean enableLogging;

	/**
	 * <code>printLogsToFile</code> flag for printing logs to file; the default
	 * value is <b>true</b>
	 */
	public static boolean printLogsToFile;

	public static boolean isEnableLogging() {
		return enableLogging;
	}

	public static void setEnableLogging(final boolean enableLogging) {
		Logger.enableLogging = enableLogging;
	}

	static {
		TAG = "Logger";
		enableLogging = true;
		printLogsToFile = true;
	}

	/**
	 * Every class you must assign <code>TAG</code> on only stage
	 * <code>onCreated()</code>(or)<br>
	 * 
	 * onResume() (or)<br>
	 * 
	 * Time when your class loads for one time
	 * 
	 */
	public static String getTAG() {
		return TAG;
	}

	public static void setTAG(final String tAG) {
		TAG = tAG;
	}

	/**
	 * This is to log with <b>error</b> tag
	 * 
	 * @param msg
	 * 
	 */
	public static void error(final String msg) {

		if (enableLogging) {
			Log.e(TAG, msg);
			writeLogToFile(msg);

		}
	}

	/**
	 * This is to log with <b>debug</b> tag
	 * 
	 * @param msg
	 * 
	 */
	public static void debug(final String msg) {

		if (enableLogging) {
			Log.d(TAG, msg);
			writeLogToFile(msg);
		}
	}

	/**
	 * This is to log with <b>info</b> tag
	 * 
	 * @param msg
	 * 
	 */
	public static void info(final String msg) {

		if (enableLogging) {
			Log.i(TAG, msg);
			writeLogToFile(msg);
		}
	}

	private static void writeLogToFile(final String msg) {

		try {
			final File sdCard = Environment.getExternalStorageDirectory();
			final File dir = new File(sdCard.getAbsolutePath() + "/" + getTAG());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			final File file = new File(dir, "logs");
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			final BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
			try {
				buf.append("\n" + new java.util.Date() + " :::: " + msg);
				buf.newLine();
			} finally {
				buf.close();
			}
		} catch (Exception e) {
			Log.e("LOGGER", "Issue to create log" + e);

		}

	}

	public static void printStackTrace(final Throwable exception) {
		if (enableLogging) {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final PrintStream ps = new PrintStream(baos);
			info("Printing Stack Trace");
			exception.printStackTrace(ps);
			ps.close();
			writeLogToFile(baos.toString());
		}
	}
}
