// Stand-in for Tencent Bugly's crash-report service, which is not rebuilt here:
// it logs that crash reporting started, and sends nothing anywhere.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";

    /**
     * Ignores isDebug, unlike Bugly.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i(TAG, "crash reporting started for " + appId + " in " + context.getPackageName());
    }
}
