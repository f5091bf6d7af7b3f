/*
 * Static helper that shows a text in a short-duration toast over the given activity.
 */
package cn.callevex.CommonCore;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtil {

	// 短时间提示
	public static void showShortToast(Activity activity, String text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
}
