/*
 * Launcher activity that, once created, hands itself to DownloadApk so the version check starts.
 */
package cn.callevex.CommonCore;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 检查版本
		new DownloadApk().dow(this);
	}
}
