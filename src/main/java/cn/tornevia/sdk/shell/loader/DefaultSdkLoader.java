/*
 * Builds the SDK when the shell starts. It records the application, starts logging, reads the
 * product name from an asset info file, and then copies the product's plugin jar from assets into
 * a per-product folder under the app's files storage. If the copy fails, it logs the reason and
 * returns null; on success it returns an ISdk with no members.
 */
package cn.tornevia.sdk.shell.loader;

import android.app.Application;

import cn.tornevia.sdk.shell.ISdk;
import cn.tornevia.sdk.shell.ShellContext;
import cn.tornevia.sdk.shell.util.StorageUtil;
import cn.uc.gamesdk.logging.FileLogger;
import cn.uc.gamesdk.logging.LogUploader;
import cn.uc.gamesdk.logging.SdkInitLogger;
import cn.uc.gamesdk.logging.SdkLog;

import java.io.File;

/**
 * 壳启动时使用的SDK加载器：从assets释放产品的插件到应用存储
 */
public class DefaultSdkLoader extends SdkLoader {
    private static final String TAG = "sdk-shell";

    private static final String SDK_VERSION = "1.0";

    private static final String SDK_INFO_FILE_NAME = "sdk_info";

    private static final String PLUGIN_FILE_NAME = "sdk_plugin.jar";

    @Override
    public ISdk createSdk(Application app) {
        ShellContext.init(app);
        SdkLog.init(app, SDK_VERSION);
        SdkInitLogger.start(System.currentTimeMillis());
        LogUploader.init();

        readProductName(app, SDK_INFO_FILE_NAME, FileLogger.create(app, SDK_VERSION, TAG));

        SdkInitLogger.loadPre();
        String libFolder = StorageUtil.getFilesPath() + File.separator + productName;
        // A false from releaseFile ends creation with null, so callers must handle a null ISdk.
        if (!releaseFile(app.getAssets(), productName, libFolder, PLUGIN_FILE_NAME, false)) {
            SdkInitLogger.loadPreFail("release");
            SdkInitLogger.failWithReason("release");
            return null;
        }
        SdkInitLogger.loadPreSucc();
        SdkInitLogger.succ();
        return new ISdk() {
        };
    }
}
