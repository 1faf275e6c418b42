/*
 * Shows and hides one loading dialog per instance, built from the loading_dialog layout with a
 * message. showProgress replaces any dialog that is showing, and dismissProgress always drops the
 * reference, so isShow is false after it.
 */
package com.solretec.luckdraw.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solretec.luckdraw.R;

/**
 * 界面通用的加载进度框
 */
public class ProgressUtil {
	private Dialog loadingDialog;

	public ProgressUtil() {
	}

	/**
	 * 显示加载框
	 * 
	 * @param context
	 * @param msg 提示文字
	 */
	public void showProgress(Context context, String msg) {
		// 已显示的加载框先关闭，避免无法再关闭
		if (isShow()) {
			loadingDialog.dismiss();
		}
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);
		tipTextView.setText(msg);
		loadingDialog = new Dialog(context, R.style.loading_dialog);
		// Outside taps don't close it, but back still can, since cancelable keeps the Dialog
		// default.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(view);
		loadingDialog.show();
	}

	/**
	 * 关闭加载框
	 */
	public void dismissProgress() {
		if (isShow()) {
			loadingDialog.dismiss();
		}
		// Cleared even when nothing was showing, so a later showProgress always starts fresh.
		loadingDialog = null;
	}

	public boolean isShow() {
		return loadingDialog != null && loadingDialog.isShowing();
	}
}
