/*
 * Holds the Application in a static field that init sets; getApplication returns null before init,
 * and getConnectivityManager dereferences that field, so it throws NullPointerException until init
 * has run.
 */
package cn.tornevia.sdk.shell;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

/**
 * 壳的全局上下文，由壳启动时设置
 */
public class ShellContext {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
