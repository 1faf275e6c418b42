/*
 * Shows a two-button confirmation dialog with a message from the caller and reports the choice
 * through SignOutDialogListener. Its views are looked up in onCreate, which runs when the dialog
 * is first shown, so the message must be given to the constructor.
 */
package com.solretec.luckdraw.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solretec.luckdraw.R;

public class SignOutDialog extends Dialog implements View.OnClickListener {
	private TextView btnOk;
	private TextView btnCancel;
	private TextView tv_message;
	private SignOutDialogListener signOutDialogListener;
	private String message;

	/**
	 * theme is passed to Dialog as its style resource. The listener must be non-null, because
	 * onClick calls it directly.
	 */
	public SignOutDialog(Context context, int theme, String message,
			SignOutDialogListener signOutDialogListener) {
		super(context, theme);
		this.signOutDialogListener = signOutDialogListener;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sign_out);
		init();
	}

	private void init() {
		btnOk = (TextView) this.findViewById(R.id.btn_ok);
		btnCancel = (TextView) this.findViewById(R.id.btn_cancel);
		tv_message = (TextView) this.findViewById(R.id.tv_message);
		tv_message.setText(message);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The dialog is dismissed before the callback, so ok() or cancel() runs with the dialog
		// already closing.
		case R.id.btn_ok: { // 确定
			this.dismiss();
			signOutDialogListener.ok();
			break;
		}

		case R.id.btn_cancel: {// 取消
			this.dismiss();
			signOutDialogListener.cancel();
			break;
		}

		// Clicks from any other view are ignored and the dialog stays open.
		default:
			break;
		}
	}

	public interface SignOutDialogListener {
		public void ok();

		public void cancel();
	}

}
