/*
 * Downloads a new app package to a fixed file in the cache path, then opens the system installer
 * on it. The download runs through the xUtils HttpUtils callback: only onSuccess goes on to
 * installApk, while start and failure just show a toast.
 */
package com.solretec.luckdraw.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solretec.luckdraw.MyConst;

import java.io.File;

/**
 * 下载并安装新版本
 */
public class DownLoadTools {
	private static final String APK_NAME = "luckdraw.apk";
	private Context context;

	public DownLoadTools(Context context) {
		this.context = context;
	}

	/**
	 * 下载新版本安装包，下载完成后安装
	 */
	public void downLoadApk(String url) {
		HttpUtils http = new HttpUtils();
		// Every download targets the same file, CACHE_PATH plus luckdraw.apk.
		http.download(url, MyConst.CACHE_PATH + APK_NAME, false, true,
				new RequestCallBack<File>() {

					@Override
					public void onStart() {
						CommonUtil.showToast("正在下载新版本...", Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<File> response) {
						installApk(response.result, context);
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						CommonUtil.showToast("下载失败，请稍后重试", Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * 安装apk
	 */
	public static void installApk(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type routes the view intent to the system installer, with the
		// file passed as a file Uri.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// NEW_TASK is needed because the context passed in may not be an Activity, such as the
		// application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
