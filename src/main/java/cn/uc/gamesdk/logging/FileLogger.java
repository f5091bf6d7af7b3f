/*
 * Logs SDK messages to logcat and to dated text files whose folder and name depend on the log
 * type. Each public call builds a backtick-separated line and passes it to write. write picks a
 * directory via logDirectory and buildDirPath and a file name via buildFileName, then appends the
 * line, which formatLine prefixes with a timestamp. error also hands the message to LogUploader,
 * and analysis adds device identifiers kept in the lazily filled extraInfo map, which every later
 * call reuses.
 */
package cn.uc.gamesdk.logging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.tornevia.sdk.shell.ILogRecorder;
import cn.tornevia.sdk.shell.log.LogType;
import cn.tornevia.sdk.shell.log.StorageType;
import cn.tornevia.sdk.shell.util.DeviceInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileLogger implements ILogRecorder {
	private static final boolean debugEnabled = false;
	private static final boolean traceEnabled = false;
	private static final String TAG = "sdk-shell";
	private Context context = null;
	private String version;
	private String logTag;
	private Map<String, String> extraInfo = null;

	private FileLogger(Context ctx, String version, String logTag) {
		context = ctx;
		this.version = version;
		this.logTag = logTag;
	}

	public static final FileLogger create(Context ctx, String version, String logTag) {
		return new FileLogger(ctx, version, logTag);
	}

	public void write(String msg, LogType logType, String logFrom) {
		String dir = logDirectory(logType);
		if (dir != null) {
			LogUtils.appendToFile(new File(dir, buildFileName(logType, logFrom)),
					formatLine(msg, logType));
		}
	}
	
	/**
	 * ANAL always goes to the app's private files folder, and ERROR and STAT fall back there only
	 * when no writable SD card is mounted. Every other type targets the SD card.
	 */
	private String logDirectory(LogType logType) {
		StorageType storage = StorageType.SDCARD;
		// 统计日志含设备标识，只写入应用私有目录
		if (logType == LogType.ANAL || ((logType == LogType.ERROR || logType == LogType.STAT)
				&& !LogUtils.isSdCardMounted())) {
			storage = StorageType.INTERNAL;
		}
		return buildDirPath(logType, storage);
	}

	@SuppressLint("DefaultLocale")
	private String buildDirPath(LogType logType, StorageType storage) {
		// A null root (an unwritable SD card, or a null context for internal storage) makes this
		// method return null, and write then skips the message.
		String dir = storageRoot(context, storage);

		// gameId is fixed at 0, so SD card paths read like <sdcard>/ucgamesdk/0/logs/errlog.
		// Internal ERROR and STAT files sit directly under <filesDir>/errlog or
		// <filesDir>/statlog.
		int gameId = 0;

		if (dir != null) {
			switch (logType) {
			case INFO:
			case DEBUG:
				dir = String.format("%s/ucgamesdk/%d/logs/debuglog", dir,
						gameId);
				break;
			case WARN:
				dir = String.format("%s/ucgamesdk/%d/logs/warnlog", dir,
						gameId);
				break;
			case ERROR:
				if (storage == StorageType.SDCARD) {
					dir = String.format("%s/ucgamesdk/%d/logs/errlog", dir,
							gameId);
				} else {
					dir = String.format("%s/errlog", dir);
				}
				break;
			case STAT:
				if (storage == StorageType.SDCARD) {
					dir = String.format("%s/ucgamesdk/%d/logs/statlog", dir,
							gameId);
				} else {
					dir = String.format("%s/statlog", dir);
				}
				break;
			case ANAL:
				dir = String.format("%s/ucgamesdk/%s/logs/analog", dir,
						gameId);
				break;
			default:
				dir = null;
				break;
			}
		}

		return dir;
	}

	private String buildFileName(LogType logType, String logFrom) {
		// Files are hourly by default, while ERROR, STAT and ANAL get a per-minute stamp, giving
		// names like error_<yyyyMMddkkmm>.<logFrom>.log.
		String levelDateString = LogUtils.formatNow("yyyyMMddkk");
		if (logType == LogType.ERROR || logType == LogType.STAT
				|| logType == LogType.ANAL) {
			levelDateString = LogUtils.formatNow("yyyyMMddkkmm");
		}
		String s;
		switch (logType) {
		case INFO:
		case DEBUG:
			s = String.format("%s_%s.%s.%s", "debug",
					levelDateString, logFrom, "log");
			break;
		case WARN:
			s = String.format("%s_%s.%s.%s", "warn",
					levelDateString, logFrom, "log");
			break;
		case ERROR:
			s = String.format("%s_%s.%s.%s", "error",
					levelDateString, logFrom, "log");
			break;
		case STAT:
			s = String.format("%s_%s.%s.%s", "stat",
					levelDateString, logFrom, "log");
			break;
		case ANAL:
			s = String.format("%s_%s.%s.%s", "anal",
					levelDateString, logFrom, "log");
			break;
		default:
			s = String.format("%s_%s.%s.%s", "unknown",
					levelDateString, logFrom, "log");
			break;
		}
		return s;
	}

	private String formatLine(String msg, LogType logType) {
		StringBuffer sb = new StringBuffer();
		if (logType != LogType.ANAL) {
			// LogDateFormat fills the fff part with zero-padded milliseconds. ANAL lines carry
			// their own tm field instead.
			sb.append(LogUtils.formatNow("yyyy-MM-dd kk:mm:ss.fff") + "`");
		}
		sb.append(msg + "\r\n");
		return sb.toString();
	}
	
	private String storageRoot(Context ctx, StorageType storage) {
		String s = null;
		switch (storage) {
		case INTERNAL:
			if (ctx != null) {
				s = ctx.getFilesDir().getPath();
			}
			break;
		case SDCARD:
			File sdcard = Environment.getExternalStorageDirectory();
			if (sdcard != null && sdcard.canWrite()) {
				s = sdcard.getAbsolutePath();
			}
			break;
		default:
			break;
		}
		return s;
	}

	public void debug(String className, String methodName, String msg) {
		String content = formatContent(className, methodName, msg);
		// Logcat gets the raw message, while the file gets the class and method joined with it.
		Log.d(TAG, msg);
		write(content, LogType.DEBUG, logTag);
	}

	public void verbose(String className, String methodName, String msg) {
	}

	public void warn(String className, String methodName, String msg,
			Exception e) {
		String s = LogUtils.appendStack(msg, e);
		Log.w(TAG, s);
		String content = formatContent(className, methodName, s);
		write(content, LogType.WARN, logTag);
	}

	public void error(String className, String methodName, String msg,
			Exception e, int errorLevel) {
		String s = LogUtils.appendStack(msg, e);
		Log.e(TAG, s);
		
		// Newlines become <br>, so each error, stack trace included, stays on one file line.
		String s1 = s.replace("\n", "<br>").replace("\r", "");
		LogUploader.logError(className, methodName, s1, errorLevel);
		
		// join turns blank fields into empty strings, so the line always has nine
		// backtick-separated fields ending with the version.
		String content = LogUtils.join(className, methodName, "0",
				String.valueOf(errorLevel), "", "", "", s1, version);
		write(content, LogType.ERROR, logTag);
	}

	public void stat(int status) {
		analysis(status, null);
	}

	public void statWithCost(int status, long timeCost) {
		Map<String, String> costTime = new HashMap<String, String>();
		costTime.put("cost", String.valueOf(timeCost)
				+ "ns");
		analysis(status, costTime);
	}

	public void analysis(int status, Map<String, String> extData) {
		// Device fields are gathered only on the first call. Later calls overwrite just status and
		// tm in the same map.
		if (extraInfo == null) {
			extraInfo = new HashMap<String, String>();

			extraInfo.put("imei", DeviceInfo.getImei());
			extraInfo.put("mac", DeviceInfo.getMac());
			extraInfo.put("imsi", DeviceInfo.getImsi());
			extraInfo.put("os", "API Level-"
					+ android.os.Build.VERSION.SDK);
			extraInfo.put("device",
					android.os.Build.MANUFACTURER + " "
							+ android.os.Build.MODEL + "-"
							+ android.os.Build.VERSION.RELEASE);
			extraInfo.put("androidId",
					DeviceInfo.getAndroidId());
			extraInfo.put("installId", DeviceInfo
					.getInstallId());
			extraInfo.put("ver", version);
			extraInfo.put("prd", logTag);
		}
		extraInfo.put("status", String.valueOf(status));
		extraInfo.put("tm",
				LogUtils.formatNow("yyyy-MM-dd kk:mm:ss.fff"));
		// extraInfo pairs come first, then any extData pairs such as cost=1500ns from
		// statWithCost.
		String content = LogUtils.mapsToString(extraInfo, extData);
		write(content, LogType.ANAL, logTag);
	}
	
	private final String formatContent(String className, String methodName,
			String msg) {
		return LogUtils.join(className, methodName,
				msg.replace("\n", "<br>").replace("\r", ""), version);
	}
}
