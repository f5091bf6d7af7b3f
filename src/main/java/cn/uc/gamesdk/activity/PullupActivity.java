/*
 * Relays an incoming launch to the app's own launcher activity and then closes itself. onCreate
 * looks up the package's launch activity and builds a new-task, single-top intent for it. It
 * copies the incoming data URI, flags and extras onto that intent and saves any "data" extra to
 * the shared preferences from getPullupPrefs before starting it.
 */
package cn.uc.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

public class PullupActivity extends Activity {

	@SuppressLint("InlinedApi")
	private static final int URI_GRANT_FLAGS = Intent.FLAG_GRANT_READ_URI_PERMISSION
			| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
			| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
			| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			Intent intent = new Intent(PullupActivity.this, Class.forName(launchIntent.getComponent().getClassName()));

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			try {
				Intent curIntent = getIntent();
				if (curIntent != null) {
					Uri uri = curIntent.getData();
					if (uri != null) {
						intent.setData(uri);
					}
					// Keeps the incoming flags but strips the URI-grant bits, so no URI permission
					// is passed on to the relaunched activity.
					intent.setFlags(intent.getFlags() | (curIntent.getFlags() & ~URI_GRANT_FLAGS));
					intent.putExtras(curIntent.getExtras());

					String data = curIntent.getStringExtra("data");
					if(data != null) {
						// commit() writes synchronously, so the value is stored before the
						// launcher activity starts and can read it.
						getPullupPrefs(PullupActivity.this).edit().putString("pullup_info", data).commit();
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			startActivity(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			finish();
		}
	}
	
	@SuppressLint("InlinedApi")
	public static SharedPreferences getPullupPrefs(Context context) {
		int mode = Context.MODE_PRIVATE;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			mode = Context.MODE_MULTI_PROCESS;
		return context.getSharedPreferences(
				context.getApplicationContext().getPackageName(), mode);
	}
}
