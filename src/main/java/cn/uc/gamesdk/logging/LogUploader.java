/*
 * Collects SDK log records (named events, arbitrary parameter sets and error records) and wraps
 * each in a LogUploadParams tagged with a numeric log type. It sends them on a TaskExecutor thread
 * to the "log.collect.sdklog" service, but only while LogUploadSwitch is enabled. When a send
 * fails, the type and content are handed to ShellLog.writeLog. init later reads back the files
 * from ShellLog.listLogFiles, takes each type from the file name and queues the content again.
 * Every public entry point ends in uploadAsync, so none of them blocks the caller on the network.
 */
package cn.uc.gamesdk.logging;

import cn.tornevia.sdk.shell.param.Params;
import cn.tornevia.sdk.shell.util.IoUtil;
import cn.uc.gamesdk.logging.model.ErrorLogParams;
import cn.uc.gamesdk.logging.model.LogContentParams;
import cn.uc.gamesdk.logging.model.LogUploadParams;
import cn.uc.gamesdk.net.SdkRequest;
import cn.uc.gamesdk.net.SdkResponse;
import cn.uc.gamesdk.thread.TaskExecutor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class LogUploader {
    private static final String TAG = LogUploader.class.getSimpleName();

    private static final String LOG_SERVICE_NAME = "log.collect.sdklog";

    // Sends the logs kept by a failed upload again.
    public static void init() {
        // For each file, the content is read and trimmed and its type is parsed from the name,
        // both before the delete. If the repeated send fails, the content survives only through
        // the rewrite in uploadAsync.
        for (File logFile : ShellLog.listLogFiles()) {
            LogUploadParams params = new LogUploadParams(readFile(logFile).trim());
            params.setLogType(logTypeOf(logFile));
            logFile.delete();
            uploadAsync(params);
        }
    }

    public static void logEvent(String category, String event) {
        // A plain event carries a lost time of zero.
        LogUploader.logEventTimed(category, event, 0);
    }

    public static void logEventTimed(String category, String event, long lostTime) {
        LogContentParams logContentParams = new LogContentParams();
        logContentParams.setEventCategory(category);
        logContentParams.setEventAction(event);
        logContentParams.setLostTime(lostTime);
        upload(logContentParams);
    }

    public static void upload(final Params logContentParams) {
        // Generic content is always tagged with type 64.
        uploadTyped(logContentParams, 64);
    }

    public static void uploadTyped(final Params logContentParams, int logType) {
        final LogUploadParams params = new LogUploadParams(logContentParams);
        params.setLogType(logType);
        uploadAsync(params);
    }

    public static void logError(String className, String methodName, String content, int level) {
        ErrorLogParams param = new ErrorLogParams();
        param.className = className;
        param.methodName = methodName;
        param.content = content;
        param.level = level;

        LogUploadParams logParams = new LogUploadParams(param);
        // Error records are always tagged with type 32.
        logParams.setLogType(32);
        uploadAsync(logParams);
    }

    private static void uploadAsync(final LogUploadParams params) {
        // With the switch off, nothing is sent and nothing is saved to disk.
        if (LogUploadSwitch.isEnabled()) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    SdkRequest request = SdkRequest.create(LOG_SERVICE_NAME);
                    SdkResponse response = request.send(params);
                    if (response.isSuccess()) {
                        ShellLog.verbose(TAG, "uploadLog", "upload log succ");
                    } else {
                        ShellLog.verbose(TAG, "uploadLog", "upload log fail");
                        // Only failures that have content are written back, together with their
                        // original type, so init can restore both.
                        if (params != null && params.getLogContent() != null) {
                            ShellLog.writeLog(params.getLogType(), params.getLogContent());
                        }
                    }
                }
            });
        }
    }

    /**
     * Takes the text after the first underscore of the extension-less name, so "log_32.txt" gives
     * "32" and then 32. "a_b_5" gives "b_5", which fails to parse and returns -1, as do a missing
     * file or a name without an underscore.
     */
    private static int logTypeOf(File logFile) {
        int logType = -1;
        if (logFile != null && logFile.exists()) {
            String[] fileStr = stripExtension(logFile.getName()).split("_", 2);
            if (fileStr.length > 1) {
                String typeStr = fileStr[1];
                logType = parseIntOr(typeStr, logType);
            }
        }
        return logType;
    }

    /**
     * Appends each line followed by "\r\n". A missing file gives an empty string, and a read error
     * returns whatever was read before it. init trims the trailing line break.
     */
    private static String readFile(File logFile) {
        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer();
        try {
            if (logFile != null && logFile.exists()) {
                String temp;
                reader = new BufferedReader(new FileReader(logFile),
                        1024);
                while ((temp = reader.readLine()) != null) {
                    sb.append(temp + "\r\n");
                }
            }
        } catch (Exception e) {
            ShellLog.warn(TAG, "getLogContentFromFile", "", e);
        } finally {
            IoUtil.closeQuietly(reader);
        }
        return sb.toString();
    }

    /**
     * Cuts from the last dot, so "a.b.log" becomes "a.b" and ".log" becomes "". A name without a
     * dot is returned unchanged.
     */
    private static String stripExtension(final String str) {
        if (str != null && str.length() > 0) {
            int pos = str.lastIndexOf('.');
            if (pos > -1 && pos < str.length()) {
                return str.substring(0, pos);
            }
        }
        return str;
    }

    /**
     * Tries an int first, then a double truncated toward zero, so "3.9" gives 3. Double.valueOf
     * also accepts surrounding spaces, so " 5" gives 5. Null, blank or unparseable text returns
     * the default.
     */
    private static final int parseIntOr(String value, int defaultIntVal) {
        Integer i;
        if (value != null && !"".equals(value.trim())) {
            try {
                i = Integer.valueOf(value);
            } catch (Exception e) {
                try {
                    i = Double.valueOf(value).intValue();
                } catch (Exception e2) {
                    i = defaultIntVal;
                }
            }
        } else {
            i = defaultIntVal;
        }
        return i;
    }
}
