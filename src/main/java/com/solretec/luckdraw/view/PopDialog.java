/*
 * Keeps one shared loading dialog in static state: showDialog builds it from activity_shake when
 * needed, shows it and starts a one-second Timer whose ticks reach mHandler. The handler counts
 * ticks and dismisses once the counter passes 3. Ticks start immediately, so counts go 0, 1, 2, 3,
 * 4 and the fifth tick, about four seconds after showing, dismisses.
 */
package com.solretec.luckdraw.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solretec.luckdraw.R;

import java.util.Timer;
import java.util.TimerTask;

public class PopDialog {
    private static Dialog progress = null;
    private static int seconds = 0;
    private static Timer timer;

    /**
     * Created when the class initializes, so it posts to the looper of the thread that first uses
     * PopDialog; timer ticks are handled there, not on the timer thread.
     */
    private static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(seconds > 3){
                seconds = 0;
                dismissDialog();
            }else {
                seconds++;
            }
        }
    };

    /**
     * Resets the counter so the next show starts counting from zero.
     */
    public static void cancelTimer(){
        if(timer != null) {
            seconds = 0;
            timer.cancel();
            timer = null;
        }
    }
    private static void beginTimer(){
        cancelTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                mHandler.sendMessage(message);
            }
        }, 0, 1000);
    }

    /**
     * 得到自定义的progressDialog
     * @param context
     * @return
     */
    public static Dialog createDialog(Context context) {
        // 设置Dialog显示视图
        View view = View.inflate(context, R.layout.activity_shake, null);
        RelativeLayout layout = (RelativeLayout) view
                .findViewById(R.id.dialog_view);
        // 创建自定义样式dialog
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        // Back key and outside touches cannot close it; only the timer or dismissDialog does.
        loadingDialog.setCancelable(false);// 不可以用"返回键"取消
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        return loadingDialog;
    }


    public static void showDialog(Context context) {
        // dismissDialog nulls progress, so a showing dialog is replaced by a new one; the else
        // branch only reuses a dialog that exists but is hidden.
        if (isShow()) {
            dismissDialog();
        }
        if(progress == null) {
            progress = createDialog(context);
            progress.show();
            beginTimer();
        }else{
            progress.show();
            beginTimer();
        }
    }

    public static boolean isShow() {
        if (progress != null) {
            return progress.isShowing();
        }
        return false;
    }

    public static void dismissDialog() {
        if (progress != null) {
            progress.dismiss();
            cancelTimer();
            progress = null;
        }
    }
    /**
     * Stops the timer and drops the reference without calling dismiss.
     */
    public static void onDestroy(){
        cancelTimer();
        progress = null;
    }
}
