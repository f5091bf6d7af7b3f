/*
 * Reads device identifiers from Android system services and settings. A null result and any thrown
 * exception, such as a refused permission, both become an empty string, so the four id getters
 * never return null. Failures are logged as warnings under the class tag through refused. The
 * install id instead comes from the shell's stored preferences and is created once, on first
 * request.
 */
package cn.tornevia.sdk.shell.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.tornevia.sdk.shell.ShellContext;

import java.util.UUID;

/**
 * 设备信息，系统拒绝时返回空串
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceInfo {

    private static final String TAG = DeviceInfo.class.getSimpleName();

    private static final String INSTALL_ID_KEY = "shell_install_id";

    public static String getImei() {
        try {
            return orEmpty(telephony().getDeviceId());
        } catch (Exception e) {
            return refused("getImei", e);
        }
    }

    public static String getImsi() {
        try {
            return orEmpty(telephony().getSubscriberId());
        } catch (Exception e) {
            return refused("getImsi", e);
        }
    }

    public static String getMac() {
        try {
            // Any failure here, including a missing Wi-Fi service or connection info, falls to the
            // catch and yields an empty string.
            WifiManager wm = (WifiManager) ShellContext.getApplication().getSystemService(Context.WIFI_SERVICE);
            return orEmpty(wm.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return refused("getMac", e);
        }
    }

    public static String getAndroidId() {
        try {
            return orEmpty(Settings.Secure.getString(ShellContext.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return refused("getAndroidId", e);
        }
    }

    /**
     * 安装标识，首次生成后保存在壳的配置中
     */
    public static synchronized String getInstallId() {
        // An empty stored value means no id exists yet; the method is synchronized so two first
        // callers cannot each generate and save a different UUID.
        String installId = PrefsUtil.getString(INSTALL_ID_KEY, "");
        if (installId.length() == 0) {
            installId = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is saved before it is returned and later
            // reads get the same value.
            PrefsUtil.getPrefs().edit().putString(INSTALL_ID_KEY, installId).commit();
        }
        return installId;
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) ShellContext.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    // Logs the failing method name and exception at warning level, then returns the empty string
    // the getters hand back.
    private static String refused(String method, Exception e) {
        Log.w(TAG, method, e);
        return "";
    }
}
