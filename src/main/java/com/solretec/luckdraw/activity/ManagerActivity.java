/*
 * Runs the account screen: on each resume it reads the stored user id from SP and either shows the
 * logged-out header or shows a progress dialog and sends POSTs for points, history counts and,
 * when no nickname is cached, user info. Every POST goes through NetWorkUtils with the shared
 * onPostListener and an int request type, and onSuccess parses the JSON reply and switches on that
 * type to update views or open screens. Taps that need an account go through nextPage or
 * nextSignUp, which send a logged-out user to LoginActivity and set WXEntryActivity.managerLogin.
 * A receiver registered in onCreate and unregistered in onDestroy refreshes the header on
 * ACTION_UPDATEUI.
 */
package com.solretec.luckdraw.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.LuckDrawApplication;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.BitmapLruCache;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.DialogUtil;
import com.solretec.luckdraw.utils.DownLoadTools;
import com.solretec.luckdraw.utils.LogUtil;
import com.solretec.luckdraw.utils.NetTracking;
import com.solretec.luckdraw.utils.OnCallBackListener;
import com.solretec.luckdraw.utils.RoundImgLoadListener;
import com.solretec.luckdraw.utils.SP;
import com.solretec.luckdraw.volley.MyVolley;
import com.solretec.luckdraw.wxapi.WXEntryActivity;

public class ManagerActivity extends BaseActivity {

	/**
	 * Header images: myUser, noUser and thirdUser each choose which of these, iv_my_head and
	 * head_lay are visible.
	 */
	private ImageView iv_head, iv_head_temp, img_winning_prize;
	private ImageView Img_prize, Img_foot;
	private ImageView iv_my_head, img_source;
	private TextView tv_prize, tv_foot, tv_points, loginTV, tv_update,
			tv_winning_prize;
	private RelativeLayout head_lay, setting_layout, sign_layout,
			receive_prize_address_linear, user_feedback_linear,
			about_us_linear, news_layout, app_linear, layout_help;
	private LinearLayout prize_linear, foot_linear,
			winning_linear;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; starting at 0 means
	 * the first press always shows the toast.
	 */
	private long exitTime = 0;

	/**
	 * Request-type codes sent with each POST and handed back to onPostListener to pick its branch,
	 * so all of them must stay distinct.
	 */
	private static final int GET_VIEW_HISTORY_NUMBER = 1003;
	private static final int GET_SOCRES_SIGNDAYS = 105;// 获取用户积分
	private static final int TYPE_USER_INFO = 110;// 获取用户信息
	private static final int TYPE_VERSION_UPDATE = 100;// 版本
	private static final int TYPE_APK_URL = 101;// 获取版本地址
	private static final int DO_SIGN_UP_POINTS = 104;// 签到

	/** 登录 */
	private static final int RES_CODE_LOGIN = 1000;
	/** 退出 */
	private static final int RES_CODE_OUT = 1002;

	/**
	 * Filled from the TYPE_APK_URL reply just before the download starts.
	 */
	private String apkUrl;
	/**
	 * Kept in a field so the dialog's own button callbacks can dismiss it.
	 */
	private AlertDialog alertDialog;
	private UpdateUserInfoReceiver broadcastReceiver;

	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager);
		initView();
		registerUIReceiver();
		// Cleared on create (and again on destroy) so that only a login started from nextPage or
		// nextSignUp leaves it set.
		WXEntryActivity.managerLogin=false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume so a login or logout done in another screen shows up when the
		// user returns here.
		String userId = SP.getStringSP(context, "userID", "");
		if (TextUtils.isEmpty(userId)) {
			noUser();	
		} else {
			// Shown only for a logged-in user; any success or failure in onPostListener dismisses
			// it, so it closes as soon as the first of the parallel requests answers.
			progressUtil.showProgress(context,
					getString(R.string.txt_loading));
			defaultUIState();		
			getPoints();
			getViewHistoryNumber();
			sourceImg();
		}
	}
	
	/**
	 * Source "0" (also the default) marks an account of this app, while "01" and "02" mark
	 * third-party logins with their badge; any other value leaves the header visibility unchanged.
	 */
	private void sourceImg() {
		String sourceID = SP.getStringSP(context,
				"sourceID", "0");
		
		if("0".equals(sourceID)){		
			myUser();
			
		}else if("01".equals(sourceID)){
			thirdUser();	
			img_source.setBackgroundResource(R.drawable.user_source_sina);
			
		}else if("02".equals(sourceID)){
			thirdUser();	
			img_source.setVisibility(View.VISIBLE);
			img_source.setBackgroundResource(R.drawable.user_source_weixin);
		}
		
	}
	
	/**
	 * Own-account header: only the iv_my_head image is shown.
	 */
	private void myUser(){
		head_lay.setVisibility(View.GONE);	
		img_source.setVisibility(View.GONE);	
		iv_head.setVisibility(View.GONE);
		iv_head_temp.setVisibility(View.GONE);
		iv_my_head.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Logged-out header: shows the placeholder head image and the login prompt.
	 */
	private void noUser(){
		loginTV.setText("");
		SpannableString spannableString = new SpannableString("您还没有登录");
		UnderlineSpan span = new UnderlineSpan();
		// The string has six characters, so the span from 4 to 6 underlines its last two, the word
		// that reads as a login link.
		spannableString.setSpan(span, 4, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		loginTV.append(spannableString);
		head_lay.setVisibility(View.GONE);
		img_source.setVisibility(View.GONE);	
		iv_head.setVisibility(View.GONE);
		iv_head_temp.setVisibility(View.VISIBLE);
		iv_my_head.setVisibility(View.GONE);
	}
	private void thirdUser(){
		head_lay.setVisibility(View.VISIBLE);
		img_source.setVisibility(View.VISIBLE);
		iv_head.setVisibility(View.VISIBLE);
		iv_head_temp.setVisibility(View.GONE);
		iv_my_head.setVisibility(View.GONE);
	}

	/** 初始化视图 */
	private void initView() {
		head_lay = (RelativeLayout) findViewById(R.id.head_lay);
		loginTV = (TextView) findViewById(R.id.tv_login);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		img_source = (ImageView) findViewById(R.id.img_source);
		iv_head_temp = (ImageView) findViewById(R.id.iv_head_temp);
		img_winning_prize = (ImageView) findViewById(R.id.img_winning_prize);
		tv_prize = (TextView) findViewById(R.id.tv_prize);
		tv_foot = (TextView) findViewById(R.id.tv_foot);
		tv_points = (TextView) findViewById(R.id.tv_points);
		Img_prize = (ImageView) findViewById(R.id.Img_prize);
		Img_foot = (ImageView) findViewById(R.id.Img_foot);
		tv_winning_prize = (TextView) findViewById(R.id.tv_winning_prize);

		about_us_linear = (RelativeLayout) findViewById(R.id.about_us_linear);
		user_feedback_linear = (RelativeLayout) findViewById(R.id.user_feedback_linear);
		receive_prize_address_linear = (RelativeLayout) findViewById(R.id.receive_prize_address_linear);
		setting_layout = (RelativeLayout) findViewById(R.id.setting_layout);
		news_layout = (RelativeLayout) findViewById(R.id.news_layout);
		sign_layout = (RelativeLayout) findViewById(R.id.sign_layout);
		app_linear = (RelativeLayout) findViewById(R.id.app_linear);
		tv_update = (TextView) findViewById(R.id.tv_update);
		layout_help = (RelativeLayout) findViewById(R.id.layout_help);
		prize_linear = (LinearLayout) findViewById(R.id.prize_linear);
		foot_linear = (LinearLayout) findViewById(R.id.foot_linear);
		winning_linear = (LinearLayout) findViewById(R.id.winning_linear);
		iv_my_head = (ImageView) findViewById(R.id.iv_my_head);

		// The default "1" keeps the app-recommendation row visible unless a stored value of
		// exactly "0" hides it.
		String isShowAPPRecommend = SP.getStringSP(this, "androidRecommand", "1");
		if ("0".equals(isShowAPPRecommend)) {
			app_linear.setVisibility(View.GONE);
		}

		// The activity is the click listener for all these views, and onClick dispatches on the
		// view id.
		iv_my_head.setOnClickListener(this);
		loginTV.setOnClickListener(this);
		iv_head.setOnClickListener(this);
		about_us_linear.setOnClickListener(this);
		user_feedback_linear.setOnClickListener(this);
		receive_prize_address_linear.setOnClickListener(this);
		setting_layout.setOnClickListener(this);
		sign_layout.setOnClickListener(this);
		news_layout.setOnClickListener(this);
		tv_update.setOnClickListener(this);
		layout_help.setOnClickListener(this);

		prize_linear.setOnClickListener(this);
		foot_linear.setOnClickListener(this);
		winning_linear.setOnClickListener(this);
		iv_head_temp.setOnClickListener(this);
		app_linear.setOnClickListener(this);

	}

	/** 默认登录状态 */
	private void defaultUIState() {
		String userId = SP.getStringSP(this, "userID", "");
		if (TextUtils.isEmpty(userId)) {
			loginTV.setText("");
			SpannableString spannableString = new SpannableString("您还没有登录");
			UnderlineSpan span = new UnderlineSpan();
			spannableString.setSpan(span, 4, 6,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			loginTV.append(spannableString);
			tv_prize.setVisibility(View.GONE);
			tv_foot.setVisibility(View.GONE);
			Img_prize.setVisibility(View.VISIBLE);
			Img_foot.setVisibility(View.VISIBLE);
			tv_winning_prize.setVisibility(View.GONE);
			img_winning_prize.setVisibility(View.VISIBLE);
		} else {
			// Without a cached nickname the name comes from the server: the TYPE_USER_INFO branch
			// stores it in SP, sets the greeting and loads the head image.
			String userName = SP.getStringSP(this, "nickName", "");
			if (TextUtils.isEmpty(userName)) {
				getUserInfo();
			} else {
				loginTV.setText("hi," + userName + ",欢迎回来!");
				loadHeadImg();
			}

		}

	}

	/** 更新视图 */
	private void updateUI() {
		// Unlike defaultUIState this never fetches the nickname, so an empty cached name shows the
		// greeting with a blank name.
		String userId = SP.getStringSP(context, "userID", "");
		if (!TextUtils.isEmpty(userId)) {
			String userName = SP.getStringSP(this, "nickName", "");
			loginTV.setText("hi," + userName + ",欢迎回来!");
			loadHeadImg();
		} else {
			loginTV.setText("");
			SpannableString spannableString = new SpannableString("您还没有登录");
			UnderlineSpan span = new UnderlineSpan();
			spannableString.setSpan(span, 4, 6,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			loginTV.append(spannableString);
			tv_prize.setVisibility(View.GONE);
			tv_foot.setVisibility(View.GONE);
			tv_winning_prize.setVisibility(View.GONE);
			img_winning_prize.setVisibility(View.VISIBLE);
			Img_prize.setVisibility(View.VISIBLE);
			Img_foot.setVisibility(View.VISIBLE);
		}

	}

	/** 获取用户信息 */
	public void getUserInfo() {
		// Does nothing without a user id; the reply is handled by the TYPE_USER_INFO branch.
		String userId = SP.getStringSP(context, "userID", "");
		if (!TextUtils.isEmpty(userId)) {
			String token = SP.getStringSP(context, "token",
					"");
			NetWorkUtils.getResultDoPost(context, "GetUserInfo",
					MyConst.argNameUserInfo,
					new Object[] { userId, token }, onPostListener,
					TYPE_USER_INFO);
		}
	}

	/** 获取浏览历史、点击历史、中奖历史数量 */
	public void getViewHistoryNumber() {
		// The reply fills the three counters in the GET_VIEW_HISTORY_NUMBER branch.
		String userId = SP.getStringSP(context, "userID", "");
		if (!TextUtils.isEmpty(userId)) {
			NetWorkUtils
					.getResultDoPost(context,
							"GetViewHistoryNumber",
							MyConst.argGetViewHistoryNumber,
							new Object[] { userId }, onPostListener,
							GET_VIEW_HISTORY_NUMBER);
		}
	}
	
	private void checkInPoints(){
		// Checks no user id itself; nextSignUp calls it only after confirming one is stored.
		String userId = SP.getStringSP(context, "userID", "");
		String token = SP.getStringSP(context, "token", "");
		NetWorkUtils.getResultDoPost(context, "GetCheckInPoints",
				MyConst.argCheckInState, new Object[] { "02", userId, token },
				onPostListener, DO_SIGN_UP_POINTS);
		
		
	}
	
	/** 获取积分 和签到天数*/
	private void getPoints() {
		String userId = SP.getStringSP(context, "userID", "");
		String token = SP.getStringSP(context, "token", "");
		// Both id and token are needed; otherwise the points line is cleared and no request is
		// sent.
		if(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)){
			LogUtil.info(ManagerActivity.class, "userId:" + userId);				
			NetWorkUtils.getResultDoPost(context,
					"GetPointsByUserID", MyConst.argSetPoints,
					new Object[] { "02", userId, token }, onPostListener,
					GET_SOCRES_SIGNDAYS);
		}else{
			tv_points.setText("");
			LogUtil.info(ManagerActivity.class, "userId:" + userId);
		}
				
	}
	
	
	private void onGetResult(String result) {
		// Parses the raw reply a second time; if "points" is absent, string concatenation puts the
		// text "null" into the HTML.
		JSONObject object = (JSONObject) JSONObject.parse(result);		
		String points = object.getString("points");		
		tv_points.setText(Html.fromHtml("当前积分为<font color='#ea4426'>" + points
				+ "</font>"));		
	}
	
	@Override
	public void onClick(View v) {
		// Used only by the cases that open a screen directly; screens that need an account go
		// through nextPage instead.
		Intent intent = new Intent();
		switch (v.getId()) {
		// 跳转设置
		case R.id.setting_layout:
			intent.setClass(context, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_login:
			nextPage(UserInfoActivity.class);
			break;
		case R.id.iv_head:
			nextPage(UserInfoActivity.class);
			break;
		// 中奖记录
		case R.id.winning_linear:
			nextPage(MyPrizeListActivity.class);
			break;
		// 我的点券
		case R.id.prize_linear:
			nextPage(MyLotteryPageActivity.class);
			break;
		// 我的足迹
		case R.id.foot_linear:
			nextPage(MyFootprintsActivity.class);
			break;
		// 签到
		case R.id.sign_layout:
			nextSignUp();
			break;
		// 中奖地址
		case R.id.receive_prize_address_linear:
			nextPage(ReceivePrizeAddressActivity.class);
			break;
		// 版本更新
		case R.id.tv_update:
			versionUpdate();
			break;
		// 帮助中心
		case R.id.layout_help:
			intent.setClass(context, CenterHelpActivity.class);
			startActivity(intent);
			break;
		// 消息中心
		case R.id.news_layout:
			intent.setClass(context, MessageActivity.class);
			startActivity(intent);
			break;
		// 关于我们
		case R.id.about_us_linear:
			intent.setClass(context, AboutUsActivity.class);
			startActivity(intent);
			break;
		// 用户反馈
		case R.id.user_feedback_linear:
			intent.setClass(context, UserFeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_head_temp:
			nextPage(UserInfoActivity.class);
			break;
		case R.id.iv_my_head:
			nextPage(UserInfoActivity.class);
			break;
		// app推荐
		case R.id.app_linear:
			intent.setClass(context, AppRecomActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/** 检查是否登录执行下一步操作 */
	private <T> void nextPage(Class<T> cla) {
		String userId = SP.getStringSP(context, "userID", "");
		Intent intent = new Intent();
		if (TextUtils.isEmpty(userId)) {	
			// Set before LoginActivity starts so the flag is already on while that login runs.
			WXEntryActivity.managerLogin=true;
			intent.setClass(context, LoginActivity.class);
			startActivityForResult(intent, RES_CODE_LOGIN);
		} else {
			intent.setClass(context, cla);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Signing in needs an account: a logged-out user goes to login, otherwise the check-in request
	 * runs and its reply opens SignUpActivity.
	 */
	private <T> void nextSignUp() {
		String userId = SP.getStringSP(context, "userID", "");	
		if (TextUtils.isEmpty(userId)) {
			Intent intent = new Intent();	
			WXEntryActivity.managerLogin=true;		
			intent.setClass(context, LoginActivity.class);
			startActivityForResult(intent, RES_CODE_LOGIN);
		} else {
			checkInPoints();
		}
	}

	/** 比较版本号：按点分段逐段比较整数，缺的段按0算；a较新时为正 */
	private static int compareVersion(String a, String b) {
		String[] as = a.split("\\."), bs = b.split("\\.");
		// Example: "1.10" against "1.9" gives 10 - 9 = 1 at index 1, so a is newer; "1.2" against
		// "1.2.0" pads the missing third part with 0 and returns 0. Only the sign of the result
		// matters.
		for (int i = 0; i < Math.max(as.length, bs.length); i++) {
			int d = (i < as.length ? Integer.parseInt(as[i]) : 0)
					- (i < bs.length ? Integer.parseInt(bs[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/** 检查版本更新 */
	private void versionUpdate() {
		// The fixed AppID "05" selects the product; no progress dialog is shown for this request.
		NetWorkUtils.getResultDoPost(context,
				"GetProductVersion", new String[] { "AppID" },
				new Object[] { "05" }, onPostListener, TYPE_VERSION_UPDATE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode and ignores requestCode, so any child screen that returns 1000
		// or 1002 triggers these refreshes.
		switch (resultCode) {
		case RES_CODE_LOGIN:		
			getUserInfo();					
			break;
		case RES_CODE_OUT:
			updateUI();
			getPoints();
			break;		
		}
	}

	/** 网络返回结果 */
	OnPostListener onPostListener = new OnPostListener() {
		@Override
		public void onSuccess(String result, int requestTpye) {
			super.onSuccess(result, requestTpye);
			progressUtil.dismissProgress();
			JSONObject json = JSONObject.parseObject(result);
			switch (requestTpye) {
			// 版本更新
			case TYPE_VERSION_UPDATE:
				// Both versions are compared part by part as whole numbers, so a server "2.1"
				// against a current "2.0", or "1.10" against "1.9", offers the download. A
				// missing version or a non-numeric part makes compareVersion throw.
				String serVersion = json.getString("LatestVersion");
				String currVersion = LuckDrawApplication.getInstance()
						.getVersion(context);

				LogUtil.info(ManagerActivity.class, "服务器版本：" + serVersion
						+ ";当前版本：" + currVersion);
				
				if (compareVersion(serVersion, currVersion) > 0) {
					showDownloadDialog();
				} else {
					CommonUtil.showToast("当前版本是最新版本", Toast.LENGTH_SHORT);
				}
				break;
			// 版本下载链接
			case TYPE_APK_URL:
				// The download starts right away with the returned URL; this branch is reached
				// only after the user accepts the download dialog.
				apkUrl = json.getString("URL");
				LogUtil.info(ManagerActivity.class, "apkUrl：" + apkUrl);
				DownLoadTools downLoadTools = new DownLoadTools(context);
				downLoadTools.downLoadApk(apkUrl);
				break;
				
			case DO_SIGN_UP_POINTS:
				// Both values go through Integer.parseInt, so a missing or non-numeric field
				// throws before SignUpActivity opens.
				String todayPoints = json.getString("todayPoints");			
				String tomorrowPoints = json.getString("tomorrowPoints");
				Intent intent = new Intent();	
				intent.putExtra("todayScore", Integer.parseInt(todayPoints));
				intent.putExtra("tommoScore", Integer.parseInt(tomorrowPoints));
				intent.setClass(context, SignUpActivity.class);
				startActivity(intent);
				break;
				
				
			case GET_SOCRES_SIGNDAYS:
				onGetResult(result);
				break;
			// 用户信息
			case TYPE_USER_INFO:
				// Caching the nickname lets later resumes skip this request and greet the user
				// from SP.
				String userName = json.getString("NickName");	
				SP.putStringSP(ManagerActivity.this, "nickName",
						userName);
				loginTV.setText("hi," + userName + ",欢迎回来!");
				loadHeadImg();
				break;

			case GET_VIEW_HISTORY_NUMBER:
				String viewNumber = json
						.getString("ViewNumber");
				String clickNumber = json
						.getString("ClickNumber");
				String winNumber = json.getString("WinNumber");
				json.getString("NickName");
				// The placeholder images give way to the counts: ClickNumber fills tv_prize and
				// ViewNumber fills tv_foot.
				Img_prize.setVisibility(View.GONE);
				Img_foot.setVisibility(View.GONE);
				img_winning_prize.setVisibility(View.GONE);
				tv_prize.setVisibility(View.VISIBLE);
				tv_foot.setVisibility(View.VISIBLE);
				tv_winning_prize.setVisibility(View.VISIBLE);
				tv_winning_prize.setText(winNumber);
				tv_prize.setText(clickNumber);
				tv_foot.setText(viewNumber);

				break;
					
			}
		};

		@Override
		public void onFailure(String result, int requestTpye) {
			super.onFailure(result, requestTpye);
			// Only the progress dialog is closed; the views keep whatever they showed before.
			progressUtil.dismissProgress();
		}
	};

	// 显示下载对话框
	private void showDownloadDialog() {
		// The left button asks for the download URL (config key "05"), and the TYPE_APK_URL reply
		// starts the download; the right button only closes the dialog.
		alertDialog = DialogUtil.showDownloadDialog(context,
				new OnCallBackListener() {
					public void clickRightButton() {
						alertDialog.dismiss();
					}

					public void clickLeftButton() {
						NetWorkUtils.getResultDoPost(context,
								"GetConfigInfoByKey",
								MyConst.argGetConfigInfoByKey,
								new Object[] { "05" }, onPostListener,
								TYPE_APK_URL);
						alertDialog.dismiss();
					}
				});
	}


	@Override
	public String setPageName() {
		return getResources().getString(R.string.title_my);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that registerUIReceiver registered in onCreate, keeping the
		// register and unregister calls paired.
		WXEntryActivity.managerLogin = false;
		unregisterReceiver(broadcastReceiver);
	}

	/** 广播接收器 */
	private class UpdateUserInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUI();
			getViewHistoryNumber();
		}
	}

	public void exit() {
		// Two presses within 2000 ms finish the activity. Example: a press at 10000 with exitTime
		// 0 shows the toast and sets exitTime to 10000; a press at 11500 (gap 1500) submits the
		// exit tracking and finishes, while a press at 12500 instead would show the toast again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			CommonUtil.showToast(R.string.main_exit_tips, Toast.LENGTH_SHORT);
			exitTime = System.currentTimeMillis();
		} else {
			NetTracking net = new NetTracking(context);
			net.exitTrackingSubmit();
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, so it never reaches the default handler that would
		// close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			{ // 如果点击了返回键
				exit();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Calls sourceImg to set the header visibility, then uses the cached bitmap when it is present
	 * and not recycled, and otherwise asks Volley to load it into iv_head with a default drawable.
	 */
	private void loadHeadImg() {
		String userId = SP.getStringSP(context, "userID", "");
		if (!TextUtils.isEmpty(userId)) {	
			sourceImg(); //用户来源
			String head_url = SP.getStringSP(this, "head_url", "");
			Bitmap listBmp = BitmapLruCache.getBitmapLruCache().get(head_url);
			if (listBmp != null && listBmp.isRecycled() == false) {
				iv_head.setImageBitmap(listBmp);
			} else {
				MyVolley.getImageLoader().get(head_url,
						new RoundImgLoadListener(head_url, iv_head,
								R.drawable.login_user_img));
			}
		}
	}

	/**
	 * Listens only for ACTION_UPDATEUI; the receiver is kept in a field so onDestroy can
	 * unregister it.
	 */
	private void registerUIReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_UPDATEUI);
		broadcastReceiver = new UpdateUserInfoReceiver();
		registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * Public so other components can send this action to refresh the screen.
	 */
	public static final String ACTION_UPDATEUI = "action.updateUI";


}
