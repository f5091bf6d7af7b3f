/*
 * Static logging helpers that write debug, warn and error lines only to logcat, plus a separate
 * store of per-type text files under the app's data folder. writeLog appends a line to the file
 * named by logFilePath, and listLogFiles returns every file in that same folder.
 */
package cn.uc.gamesdk.logging;

import android.util.Log;

import cn.tornevia.sdk.shell.ShellContext;

import java.io.File;

public class ShellLog {
	private static final boolean debugEnabled = false;
	private static final boolean traceEnabled = false;
	private static final String TAG = "sdk-shell";

	public static void debug(String className, String methodName, String msg) {
		String content = formatContent(className, methodName,
				msg);
		Log.d(TAG, content);
	}

	public static void verbose(String className, String methodName, String msg) {
	}

	public static void warn(String className, String methodName, String msg,
			Exception e) {
		String content = formatContent(className, methodName,
				e != null ? LogUtils.appendStack(msg, e) : msg);
		Log.w(TAG, content);
	}

	public static void error(String className, String methodName, String msg,
			Exception e) {
		String content = formatContent(className, methodName,
				e != null ? LogUtils.appendStack(msg, e) : msg);
		Log.e(TAG, content);
	}

	private final static String formatContent(String className,
			String methodName, String msg) {
		// A null message becomes empty, and newlines turn into <br> so a stack trace stays on one
		// logcat line.
		return LogUtils.join(className, methodName, msg == null ? ""
				: msg.replace("\n", "<br>").replace("\r", ""));
	}

	public static void writeLog(int logType, String log) {
		LogUtils.appendToFile(new File(logFilePath(logType)), log + "\r\n");
	}

	/**
	 * Return log file path in log directory.
	 * 
	 * @param logType
	 *            Log type.
	 * @return String
	 */
	public static String logFilePath(int logType) {
		String logDir = logDirectory();
		File file = new File(logDir);
		if (!file.exists()) {
			// The folder is made here, so callers of logFilePath can open the file directly;
			// logType 3, for example, maps to stat_3.log.
			file.mkdirs();
		}
		String fileName = String.format("%s_%s.%s", "stat", Integer.valueOf(logType),
				"log");
		return logDir + File.separator + fileName;
	}

	/**
	 * All log files in log directory.
	 * 
	 * @return Files
	 */
	public static File[] listLogFiles() {
		File[] files = new File(logDirectory()).listFiles();
		// listFiles returns null when the folder is missing, so callers get an empty array
		// instead.
		return files != null ? files : new File[0];
	}

	/**
	 * Log directory
	 * 
	 * @return String
	 */
	private static String logDirectory() {
		// The parent of the files folder is the app's data folder, so files land in
		// <data>/ucgamesdk/logs/log_shell.
		String rootPath = ShellContext.getApplication().getFilesDir().getParent();
		return String.format("%s/ucgamesdk/logs/log_shell", rootPath);
	}
}
