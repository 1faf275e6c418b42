/*
 * At process start, the Application subclass stores itself as the shared instance and initialises
 * the bitmap cache, Volley and analytics (SDK debug on, automatic Activity timing off). It then
 * starts Frontia and the WeChat API and sets three static image dimensions from the screen width.
 * Helper methods return the device id, the version name and the screen size. The static image
 * fields keep their initial values until onCreate has run the three sizing methods.
 */
package com.solretec.luckdraw;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.frontia.FrontiaApplication;
import com.solretec.luckdraw.utils.BitmapLruCache;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.volley.MyVolley;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class LuckDrawApplication extends Application {

	// 微信app对象
	public static IWXAPI api;

	private static LuckDrawApplication mInstance = null;
	/**
	 * These initial values match the middle width bucket used by the sizing methods.
	 */
	public static float img_size = 350.0f;
	public static float img_left_width = 180.0f;
	public static float img_left_height = 65.0f;

	@Override
	public void onCreate() {
		super.onCreate();

		mInstance = this;

        BitmapLruCache.init(getApplicationContext());
        MyVolley.init(getApplicationContext());
		
		// true turns on SDK debug output, and false turns off automatic Activity duration
		// tracking, so Activities must report through AppTrack.onPageSwitch.
		AppTrack.initAppTrack(this, true, false);

		FrontiaApplication.initFrontiaApplication(this);
		api = WXAPIFactory.createWXAPI(getApplicationContext(),
				"YOUR_WX_APP_ID", true);
		// Registers with the same id string that createWXAPI received.
		api.registerApp("YOUR_WX_APP_ID");

		getImgSize();
		getLeftImgWidth();
		getLeftImgHeight();
	}

	/**
	 * Returns the instance stored by onCreate. If onCreate has not run yet, it constructs and
	 * keeps a new object instead.
	 */
	public static LuckDrawApplication getInstance() {
		if (mInstance == null) {
			mInstance = new LuckDrawApplication();
		}
		return mInstance;
	}

	public String getDeviceId_2() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId_temp = tm.getDeviceId();
		// isEmpty is true for both null and "", so either case falls back to
		// CommonUtil.getDeviceId.
		if (TextUtils.isEmpty(deviceId_temp)) {
			deviceId_temp = CommonUtil.getDeviceId();
		}
		return deviceId_temp;
	}

	public String getVersion(Context con) {
		String verName = "";
		try {

			// 获取packagemanager的实例
			PackageManager packageManager = con.getPackageManager();
			// getPackageName()是应用的包名，0为默认标志
			PackageInfo packInfo = packageManager.getPackageInfo(
					con.getPackageName(), 0);
			verName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// If the package cannot be found, "1.0" is returned instead of an empty string.
			verName = "1.0";
		}
		return verName;
	}

	public  int    getScreenWidth(Context context)    
    {    
        DisplayMetrics  dm  =  context.getResources().getDisplayMetrics();  
        return  dm.widthPixels;  
    }  
	public  int    getScreenHeight(Context context)    
    {    
        DisplayMetrics  dm  =  context.getResources().getDisplayMetrics();  
        return  dm.heightPixels;  
    }
	
	public void  getImgSize() {  
		int  screenWidthPx = getScreenWidth(getApplicationContext());  
		// Widths of 240–619 give 240, 620–979 give 350 and 980 or more give 526. Below 240 the
		// else branch also gives 350. For example, a 720 px screen gives 350.
		if (screenWidthPx >= 240 && screenWidthPx < 620) {  
			img_size = 240;
		} else if (screenWidthPx >= 620 && screenWidthPx < 980){  
			img_size = 350; 
		} else if (screenWidthPx >= 980){
			img_size = 526; 
		} else {  
			img_size = 350; 
		}
	}
	
	public void  getLeftImgWidth() {  
		int  screenWidthPx = getScreenWidth(getApplicationContext());  
		// Uses the same width buckets as getImgSize. A 720 px screen gives 180, and widths below
		// 240 also give 180.
		if (screenWidthPx >= 240 && screenWidthPx < 620) {  
			img_left_width = 120;
		} else if (screenWidthPx >= 620 && screenWidthPx < 980){  
			img_left_width = 180;
		} else if (screenWidthPx >= 980){
			img_left_width = 270;
		} else {  
			img_left_width = 180;
		}
	}
	
	public void  getLeftImgHeight() {  
		int  screenWidthPx = getScreenWidth(getApplicationContext());  
		// Uses the same buckets again: 87, 130 and 195. So a 1080 px screen gets left images of
		// 270 by 195.
		if (screenWidthPx >= 240 && screenWidthPx < 620) {  
			img_left_height = 87;
		} else if (screenWidthPx >= 620 && screenWidthPx < 980){  
			img_left_height = 130; 
		} else if (screenWidthPx >= 980){
			img_left_height = 195; 
		} else {  
			img_left_height = 130;
		}
	}
}
