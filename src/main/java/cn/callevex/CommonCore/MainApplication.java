package cn.callevex.CommonCore;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

public class MainApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
	}
}
