/*
 * Closes a Closeable while swallowing its IOException: null is ignored, and a failed close is only
 * logged as a warning under the class-name tag.
 */
package cn.tornevia.sdk.shell.util;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

public class IoUtil {

    private static final String TAG = IoUtil.class.getSimpleName();

    /**
     * 安静的关闭流
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.w(TAG, "close", e);
            }
        }
    }
}
