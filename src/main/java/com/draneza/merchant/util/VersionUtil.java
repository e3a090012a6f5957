/*
 * Checks the server for a newer app build and carries out the update. checkVersion posts the app
 * key, compares the installed versionName with the server's version and shows the update dialog.
 * Confirming fetches the real APK address, downloads the file and checks its package name and
 * signature before installing. needInstall, set in showUpdateDialog, picks the mode for the rest
 * of the flow: a forced update uses a progress dialog and launches the installer at once, while an
 * optional one reports progress and completion through notifications under notifyId. One HttpUtils
 * instance sends all three requests.
 */
package com.draneza.merchant.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.draneza.merchant.R;
import com.draneza.merchant.app.ConstantsValue;
import com.draneza.merchant.app.MyApplication;
import com.draneza.merchant.entity.VersionInfo;
import com.draneza.merchant.widgets.AlertDialog;
import com.draneza.merchant.widgets.CommonProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lanrovio.json.JSONUtil;
import com.lanrovio.util.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App版本更新
 * 
 * 
 */
public class VersionUtil {
	private Context context;

	private HttpUtils http;
	public NotificationManager notificationManager;
	/**
	 * Set by showUpdateDialog from the server's need_update flag and read by the download
	 * callbacks: true means progress dialog and immediate install, false means notifications.
	 */
	private boolean needInstall;
	/**
	 * The progress and install notifications share this id, so the install one replaces the
	 * progress one, and cancel(notifyId) removes whichever is showing.
	 */
	private int notifyId = 101010;
	/**
	 * Created only by showDownloadProgressDialog, which runs only when needInstall is true; every
	 * dismiss call is on a needInstall path.
	 */
	private CommonProgressDialog mDialog;

	public VersionUtil(Context context) {
		this.context = context;
		http = new HttpUtils();
		notificationManager = (NotificationManager) MyApplication
				.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 检查版本
	 * 
	 * @param toast
	 */
	public void checkVersion(final boolean toast) {
		RequestParams params = new RequestParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("clientkey", ConstantsValue.APP_KEY);
		try {
			HttpEntity entity = new StringEntity(JSONUtil.dump(map), "utf-8");

			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, "http://open.api.example/interFace/getAppUpdate.php", params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// A reply counts as version data only when both msgcde and errcode are
							// absent or null.
							if (json.isNull("msgcde") && json.isNull("errcode")) {
								PackageManager pm = context.getPackageManager();
								VersionInfo version = JSONUtil.load(VersionInfo.class, json);
								PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), 0);
								// versionName values are compared part by part as numbers, so
								// 1.9 comes before 1.10. The dialog appears only when the
								// installed version comes before the server's.
								if (compareVersion(packInfo.versionName, version.version) < 0) {
									showUpdateDialog(version, context, version.getNeed_update());
								} else {
									// The up-to-date case is reported only when toast is true.
									if (toast) {
										DialogUtil.hintMessage("已经是最新版本");
									}
								}
							} else {
								// Chooses the message: errmsg when rtnmsg is absent, a fixed
								// up-to-date hint when rtnmsg is the app-not-found text, otherwise
								// rtnmsg itself.
								DialogUtil.hintMessage(json.isNull("rtnmsg") ? json.getString("errmsg")
														: "系统中查询不到这个应用".equals(json.getString("rtnmsg"))
														  ? "此版本已经是最新版本。"
														  : json.getString("rtnmsg"));
							}
						} catch (Exception e) {
							// JSON errors, a missing package, getString on an absent key and a
							// non-numeric version part all end here, with nothing shown.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}
	
	/**
	 * Compares dotted versions part by part as numbers; a missing part counts as 0.
	 */
	private static int compareVersion(String a, String b) {
		// Returns the first nonzero difference between parts rather than -1, 0 or 1, so callers
		// test only the sign. Example: 1.9 against 1.10 gives 9 - 10 = -1; 2.0 against 2 pads the
		// second part to 0 - 0 and returns 0.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// A part that is not a plain integer, such as 0-beta, makes parseInt throw
			// NumberFormatException.
			int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/**
	 * 弹出更新提示
	 */
	private void showUpdateDialog(final VersionInfo versionInfo, final Context context, boolean needUpdate) {
		this.needInstall = needUpdate;
		AlertDialog dialog = new AlertDialog(context)					
									.builder()
									.setTitle("温馨提示")
									.setMsg("快更新吧，e社区生活通出新版本了哦！")
									.setPositiveButton("确认",new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													getNewApkUrl(versionInfo, context);
												}
									});
		// A forced update cannot be cancelled and gets no negative button. An optional one adds a
		// cancel button whose handler does nothing itself.
		if (needUpdate) {
			dialog.setCancelable(false);
		} else {
			dialog.setNegativeButton("取消", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}
	
		dialog.show();
	}

	/**
	 * 获取最新Apk下载地址
	 */
	private void getNewApkUrl(final VersionInfo versionInfo,final Context context) {
		// appurl does not point at the APK: it returns JSON whose url field holds the download
		// address.
		http.send(HttpRequest.HttpMethod.GET, versionInfo.getAppurl(), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String apkUrl = json.optString("url");
							// optString gives an empty string when url is missing, so nothing is
							// downloaded and the raw JSON is shown instead.
							if (!TextUtils.isEmpty(apkUrl)) {
								downloadNewApk(apkUrl,context);
							} else {
								DialogUtil.hintMessage(json.toString());
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * 下载apk
	 * 
	 * @param apkUrl
	 */
	private void downloadNewApk(String apkUrl,final Context context) {
		// Saves to the external storage root when it is mounted, otherwise to the app's cache
		// directory.
		File baseDir = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) ? Environment
				.getExternalStorageDirectory() : context.getCacheDir();
		// Keeps the URL's last segment together with its slash, so a URL ending in /merchant.apk
		// saves to baseDir/merchant.apk. A URL with no slash makes substring(-1) throw.
		String filePath = baseDir.getPath()
				+ apkUrl.substring(apkUrl.lastIndexOf("/"), apkUrl.length());

		http.download(apkUrl, filePath, new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						File file = responseInfo.result;
						// The file is installed only if its package name and signing certificates
						// match the running app; otherwise it is deleted and the download UI is
						// cleared.
						if (file != null && hasInstalledAppSignature(file, context)) {
							if (!needInstall) {
								showInstallApkNotification(file,context);
							} else {
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(file),
										"application/vnd.android.package-archive");
								context.startActivity(intent);
								// mDialog exists here because needInstall was true when onStart
								// created it.
								mDialog.dismiss();
								CloseMe.close("2");

							}
						} else {
							if (file != null) {
								file.delete();
							}
							DialogUtil.hintMessage("请求服务器失败，请稍后再试！");
							// Clears the progress notification or dialog left over from the download.
							notificationManager.cancel(notifyId);
							if (needInstall) {
								mDialog.dismiss();
							}
						}
					}

					@Override
					public void onStart() {

						super.onStart();
						// onStart opens the progress UI for the current mode: a notification at
						// 0%, or the progress dialog that the later branches dismiss.
						if (!needInstall) {
							showDownloadNotification(0);
						} else {
							showDownloadProgressDialog();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						DialogUtil.hintMessage("请求服务器失败，请稍后再试！");
						notificationManager.cancel(notifyId);
						if (needInstall) {
							mDialog.dismiss();
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						Logger.d("@dev", "total.." + total + "current,.."
								+ current + "isuploading...." + isUploading);
						// Percent from the byte counts: 512 of 2048 gives 0.25 * 100 = 25.
						int progress = (int) (((float) current / total) * 100);
						if (!needInstall) {
							showDownloadNotification(progress);
						} else {
							// The dialog's max is 100 * 1024 * 1024, so the percent is scaled by
							// the same 1024 * 1024; 25% sets 26214400.
							mDialog.setProgress(progress * 1024 * 1024);
						}

					}
				});
	}
	
	/**
	 * 校验下载的apk与当前应用包名及签名一致
	 */
	private boolean hasInstalledAppSignature(File file, Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			// Reads the archive's package name and signatures without installing it; a file that
			// cannot be parsed gives null.
			PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the certificates pair by pair, in order, through
			// Signature.equals.
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 显示进度条
	 */
	public void showDownloadProgressDialog() {
		mDialog = new CommonProgressDialog(context);
		mDialog.setMessage("正在下载");
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.show();
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Max matches the scaling in onLoading, where each percent adds 1024 * 1024 units.
		mDialog.setMax(100 * 1024 * 1024);
		mDialog.setProgress(0);

	}
	/**
	 * 获取默认点击行为
	 * 
	 * @return
	 */
	private PendingIntent getDefalutIntent(int flags) {
		PendingIntent pendingIntent = PendingIntent.getActivity(
				MyApplication.getInstance(), 1, new Intent(), flags);
		return pendingIntent;
	}

	/**
	 * 显示更新进度
	 */
	@SuppressWarnings("deprecation")
	private void showDownloadNotification(int progress) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				MyApplication.getInstance());
		builder.setWhen(System.currentTimeMillis());
		builder.setSmallIcon(R.drawable.ic_launcher);
		// The notification is neither auto-cancel nor ongoing. Each call posts it again under
		// notifyId, so it updates in place as progress grows.
		builder.setAutoCancel(false);
		builder.setContentIntent(getDefalutIntent(0));
		builder.setOngoing(false);
		builder.setContentTitle("等待下载").setContentText("进度:" + progress + "%").setTicker("开始下载");

		builder.setProgress(100, progress, false);
		notificationManager.notify(notifyId, builder.build());
	}

	/**
	 * 安装提示
	 */
	private void showInstallApkNotification(File file ,Context context) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				MyApplication.getInstance());
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setContentTitle("下载完成");
		builder.setContentText("点击安装");
		builder.setTicker("下载完成！");
		builder.setSmallIcon(R.drawable.ic_launcher);
		Intent intent = new Intent();
		// NEW_TASK lets the installer activity start from the notification, outside any existing
		// task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		PendingIntent contextIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		builder.setContentIntent(contextIntent);
		notificationManager.notify(notifyId, builder.build());
	}

}
