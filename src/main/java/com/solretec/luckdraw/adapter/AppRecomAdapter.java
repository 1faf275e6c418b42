/*
 * Lists recommended apps and downloads a chosen APK with xUtils HttpUtils, showing progress in a
 * notification and installing the file when it arrives. A click adds the app ID to waitDownLoad
 * and calls doDwonLoad, which checks the network, refuses a second download of the same ID and
 * starts the transfer. The download callbacks then move the ID to downLoadind, update the
 * notification through handler, and clear the state on success or failure. getView reads the two
 * ID lists to pick the button background, so every state change is followed by
 * notifyDataSetChanged. App IDs must parse as integers because they also serve as notification
 * IDs.
 */
package com.solretec.luckdraw.adapter;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.domain.AppRecomInfo;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.DialogUtil;
import com.solretec.luckdraw.utils.DownLoadTools;
import com.solretec.luckdraw.utils.LoadImage;
import com.solretec.luckdraw.utils.OnCallBackListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用推荐
 */
public class AppRecomAdapter extends BaseAdapter {
    private List<AppRecomInfo> list = new ArrayList<>();
    private Context context;
    /**
     * IDs of apps whose button was pressed but which have not yet reported progress; these rows
     * are drawn with download_wait_btn.
     */
    private List<String> waitDownLoad = new ArrayList<>();//等待队列中
    /**
     * IDs that have reported progress; these rows are drawn with downloading_btn unless the ID is
     * also still waiting.
     */
    private List<String> downLoadind = new ArrayList<>();//正在下载ID
    /**
     * Numeric app IDs of transfers that have started; used both to refuse a repeat download and as
     * the notification ID.
     */
    private List<Integer> downLoadId = new ArrayList<>();//通知ID

    private ViewHolder holder;

    private HttpUtils http = new HttpUtils();

    private AlertDialog alertDialog;

    /**
     * Latest percentage from onLoading, shared by every download; the handler reads it whenever it
     * redraws a notification.
     */
    private long progress;
    /**
     * One Notification, RemoteViews and manager are shared by all downloads; each notify call
     * posts the notification under the app's own ID.
     */
    private Notification notification;
    private RemoteViews contentView;
    private NotificationManager manager;

    /**
     * Runs on the thread that created the adapter and applies the ID and title carried in the
     * message, plus the shared progress. contentView must already exist, and sendNotification in
     * onStart creates it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            int id = msg.getData().getInt("id");

            String title = msg.getData().getString("title");

            // The progress bar's maximum is 100, so progress is read as a percentage.
            contentView.setProgressBar(R.id.pb, 100, (int) progress, false);
            contentView.setTextViewText(R.id.tv_catt_name, title);

            contentView.setTextViewText(R.id.tv_catt_jindu, progress + "%");
            notification.contentView = contentView;
            manager.notify(id, notification);

            super.handleMessage(msg);
        }
    };

    public AppRecomAdapter(Context context, List<AppRecomInfo> list) {
        this.list = list;
        this.context = context;

        manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification(R.drawable.iv_download,
                "开始下载...", System.currentTimeMillis());
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the AppRecomInfo.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final AppRecomInfo appRecomInfo = list.get(position);

        // A fresh row is inflated on every call and convertView is ignored, so each bind rebuilds
        // the holder and the click listener.
        View view = View.inflate(context, R.layout.item_app_recom, null);
        holder = new ViewHolder();
        holder.tv_appName = (TextView) view.findViewById(R.id.tv_appName);
        holder.tv_number = (TextView) view.findViewById(R.id.tv_number);
        holder.iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
        holder.tv_size = (TextView) view.findViewById(R.id.tv_size);
        holder.tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        holder.btn_down = (Button) view.findViewById(R.id.btn_down);

        view.setTag(holder);

        // 应用名称
        holder.tv_appName.setText(appRecomInfo.getRecommendAppName());

        // 下载量
        holder.tv_number.setText(appRecomInfo.getDownloadNumber()
                + "人下载");

        // 大小
        holder.tv_size.setText(appRecomInfo.getRecommendAppSize());

        // 描述
        holder.tv_desc.setText(appRecomInfo.getRecommendAppDescribe());

        LoadImage.loadListImg(context, appRecomInfo.getImageUrl(), holder.iv_logo);

        // The listener captures this row's AppRecomInfo, so a click always refers to the app shown
        // in that row.
        holder.btn_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Adding to the wait list and refreshing first shows the waiting button before the
                // network check or the download begins.
                waitDownLoad.add(appRecomInfo.getRecommendAppID());
                notifyDataSetChanged();

                // 开始下载
                doDwonLoad(appRecomInfo);
            }
        });

        // Waiting takes priority over downloading; an ID in neither list gets the normal selector.
        if (waitDownLoad.contains(appRecomInfo.getRecommendAppID())) {//在等待队列中
            holder.btn_down.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.download_wait_btn));
        } else {
            if (downLoadind.contains(appRecomInfo.getRecommendAppID())) {
                holder.btn_down.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.downloading_btn));
            } else {
                holder.btn_down.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_down_selector));
            }
        }

        return view;
    }

    private void doDwonLoad(final AppRecomInfo appRecomInfo) {

        if (checkNetConnect(appRecomInfo)) {
            // Once onStart has added the ID, another press only shows a toast; between the click
            // and onStart the ID is not yet in downLoadId.
            if (downLoadId.contains(Integer.parseInt(appRecomInfo.getRecommendAppID()))) {
                CommonUtil.showToast("亲" + appRecomInfo.getRecommendAppName()
                        + "应用正在下载,请不要重复下载！", Toast.LENGTH_LONG);

            } else {
                // The file name comes from the app name; for example a name of Foo gives
                // CACHE_PATH + Foo.apk.
                String savePath = MyConst.CACHE_PATH
                        + appRecomInfo.getRecommendAppName() + ".apk";
                // Names whose canonical path falls outside the cache directory, such as one
                // containing ../, are rejected, and the waiting state is undone before returning.
                if (!isInCacheDir(new File(savePath))) {
                    waitDownLoad.remove(appRecomInfo.getRecommendAppID());
                    notifyDataSetChanged();
                    return;
                }
                http.download(appRecomInfo.getDownloadURL(), // 下载地址
                        savePath,
                        false, true, new RequestCallBack<File>() {

                            @Override
                            public void onFailure(HttpException exception,
                                                  String msg) {
                                // The cast to Object makes remove match the Integer value instead
                                // of treating it as a list index.
                                downLoadId.remove((Object) (Integer.parseInt(appRecomInfo.getRecommendAppID())));
                                // Clearing all three lists and the notification returns the button
                                // to normal, so a later press can start the download again.
                                manager.cancel(Integer.parseInt(appRecomInfo.getRecommendAppID()));
                                waitDownLoad.remove(appRecomInfo.getRecommendAppID());
                                downLoadind.remove(appRecomInfo.getRecommendAppID());
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onSuccess(ResponseInfo<File> response) {

                                // Only downLoadind is cleared here; an ID still in waitDownLoad,
                                // which happens when no progress was ever reported, stays there.
                                if (downLoadind.contains(appRecomInfo.getRecommendAppID())) {
                                    downLoadind.remove(appRecomInfo.getRecommendAppID());
                                }

                                notifyDataSetChanged();
                                downLoadId.remove((Object) (Integer.parseInt(appRecomInfo.getRecommendAppID())));
                                manager.cancel(Integer
                                        .parseInt(appRecomInfo.getRecommendAppID()));
                                // Hands the downloaded file at the response's result path to
                                // DownLoadTools.installApk.
                                DownLoadTools.installApk(new File(response.result.getPath()), context);
                            }

                            @Override
                            public void onLoading(long total, long current,
                                                  boolean isUploading) {
                                // The first progress callback moves the ID from waiting to
                                // downloading; later callbacks skip this step.
                                if (waitDownLoad.contains(appRecomInfo.getRecommendAppID())) {
                                    waitDownLoad.remove(appRecomInfo.getRecommendAppID());
                                    downLoadind.add(appRecomInfo.getRecommendAppID());
                                    notifyDataSetChanged();
                                }


                                // Computes a percentage from byte counts; for example 512 of 2048
                                // gives 25, whereas long division would give 0. A total of 0
                                // yields NaN, which the int cast turns into 0.
                                progress = (int) ((current / (float) total) * 100);
                                // The message carries the ID and title so the handler redraws the
                                // right notification; progress itself travels through the shared
                                // field.
                                Message msg = handler.obtainMessage();
                                msg.getData().putInt("id", Integer.parseInt(appRecomInfo
                                        .getRecommendAppID()));

                                msg.getData().putString("title", appRecomInfo.getRecommendAppName());
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onStart() {
                                // Registers the ID before the first notification, so repeated
                                // presses are refused from this point on.
                                downLoadId.add(Integer.parseInt(appRecomInfo.getRecommendAppID()));
                                sendNotification(Integer.parseInt(appRecomInfo
                                        .getRecommendAppID()), appRecomInfo.getRecommendAppName());
                            }


                        });

            }
        }
    }

    /**
     * Both paths are resolved to canonical form, which removes .. segments. The base gets a
     * trailing separator so that a sibling directory such as cache2 does not match cache, and any
     * IOException counts as outside.
     */
    private boolean isInCacheDir(File file) {
        try {
            String base = new File(MyConst.CACHE_PATH).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds a new RemoteViews from notify_view, stores it as the shared contentView and posts the
     * notification; the handler later updates this same instance.
     */
    public void sendNotification(int id, String title) {

        contentView = new RemoteViews(context.getPackageName(),
                R.layout.notify_view);

        contentView.setTextViewText(R.id.tv_catt_name, title);

        notification.contentView = contentView;
        manager.notify(id, notification);
    }

    /**
     * 检查网络连接
     */
    private boolean checkNetConnect(final AppRecomInfo appRecomInfo) {

        // Returns true when connected. When offline it shows a dialog and returns false, and the
        // dialog's buttons decide what happens next.
        boolean isConnet = true;

        if (!CommonUtil.isNetConnected(context)) {

            alertDialog = DialogUtil.showDownloadDialog(context, new OnCallBackListener() {
                @Override
                public void clickLeftButton() {
                    alertDialog.dismiss();
                    // A retry re-runs the whole check, so the dialog appears again while the
                    // device is still offline.
                    doDwonLoad(appRecomInfo);
                }

                @Override
                public void clickRightButton() {
                    alertDialog.dismiss();
                    // Cancel removes the waiting state that the click added.
                    waitDownLoad.remove(appRecomInfo.getRecommendAppID());
                    notifyDataSetChanged();
                }
            });
            isConnet = false;
        }

        return isConnet;
    }

    public class ViewHolder {

        public TextView tv_appName;// 应用名称
        public TextView tv_number;// 下载量
        public ImageView iv_logo;// 图片
        public TextView tv_size;// 大小
        public TextView tv_desc;// 描述

        public Button btn_down;// 下载按钮
    }
}
