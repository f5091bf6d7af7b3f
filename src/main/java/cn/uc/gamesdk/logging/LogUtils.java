/*
 * Shared helpers for the logging classes: storage checks, appending text to files, timestamp
 * formatting, and building backtick-separated log lines from strings, maps and exception stack
 * traces.
 */
package cn.uc.gamesdk.logging;

import android.util.Log;

import cn.tornevia.sdk.shell.util.IoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class LogUtils {
	// True when external storage is mounted and writable.
	public static boolean isSdCardMounted() {
		return android.os.Environment.MEDIA_MOUNTED
				.equals(android.os.Environment.getExternalStorageState())
				&& android.os.Environment.getExternalStorageDirectory()
						.canWrite();
	}

	// Appends text to the file, making its folder.
	public static void appendToFile(File file, String text) {
		// FileWriter does not create folders, so the parent path is made first. A failed write is
		// only logged to logcat and then dropped.
		file.getParentFile().mkdirs();
		FileWriter writer = null;
		try {
			writer = new FileWriter(file, true);
			writer.write(text);
		} catch (IOException e) {
			Log.w("sdk-shell", "appendToFile", e);
		} finally {
			IoUtil.closeQuietly(writer);
		}
	}

	public static String formatNow(String format) {
		Date curDate = new Date(System.currentTimeMillis());
		return LogDateFormat.format(format, curDate).toString();
	}

	public static String join(String... args) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0, max = args.length; i < max; i++) {
			// Null or whitespace-only arguments are replaced in place by empty strings, so
			// join("a", null, "b") gives a``b and the field count is kept.
			if (null == args[i] || isBlank(args[i])) {
				args[i] = "";
			}
			sb.append(args[i]);
			if (i + 1 < max) {
				sb.append('`');
			}
		}
		return sb.toString();
	}

	public static String mapsToString(Map<String, String>... logs) {
		String s;
		// format: key=value`key2=value2`key3=value3
		if (logs != null && logs.length > 0) {
			StringBuilder catsb = new StringBuilder();
			// Each map's pairs are collected in sb and copied to catsb only on its last key, so
			// null or empty maps add nothing, not even a separator.
			for (Map<String, String> log : logs) {
				StringBuilder sb = new StringBuilder();
				if (log != null) {
					Iterator<String> iter = log.keySet().iterator();
					while (iter.hasNext()) {
						String key = iter.next();
						String value = log.get(key);
						sb.append(String.format("%s=%s", key, value));
						if (!iter.hasNext()) {
							if(catsb.length() > 0) {
								catsb.append('`');
							}
							catsb.append(sb);
							break;
						}
						sb.append('`');
					}
				}
			}
			s = catsb.toString();
		} else {
			s = "";
		}
		return s;
	}

	public static final String appendStack(String msg, Exception e) {
		if (e != null) {
			// A blank message is dropped and only the trace is returned. A null exception leaves
			// the message unchanged.
			if (!isBlank(msg)) {
				msg = msg + "\r\n" + stackTraceOf(e);
			} else {
				msg = stackTraceOf(e);
			}
		}
		return msg;
	}

	private static String stackTraceOf(Exception e) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		// printStackTrace writes into the byte buffer, which toString decodes with the platform
		// charset.
		e.printStackTrace(ps);
		return baos.toString();
	}

	public final static boolean isBlank(String s) {
		if (s == null || s.length() == 0) {
			return true;
		}
		if (s.trim().length() == 0) {
			return true;
		}
		return false;
	}
}
