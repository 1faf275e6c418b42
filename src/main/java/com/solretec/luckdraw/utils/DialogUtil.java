/*
 * Builds two modal confirm dialogs from the same two-button layout and passes each button press to
 * an OnCallBackListener. Both methods follow one sequence: inflate the view, create a dialog that
 * cannot be cancelled, show it, then swap in the inflated view and resize the window. The update
 * dialog rewrites the prompt and both button labels, while the network dialog keeps the text
 * defined in the layout.
 */
package com.solretec.luckdraw.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.solretec.luckdraw.R;

public class DialogUtil {

	public static AlertDialog showDownloadDialog(Context context,
			final OnCallBackListener onCallBackListener) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_net_connect, null);
		AlertDialog dlg = new AlertDialog.Builder(context).setCancelable(false)
				.create();
		// show() runs before setContentView because AlertDialog installs its own layout when it is
		// first shown, and that would replace a view set earlier.
		dlg.show();

		dlg.getWindow().setContentView(view);

		WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Width is five sixths of the display in integer math. For example, 1080 px gives 900, and
		// 1000 px gives 833 after truncation.
		params.width = wm.getDefaultDisplay().getWidth() * 5 / 6;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dlg.getWindow().setAttributes(params);

		// 清除FLAG_ALT_FOCUSABLE_IM，使对话框可以使用输入法
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		TextView leftButton = (TextView) view.findViewById(R.id.tv_catt_dialog_left);
		TextView rightButton = (TextView) view.findViewById(R.id.tv_catt_dialog_right);
		TextView textView = (TextView) view.findViewById(R.id.tv_tips_info);
		
		
		textView.setText("亲，有新版本哦，是否立即下载？");
		leftButton.setText("立即下载");
		rightButton.setText("取消");

		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the left button is debounced; the right button forwards every tap.
				if (CommonUtil.isFastDoubleClick()) {// 防止重复点击
					return;
				}
				onCallBackListener.clickLeftButton();
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCallBackListener.clickRightButton();
			}
		});

		// Neither click listener dismisses the dialog, so the returned instance is how the caller
		// closes it.
		return dlg;
	}

	public static AlertDialog showNetConnectionDialog(Context context,
			final OnCallBackListener onCallBackListener) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_net_connect, null);
		AlertDialog dlg = new AlertDialog.Builder(context).setCancelable(false)
				.create();
		dlg.show();

		dlg.getWindow().setContentView(view);

		WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		params.width = wm.getDefaultDisplay().getWidth() * 5 / 6;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dlg.getWindow().setAttributes(params);

		// 清除FLAG_ALT_FOCUSABLE_IM，使对话框可以使用输入法
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		// The prompt and button labels are left as the layout defines them.
		TextView leftButton = (TextView) view.findViewById(R.id.tv_catt_dialog_left);
		TextView rightButton = (TextView) view.findViewById(R.id.tv_catt_dialog_right);

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtil.isFastDoubleClick()) {// 防止重复点击
					return;
				}
				onCallBackListener.clickLeftButton();
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCallBackListener.clickRightButton();
			}
		});

		return dlg;
	}

}
