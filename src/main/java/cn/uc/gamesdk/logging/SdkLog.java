/*
 * Static front for a FileLogger that init creates from a context and a version tag. Each logging
 * method forwards to that logger when it exists. Before init, or if creation returned null, every
 * call returns without doing anything. Calls made before init are not buffered, so init should run
 * before anything needs recording.
 */
package cn.uc.gamesdk.logging;

import android.content.Context;

import java.util.Map;

public class SdkLog {
    private static final String TAG = "ucgamesdk";
    /**
     * Stays null until init, and every forwarding method checks it first.
     */
    private static FileLogger logger = null;
    private static boolean ready;
    private static String sdkVersionTag;

    public static final void init(Context ctx, String version) {
        // A version of "1.2" produces the tag "sdk_1.2", which is passed to FileLogger.create.
        sdkVersionTag = String.format("sdk_%s", version);
        ready = LogUploadSwitch.isEnabled();
        logger = FileLogger.create(ctx, sdkVersionTag, TAG);
    }

    public static void debug(String className, String methodName, String msg) {
        if (logger != null) {
            logger.debug(className, methodName, msg);
        }
    }

    public static void verbose(String className, String methodName, String msg) {
        if (logger != null) {
            logger.verbose(className, methodName, msg);
        }
    }

    public static void warn(String className, String methodName, String msg,
                            Exception e) {
        if (logger != null) {
            logger.warn(className, methodName, msg, e);
        }
    }

    public static void error(String className, String methodName, String msg,
                             Exception e, int errorLevel) {
        if (logger != null) {
            logger.error(className, methodName, msg, e, errorLevel);
        }
    }

    public static void stat(int status) {
        if (logger != null) {
            logger.stat(status);
        }
    }

    public static void statWithCost(int status, long timeCost) {
        if (logger != null) {
            logger.statWithCost(status, timeCost);
        }
    }

    public static void analysis(int status, Map<String, String> extData) {
        if (logger != null) {
            logger.analysis(status, extData);
        }
    }
}
