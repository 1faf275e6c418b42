/*
 * Shows the launch screen, fetches app configuration and keywords, then moves on to
 * IntroductionActivity. The config reply stores server addresses and messages and chooses the
 * launch ad: a cached image shown with a skip countdown, or an SDK splash ad in the container when
 * no image address is given. The screen closes from the countdown, the skip button, the SDK
 * listener, or a 2-second fallback. That fallback is posted when offline, when a request fails, or
 * while the ad image is not yet cached. One handler carries these timed closes, and onDestroy
 * clears it.
 */
package com.solretec.luckdraw.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.LuckDrawApplication;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.AppCache;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.FileUtils;
import com.solretec.luckdraw.utils.ImgLoadDownListener;
import com.solretec.luckdraw.utils.NetTracking;
import com.solretec.luckdraw.utils.SP;
import com.solretec.luckdraw.utils.TypeImgLoadDown;
import com.solretec.luckdraw.volley.MyVolley;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

import java.io.File;

public class SplashActivity extends BaseActivity {

	private static final int GETCONFIGINFOBYKEY = 10001;
	private static final int GETKEYWORDLIST = 10002;// 关键字列表
	private ImageView img_advertising;
	private Handler handler;
	private TextView tv_countdown;
	private String openAd = "";// 开机广告地址
	private String adTargetURL = "";// 广告直接跳转的地址
	private int openAdTime = 0;// 广告显示时间
	// 广告显示的容器
	private ViewGroup container;
	private SplashAD splashAD;
	/**
	 * Static, so it survives the trip to WebActivity; onResume resets it and restarts the
	 * countdown only when the network is up.
	 */
	private static boolean ISCLICKAD = false;// 是否点击广告跳转

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		container = (ViewGroup) this.findViewById(R.id.splash_container);
		init();
		NetWorkUtils.getResultDoPost(SplashActivity.this,
				"GetConfigInfoByKey", MyConst.argGetConfigInfoByKey,
				new Object[] { "05" }, onPostListener, GETCONFIGINFOBYKEY);
		// 获取关键字服务器地址
		getKeyWordList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no network the config request cannot supply an ad, so the screen closes after 2
		// seconds.
		if (!CommonUtil.isNetConnected(LuckDrawApplication.getInstance())) {// 无网络情况
			if (handler != null) {
				handler.postDelayed(runnableNoAD, 2000);
			}
		} else {
			if (ISCLICKAD) {
				ISCLICKAD = false;
				// 恢复倒计时
				if (handler != null) {
					// Restarts the countdown that an ad click paused, continuing from the
					// remaining openAdTime.
					handler.postDelayed(runnable, 1000);
				}
			}
		}
	}

	/**
	 * Ticks once a second. Starting from 3, it shows 2, 1 and closes at 0, about three seconds
	 * after the first tick; a time of 0 or less closes on the first tick.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			openAdTime = openAdTime - 1;
			if (openAdTime > 0) {
				tv_countdown.setText("跳过\n" + openAdTime);
				handler.postDelayed(runnable, 1000);
			}
			if (openAdTime <= 0) {
				closeSplashActivity();
			}
		}
	};
	Runnable runnableNoAD = new Runnable() {

		@Override
		public void run() {
			closeSplashActivity();
		}
	};

	/**
	 * 获取关键字服务器地址
	 */
	private void getKeyWordList() {
		// No argument names are sent; the raw reply is cached as the keyword server data.
		NetWorkUtils.getResultDoPost(SplashActivity.this, "GetKeyWordList",
				null, new Object[] {}, onPostListener, GETKEYWORDLIST);
	}

	OnPostListener onPostListener = new OnPostListener() {
		@Override
		public void onSuccess(String result, int requestTpye) {
			super.onSuccess(result, requestTpye);
			switch (requestTpye) {
			case GETCONFIGINFOBYKEY:
				JSONObject json = JSONObject.parseObject(result);
				String trackingServer = json.getString("TrackingServer");
				String forwardMessage = json.getString("ForwardMessage");
				String imageServer = json.getString("ImageServer");
				String imageUpdatetime = json.getString("ImageUpdatetime");
				String androidRecommand = json.getString("AndroidRecommand");
				SP.putStringSP(SplashActivity.this, "androidRecommand",
						androidRecommand);
				SP.putStringSP(SplashActivity.this, "imageServer", imageServer);
				new TypeImgLoadDown(SplashActivity.this, imageUpdatetime);// 服务器不同时间显示不同图片
				openAd = json.getString("OpenAd");
				adTargetURL = json.getString("AdTargetURL");
				// When OpenAdTime is missing or not a number, the countdown falls back to 3
				// seconds.
				try {
					openAdTime = json.getInteger("OpenAdTime");
				} catch (Exception e) {
					openAdTime = 3;
					e.printStackTrace();
				}
				tv_countdown.setText("跳过\n" + openAdTime);
				SP.putStringSP(SplashActivity.this, "TrackingServer",
						trackingServer);
				// 保存转发语
				AppCache.setForwardMessage(SplashActivity.this, forwardMessage);
				// 发设备启动信息
				NetTracking netTracking = new NetTracking(
						SplashActivity.this);
				netTracking.saveDeviceRunInfo();
				// An empty OpenAd selects the SDK splash ad, which closes the screen through
				// onNoAD or onADDismissed; otherwise the image path is used.
				if (TextUtils.isEmpty(openAd)) {
					splashAD = new SplashAD(SplashActivity.this, container,
							"YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", splashADListener);
				} else {
					getADImg(SplashActivity.this, openAd, img_advertising);
				}
				// 发设备结束运行信息
				netTracking.exitTrackingSubmit();
				break;
			case GETKEYWORDLIST:
				AppCache.setKeywordsServerCache(SplashActivity.this, result);
				break;
			default:
				break;
			}
		}

		@Override
		public void onFailure(String result, int requestTpye) {
			super.onFailure(result, requestTpye);
			// A failure of either request schedules the close after 2 seconds.
			if (handler != null) {
				handler.postDelayed(runnableNoAD, 2000);
			}
		}

	};
	SplashADListener splashADListener = new SplashADListener() {

		@Override
		public void onNoAD(int errorCode) {
			closeSplashActivity();
		}

		@Override
		public void onADPresent() {
		}

		@Override
		public void onADDismissed() {
			closeSplashActivity();
		}
	};

	private void init() {
		handler = new Handler();
		tv_countdown = (TextView) this.findViewById(R.id.tv_countdown);
		img_advertising = (ImageView) this.findViewById(R.id.img_advertising);
		img_advertising.setOnClickListener(this);
		tv_countdown.setOnClickListener(this);
	}

	private void closeSplashActivity() {
		Intent mainIntent = new Intent(SplashActivity.this,
				IntroductionActivity.class);
		startActivity(mainIntent);
		finish();
	}

	private void getADImg(Context context, String imgURL, ImageView img) {
		// The cache file name is the part of the URL after its last '/', placed in a folder under
		// the storage path.
		String fileStr = FileUtils.getSDPath(SplashActivity.this) + "zhaochou/";
		String fileName = imgURL.substring(imgURL.lastIndexOf('/') + 1);
		String filePath = fileStr + fileName;
		File file = new File(filePath);
		// If the image is not cached yet, the screen closes after 2 seconds while the image loader
		// fetches the URL with ImgLoadDownListener. A cached image is shown, and its countdown
		// starts a second later.
		if (!file.exists()) {
			handler.postDelayed(runnableNoAD, 2000);
			MyVolley.getImageLoader().get(imgURL,
					new ImgLoadDownListener(context, imgURL));
		} else {
			tv_countdown.setVisibility(View.VISIBLE);
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			img_advertising.setImageBitmap(bitmap);
			handler.postDelayed(runnable, 1000);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_advertising:// 点击广告跳转
			if (!TextUtils.isEmpty(adTargetURL)) {
				ISCLICKAD = true;// 点击广告跳转，开机广告停止倒计时，回来继续倒计时
				handler.removeCallbacks(runnable);
				Intent intent = new Intent();
				intent.setClass(SplashActivity.this, WebActivity.class);
				intent.putExtra("adTargetURL", adTargetURL);
				startActivity(intent);
			}
			break;
		case R.id.tv_countdown:// 点击跳过
			closeSplashActivity();
			break;

		default:
			break;
		}

	}

	@Override
	public String setPageName() {
		return "闪屏页面";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);// 移除所有回调
		}
	}
}
