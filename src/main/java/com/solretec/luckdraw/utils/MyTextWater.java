/*
 * Text watcher that recolours a send label after each edit: red when the input has non-blank text,
 * the explain colour otherwise.
 */
package com.solretec.luckdraw.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.solretec.luckdraw.R;

/**
 * 评论输入框监听：有内容时发送按钮变为可发送的颜色
 */
public class MyTextWater implements TextWatcher {
	private Context context;
	private TextView tv_send;

	public MyTextWater(Context context, TextView tv_send) {
		this.context = context;
		this.tv_send = tv_send;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Trimming first means input made only of spaces still counts as empty, so "  " keeps the
		// explain colour.
		if (s.toString().trim().length() > 0) {
			tv_send.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			tv_send.setTextColor(context.getResources().getColor(R.color.explain_color));
		}
	}
}
