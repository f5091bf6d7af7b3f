/*
 * On process start, initializes Bugly crash reporting first, then has DefaultSdkLoader create the
 * SDK for this application.
 */
package cn.callevex.CommonCore;

import android.app.Application;

import cn.tornevia.sdk.shell.loader.DefaultSdkLoader;

import com.tencent.bugly.crashreport.CrashReport;

public class MainApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		new DefaultSdkLoader().createSdk(this);
	}
}
