/*
 * Reports SDK start-up milestones as "sdk_init" events through LogUploader.logEventTimed, each
 * timed as milliseconds since startTime. start() resets that baseline, so calling it first makes
 * the later success and failure times measure from the caller's start point. Failure events can
 * carry a reason appended to the action name.
 */
package cn.uc.gamesdk.logging;

import android.text.TextUtils;

public class SdkInitLogger {
    private static final String TAG = SdkInitLogger.class.getSimpleName();

    /**
     * Defaults to class-load time, so events sent before start() measure from then.
     */
    private static long startTime = System.currentTimeMillis();

    public static void start(long startTime) {
        SdkInitLogger.startTime = startTime;
        SdkInitLogger.logEvent("sdk_init", "api_start", 0L);
    }

    public static void loadPre() {
        SdkInitLogger.logEvent("sdk_init", "api_load_pre", 0L);
    }

    public static void loadPreSucc() {
        SdkInitLogger.logEvent("sdk_init", "api_load_pre_succ", System.currentTimeMillis() - startTime);
    }

    public static void loadPreFail(String reason) {
        String eventAction = "api_load_pre_fail";
        if (!TextUtils.isEmpty(reason)) {
            // A reason of "timeout" gives "api_load_pre_fail_timeout". A null or empty reason
            // leaves the name unchanged.
            eventAction += ("_" + reason);
        }
        SdkInitLogger.logEvent("sdk_init", eventAction, System.currentTimeMillis() - startTime);
    }

    public static void succ() {
        SdkInitLogger.logEvent("sdk_init", "api_succ", System.currentTimeMillis() - startTime);
    }

    public static void fail() {
        SdkInitLogger.failWithReason("");
    }

    public static void failWithReason(String reason) {
        String eventAction = "api_fail";
        if (!TextUtils.isEmpty(reason)) {
            eventAction += ("_" + reason);
        }
        SdkInitLogger.logEvent("sdk_init", eventAction, System.currentTimeMillis() - startTime);
    }

    private static void logEvent(String category, String event, long lostTime) {
        // The switch is checked here as well as in LogUploader.uploadAsync, so no content object
        // is built while uploading is off.
        if (LogUploadSwitch.isEnabled()) {
            LogUploader.logEventTimed(category, event, lostTime);
        }
    }
}
