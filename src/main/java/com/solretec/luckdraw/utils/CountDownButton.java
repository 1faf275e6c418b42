/*
 * Drives a TextView as a resend countdown. Each tick makes it unclickable and grey with whole
 * seconds left; on finish it becomes clickable with init's color and "重新发送". init must run before
 * start, since both callbacks do nothing while context or button is null.
 */
package com.solretec.luckdraw.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

public class CountDownButton extends CountDownTimer {

    private Context context;
    private TextView button;
    private int color;

    public CountDownButton(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void init(Context context, TextView button, int color) {
        this.context = context;
        this.button = button;
        this.color = color;
    }

    @Override
    public void onFinish() {
        if (context != null && button != null) {
            button.setClickable(true);
            button.setTextColor(color);
            button.setText("重新发送");
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (context != null && button != null) {
            button.setClickable(false);
            button.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
            // Integer division truncates, so 59,999 ms shows "59秒".
            button.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
