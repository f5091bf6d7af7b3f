/*
 * Checks a remote version service to see whether the installed app should update, and if so guides
 * the user through downloading and installing a new APK. dow reads the installed version name and
 * the channel metadata, posts them as query parameters, then parses the JSON reply. UpgradeType 1
 * or 99 leads to checkNetType, which shows a dialog worded by network type. Accepting calls
 * downLoadApp, which saves the file while updating a progress dialog, then installApk checks the
 * package name and opens the system installer. Every later step reads state that dow sets,
 * including the static activity, so dow must run first.
 */
package cn.callevex.CommonCore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mfdztf.bg.aligames.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadApk{

	// 版本验证接口
	private String url = "";
	private int NativeVersion;
	private PackageInfo packageInfo;
	/**
	 * UpgradeType from the reply: 0 means no update, 1 an optional update, 99 a forced one. Any
	 * other value leaves versionPass false and shows no dialog.
	 */
	public int downloadType = 0;
	public String downloadUrl = "";
	/**
	 * Holds the reply's APIPath value and is returned by getNetWorkPercent. It stays empty until a
	 * reply is parsed.
	 */
	public String netWorkPercent = "";
	public static String GameURL;
	/**
	 * Set only from the HTTP callback, so it reads false until a reply with UpgradeType 0 arrives.
	 */
	private boolean versionPass = false;
	private String Version;
	private String target;
	private String Channel;// 渠道
	private ProgressDialog dialog;
	
	/**
	 * Static so that the static GetNetworkType can reach it. The activity passed to the latest dow
	 * call hosts every dialog and the install intent.
	 */
	private static Activity staticActivity;
	
	
	/**
	 * 检查版本号
	 */

	public void dow(Activity activity) {
		staticActivity = activity;
		// Made once and reused by every progress callback in downLoadApp, so the download shows
		// one window updated in place.
		dialog = new ProgressDialog(staticActivity);
		
		PackageManager packageManager = staticActivity.getPackageManager();
		try {
			packageInfo = packageManager.getPackageInfo(staticActivity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Version is sent as the ver query parameter and also appears in the progress dialog
			// message.
			NativeVersion = packageInfo.versionCode;
			Version = packageInfo.versionName;

		}
		String verifyURL = "";
		try {
			ApplicationInfo appInfo = staticActivity.getPackageManager()
					.getApplicationInfo(staticActivity.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getInt returns 0 for an absent key, so a missing channel becomes "0".
			Channel = appInfo.metaData.getInt("EGAME_CHANNEL") + "";
			// Uses the built-in default address when the VERSION_VERIFY_URL metadata entry is
			// absent.
			verifyURL = appInfo.metaData.getString("VERSION_VERIFY_URL", "http://203.0.113.10:9118/Pages/VersionVerify.aspx");
			System.out.println("EGAME_CHANNEL:" + Channel);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
			// For example, versionName 1.2 and channel 5 give verifyURL?ver=1.2&channel=5.
			url = verifyURL + "?ver=" + Version + "&channel=" + Channel;

		// Version版本号
		Log.i("========= ", url);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				Log.i("========= ", "获取失败");
				// A failed request leaves versionPass false and shows no dialog.
				versionPass = false;
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {

					Log.i("========= ", responseInfo.result);
					// 字符串转json
					JSONObject obj = new JSONObject(responseInfo.result);
					// getString and getInt throw JSONException on a missing key. The catch then
					// keeps the fields assigned so far and leaves versionPass as it was.
					downloadUrl = obj.getString("UpdateUrl");
					downloadType = obj.getInt("UpgradeType");

					netWorkPercent = obj.getString("APIPath");
					if (downloadType == 0) {
						Log.i("========= ", "不更新");
						versionPass = true;
					} else {
						if (downloadType == 1) {// 非强制
							Log.i("========= ", "更新");
							versionPass = false;
							// The upgrade type is passed on so the Cancel button can decide
							// whether to close the activity.
							checkNetType(downloadType);

						} else if (downloadType == 99) {// 强制
							versionPass = false;
							Log.i("========= ", "强制更新");
							checkNetType(downloadType);

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Builds the dialog on the UI thread because this is reached from the network callback. The
	 * text changes with the network: "WIFI", or "" when there is no active connection, gets the
	 * WiFi wording, and any other type gets the mobile-data warning.
	 */
	protected void checkNetType(final int forceId) {
		String type = GetNetworkType();
		if (type.equals("WIFI") || type.equals("")) {
			
			staticActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(staticActivity).setTitle("版本更新").setMessage("请更新版本以体验最新游戏功能~\n" + "现在正处于WIFI网络数据，请放心更新")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("WIFI下载", new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									downLoadApp();
								}
							}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// With type 1, Cancel only dismisses the dialog. With type 99
									// it finishes the activity, so the old version cannot be used.
									// Because setCancelable(false) follows show, the user must
									// press a button.
									if (forceId == 1) {
										// 非强制更新：仅关闭对话框
									} else {
										if (forceId == 99) {
											staticActivity.finish();
										}
									}
								}
							}).show().setCancelable(false);
				}
			});
		} else {
			staticActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(staticActivity).setTitle("版本更新").setMessage("请更新版本以体验最新游戏功能~\n" + "现在正处于移动网络数据，确认更新么？")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("土豪继续下载", new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									downLoadApp();
								}
							}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (forceId == 1) {
										// 非强制更新：仅关闭对话框
									} else {
										if (forceId == 99) {
											staticActivity.finish();
										}
									}
								}
							}).show().setCancelable(false);
				}
			});
		}
	}

	// 下载应用
	protected void downLoadApp() {

		// Uses a fixed name at the external storage root, so each download replaces the last.
		// installApk reads the same path.
		target = Environment.getExternalStorageDirectory().getAbsolutePath() + "/123.apk";
		// 框架工具类
		HttpUtils http = new HttpUtils();

		// 下载路径
		http.download(downloadUrl, target, new RequestCallBack<File>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				// Closes the shared progress dialog. Nothing retries the download.
				dialog.dismiss();
				ToastUtil.showShortToast(staticActivity, "下载失败");
				Log.i("========= ", "下载失败");
			}

			@Override
			public void onSuccess(ResponseInfo<File> info) {// 下载完成回调
				dialog.dismiss();
				ToastUtil.showShortToast(staticActivity, "下载成功");
				Log.i("========= ", "下载成功");
				// Runs only after the whole file has been written to target.
				installApk();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {// 下载进度回调
				super.onLoading(total, current, isUploading);
				// Runs on every progress tick. It sets the same dialog's text and values again and
				// calls show each time.
				initProgressDialog(total, current);// 初始化版本更新对话框(dialog)
			}
		});
	}

	// 安装应用
	protected void installApk() {
		// 安装包须是本应用的包：系统只允许同签名的包覆盖安装
		PackageInfo apk = staticActivity.getPackageManager().getPackageArchiveInfo(target, 0);
		// getPackageArchiveInfo returns null when the file cannot be parsed as an APK. Either that
		// or a different package name stops the install here.
		if (apk == null || !packageInfo.packageName.equals(apk.packageName)) {
			ToastUtil.showShortToast(staticActivity, "安装包校验失败");
			Log.i("========= ", "安装包校验失败");
			return;
		}
		Log.i("========= ", "安装");
		// 打开系统自带的安装程序 打开系统Intent
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);// 行为
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// A file URI with the APK MIME type, so ACTION_VIEW is handled by the system package
		// installer.
		Uri data = Uri.parse("file://" + target);
		// 设置数据和类型
		intent.setDataAndType(data, "application/vnd.android.package-archive");
		// 开启activity
		staticActivity.startActivity(intent);
	}

	// 初始化版本更新
	protected void initProgressDialog(long total, long current) {
		// 下载文件总大小，
		dialog.setTitle(R.string.app_name);
		// Uses whole-MB integer division. For example, total 5,242,880 bytes shows 5MB, and a file
		// under 1 MB shows 0MB.
		dialog.setMessage("当前版本：" + Version + "\n包体大小：" + total / 1024 / 1024 + "MB");
		dialog.setIcon(R.drawable.ic_launcher);
		// 设置加载的样式
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Max and progress are in whole MB, so the bar moves in 1 MB steps. For example, current
		// 3,145,728 gives 3.
		dialog.setMax((int) total / 1024 / 1024);
		dialog.setProgress((int) current / 1024 / 1024);
		// 点别的地方，回去不了
		dialog.setCancelable(false);
		// 显示
		dialog.show();
	}
	
	/**
	 * Returns "WIFI", "2G", "3G" or "4G", the raw subtype name for unmatched mobile subtypes, or
	 * "" when nothing is connected or the network is neither WiFi nor mobile. It needs
	 * staticActivity, which dow sets.
	 */
	public static String GetNetworkType() {
		String strNetworkType = "";

		NetworkInfo networkInfo = ((ConnectivityManager) staticActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				strNetworkType = "WIFI";
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				String strSubTypeName = networkInfo.getSubtypeName();

				int networkType = networkInfo.getSubtype();
				switch (networkType) {
				//2G
				case TelephonyManager.NETWORK_TYPE_GPRS:
					//手机网络数据传输速率信息（GPRS）
					strNetworkType = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					//手机网络数据传输速率信息（EDGE）
					strNetworkType = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					//手机网络数据传输速率信息（CDMA）
					strNetworkType = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					//手机网络数据传输速率信息（1xRTT）
					strNetworkType = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_IDEN:
					//手机网络数据传输速率信息（IDEN）
					strNetworkType = "2G";
					break;
					
				//3G	
				case TelephonyManager.NETWORK_TYPE_UMTS:
					//手机网络数据传输速率信息（UMTS）
					strNetworkType = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					//手机网络数据传输速率信息（EVDO_0）
					strNetworkType = "3G";
					break;	
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					//手机网络数据传输速率信息（EVDO_A）
					strNetworkType = "3G";
					break;	
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					//手机网络数据传输速率信息（HSDPA）
					strNetworkType = "3G";
					break;	
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					//手机网络数据传输速率信息（HSUPA）
					strNetworkType = "3G";
					break;	
				case TelephonyManager.NETWORK_TYPE_HSPA:
					//手机网络数据传输速率信息（HSPA）
					strNetworkType = "3G";
					break;	
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					//手机网络数据传输速率信息（EVDO_B）
					strNetworkType = "3G";
					break;	
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					//手机网络数据传输速率信息（EHRPD）
					strNetworkType = "3G";
					break;	
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					//手机网络数据传输速率信息（HSPAP）
					strNetworkType = "3G";
					break;	
				//4G
				case TelephonyManager.NETWORK_TYPE_LTE:
					//手机网络数据传输速率信息（LTE）
					strNetworkType = "4G";
					break;	
					
				//未知
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				default:
					// Unmatched subtypes named TD-SCDMA, WCDMA or CDMA2000, in any letter case,
					// count as 3G. Any other name is returned as it is.
					if (strSubTypeName.equalsIgnoreCase("TD-SCDMA")
							|| strSubTypeName.equalsIgnoreCase("WCDMA")
							|| strSubTypeName.equalsIgnoreCase("CDMA2000")) {
						strNetworkType = "3G";
					} else {
						strNetworkType = strSubTypeName;
					}

					break;
				}

				Log.e("cocos2d-x", "Network getSubtype : " + networkType);
			}
		}

		Log.e("cocos2d-x", "Network Type : " + strNetworkType);

		return strNetworkType;
	}
	

	public String getNetWorkPercent() {
		return netWorkPercent;
	}

	

	/**
	 * The result means something only after the version reply has been handled, because the check
	 * is asynchronous.
	 */
	public boolean pass() {
		return versionPass;
	}

}
