package cn.uc.gamesdk.logging;

import cn.tornevia.sdk.shell.util.ConfigUtils;

public class LogUploadSwitch {

    private static final String SWITCH_KEY = "shell_log_upload_switch";

    // Read once when the class is loaded.
    private static boolean enabled = ConfigUtils.getBoolean(SWITCH_KEY, true);

    public static boolean isEnabled() {
        return enabled;
    }
}
