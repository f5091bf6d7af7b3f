/*
 * Reads a boolean shell setting by passing the key and default straight to PrefsUtil.
 */
package cn.tornevia.sdk.shell.util;

public class ConfigUtils {

    /**
     * 读取壳的配置项
     */
    public static boolean getBoolean(String key, boolean defVal) {
        return PrefsUtil.getBoolean(key, defVal);
    }
}
