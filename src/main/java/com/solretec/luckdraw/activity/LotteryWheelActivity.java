/*
 * Runs a wheel-of-fortune draw for one lottery and shows its winner list, its comments and the
 * user's prize delivery address. Holding the draw button starts a 100 ms timer that fills a
 * progress bar. Releasing the button measures the hold, checks login, run state and remaining
 * draws, and then asks the server for the prize. The prize reply picks a stop angle from the table
 * for the wheel's prize count and spins the wheel for as long as the button was held; when the
 * spin ends, the result and the saved address are shown. All network replies arrive through one
 * listener keyed by request code, and two broadcast receivers refresh the address and unlock the
 * buttons.
 */
package com.solretec.luckdraw.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.LuckDrawApplication;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.adapter.CommentInfoAdapter;
import com.solretec.luckdraw.domain.CommentInfo;
import com.solretec.luckdraw.domain.LotteryDetailInfo;
import com.solretec.luckdraw.domain.PrizeInfo;
import com.solretec.luckdraw.domain.UserAddress;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.AppCache;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.LoadImage;
import com.solretec.luckdraw.utils.LogUtil;
import com.solretec.luckdraw.utils.MyTextWater;
import com.solretec.luckdraw.utils.SP;
import com.solretec.luckdraw.utils.Util;
import com.solretec.luckdraw.view.MyListView;
import com.solretec.luckdraw.view.MyScrollView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 大转盘抽奖活动
 */
public class LotteryWheelActivity extends BaseActivity implements
		MyScrollView.OnScrollListener {
	private Button btn_draw, btn_sub;
	private TextView tv_catt_name, tv_catt_content, tv_catt_count,
			tv_winner_list;
	private ImageView iv_catt_image, iv_catt_photo;
	private MyListView listView;

	/**
	 * Prize count on the wheel, set by the GetLotteryMaxPrize reply. Only the values 3 to 6 pick a
	 * wheel image and an angle table; any other value leaves the stop angle at 0.
	 */
	private int maxPrize = 0;
	/**
	 * afterTime is stamped on release and preTime on touch down; checkCount stores their
	 * difference in touchTime.
	 */
	private long afterTime = 0;
	private long preTime = 0;
	/*** 旋转总时间 ***/
	private long touchTime;
	/**
	 * Hold counter stepped every 100 ms by the timer tasks on their own thread and copied into the
	 * progress bar. It is volatile so that each write is visible to whichever timer thread runs
	 * next.
	 */
	private volatile int seek = 0;
	/**
	 * Total rotation applied so far. Each spin starts from this value, so the wheel continues from
	 * the pose the last animation left it in (fillAfter keeps that pose).
	 */
	private int startDegree = 0;

	/**
	 * Starts true and is set false on every release. When it is false and the count is above 100,
	 * a counting-up tick stops the press sound and the timer.
	 */
	private boolean stopTouch = true;
	private Timer timer;
	// 音效
	private SoundPool soundPool;
	/**
	 * pressSound and wheelSound are the sample IDs returned by load. pressSoundID and wheelSoundID
	 * hold the stream IDs returned by play, and those stream IDs are what stop needs.
	 */
	private int pressSound, wheelSound, pressSoundID, wheelSoundID;
	private AnimationDrawable anim;
	private TextView txt_win, tv_fail;
	/*** 角度加一个随机数，防止看到指针永远对准一个角度 ***/
	private int[] offset = { -10, -5, 0, 5, 10 };
	/** 修正值 */
	private int correct = 0;
	/** 转盘角度：奖数为3，选择角度为60,180,300 */
	private int[] angles3 = { 0, 300, 180, 60 };
	/** 转盘角度：奖数为4，选择角度为45,135,225,315 */
	private int[] angles4 = { 0, 315, 225, 135, 45 };
	/** 转盘角度：奖数为5，选择角度为36,108,180,252,324 */
	private int[] angles5 = { 0, 324, 252, 180, 108, 36 };
	/** 转盘角度：奖数为6，选择角度为30,90,150,210,270,330 */
	private int[] angles6 = { 0, 330, 270, 210, 150, 90, 30 };

	/**
	 * Lottery read from the launching intent; setData, checkCount, the shop button and sharing all
	 * read it.
	 */
	private LotteryDetailInfo detailInfo;
	/*** 地址信息 */
	private List<UserAddress> dataAddr;
	/**
	 * Last GetPrize reply; showPrizeHead reads it when the spin ends.
	 */
	private PrizeInfo prizeInfo;
	/**
	 * Request codes passed with each post and switched on in onPostListener. SetLotteryView posts
	 * with code 0, which falls to the default branch.
	 */
	private final int GET_LEFT_DRAW_TIMES = 101;
	private final int GET_WINNER_LIST = 102;
	private final int GET_MAX_PRIZE = 103;
	private final int GET_PRIZE_INFO = 104;
	private final int GET_ARRDESS = 105;
	private final int SET_LOTTERY_CLICK = 106;
	private final int SET_OWN_LOTTERY_CLICK = 107;
	private final int GET_COMMENT_INFO = 108;
	private final int SAVE_COMMENT_INFO = 109;
	/*** 剩余抽奖次数 */
	private int leftTimes = 0;
	private Context context = this;
	/*** 中奖View */
	private View win_lay, fail_lay;
	private TextView tv_chance, tv_shop;
	/**
	 * Static, so every instance shares these values and other screens can read them. onCreate sets
	 * the source to "11" and onDestroy clears it.
	 */
	public static String lotteryID = "", lotterySourceID = "";
	private UpdateAddressInfo addressInfo;
	/**
	 * Actions of the two broadcasts this screen listens for.
	 */
	public static final String ACTION_UPDATE_ADDR = ("update.address");
	public static final String ACTION_BTN_ENABLE = ("btn.Enable");
	private UpdateBtnEnable btnEnable;
	private LinearLayout layout_sub, layout_address, layout_label;
	private RelativeLayout layout_comment;
	private TextView tv_name, tv_phone, tv_address, tv_post, tv_update;
	private ImageView img_wheel;
	/**
	 * Index into dataAddr of the address to display, taken from the address broadcast; it must be
	 * below the list size when showAddr runs.
	 */
	private int postion = 0;
	private PopupWindow popupWindow;
	private ImageView iv_catt_left, img_catt_right, lightIv;
	private TextView tv_no_comment;
	private EditText et_comment;
	private TextView tv_send;
	private ProgressBar progress;
	private MyScrollView myScrollView;
	/**
	 * Position and height of the label layout, captured when the window gains focus and used by
	 * onScroll to decide when the comment bar shows.
	 */
	private int labelLayoutHeight, labelLayoutTop;
	/**
	 * Replaced as a whole by each GetCommentInfo reply, so the item click listener always indexes
	 * the most recent list.
	 */
	private List<CommentInfo> commentData = new ArrayList<CommentInfo>();
	private CommentInfoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before setData so there are views to fill, and initData must run
		// before setData because setData reads detailInfo. The loading dialog shown below is
		// dismissed by the first reply, success or failure, of any of the requests sent here.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wheel);
		lotterySourceID = "11";
		initData();// 初始化数据
		initView();
		setData();
		progressUtil.showProgress(context, getString(R.string.txt_loading));
		getMaxPrize();// 获取转盘设置的奖品个数
		getPrizeWinnerByTime();
		setLotteryView();// 记录浏览量
		registerUIReceiver();// 注册收货人地址广播
		registerUI();
	}

	@Override
	protected void onResume() {
		// Draw count and comments are fetched again on every return, so changes made on the login
		// or comment screens appear. For a logged-in user, the first launch therefore asks for the
		// draw count twice, once here and once from setData.
		super.onResume();
		getLeftDrawTimes();// 查看参与用户剩余次数
		getCommentInfo();// 获取评论
	}

	private void initData() {
		// Takes the lottery from the launch intent and adds its ID to
		// AllLuckyDrawActivity.lotteryIDs when non-empty; the serializable extra is expected to be
		// present.
		Intent data = getIntent();
		if (data != null) {
			detailInfo = (LotteryDetailInfo) data
					.getSerializableExtra("LotteryDetailInfo");
			lotteryID = detailInfo.getLotteryID();
			if (!TextUtils.isEmpty(lotteryID)) {
				AllLuckyDrawActivity.lotteryIDs.add(lotteryID);
			}
		}
		// The pool allows up to 10 simultaneous streams. load works asynchronously, so a press
		// made right after opening may play nothing until loading finishes.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		wheelSound = soundPool.load(this, R.raw.wheel_sound, 0);
		pressSound = soundPool.load(this, R.raw.press_soud, 1);
	}

	private void initView() {
		btn_draw = (Button) findViewById(R.id.btn_draw);
		btn_sub = (Button) findViewById(R.id.btn_sub);
		TextView tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
		tv_chance = (TextView) findViewById(R.id.tv_chance);
		tv_winner_list = (TextView) findViewById(R.id.tv_winner_list);
		tv_shop = (TextView) findViewById(R.id.tv_shop);
		tv_catt_content = (TextView) findViewById(R.id.tv_catt_content);
		tv_catt_count = (TextView) findViewById(R.id.tv_catt_count);
		tv_catt_name = (TextView) findViewById(R.id.tv_catt_name);
		txt_win = (TextView) findViewById(R.id.txt_win);
		tv_fail = (TextView) findViewById(R.id.tv_fail);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_post = (TextView) findViewById(R.id.tv_post);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_update = (TextView) findViewById(R.id.tv_update);
		tv_phone = (TextView) findViewById(R.id.tv_phone);

		tv_no_comment = (TextView) findViewById(R.id.tv_no_comment);
		listView = (MyListView) findViewById(R.id.listView);

		win_lay = findViewById(R.id.win_lay);
		fail_lay = findViewById(R.id.fail_lay);

		layout_label = (LinearLayout) findViewById(R.id.layout_label);
		layout_comment = (RelativeLayout) findViewById(R.id.layout_comment);
		layout_sub = (LinearLayout) findViewById(R.id.layout_sub);
		layout_address = (LinearLayout) findViewById(R.id.layout_address);

		lightIv = (ImageView) findViewById(R.id.light);
		img_wheel = (ImageView) findViewById(R.id.img_wheel);
		iv_catt_left = (ImageView) findViewById(R.id.iv_catt_left);
		img_catt_right = (ImageView) findViewById(R.id.img_catt_right);
		iv_catt_image = (ImageView) findViewById(R.id.iv_catt_image);
		iv_catt_photo = (ImageView) findViewById(R.id.iv_catt_photo);
		// 输入评论
		et_comment = (EditText) findViewById(R.id.et_comment);
		tv_send = (TextView) findViewById(R.id.tv_send);
		MyTextWater myTextWater = new MyTextWater(context, tv_send);
		et_comment.addTextChangedListener(myTextWater);

		progress = (ProgressBar) findViewById(R.id.progress);
		myScrollView = (MyScrollView) findViewById(R.id.scrollView);
		myScrollView.setOnScrollListener(this);
		adapter = new CommentInfoAdapter(context, commentData);
		listView.setAdapter(adapter);

		// The light image's drawable is cast to AnimationDrawable; it is started at each spin and
		// stopped at spin end.
		anim = (AnimationDrawable) lightIv.getDrawable();
		tv_catt_title.setText("详情");
		iv_catt_left.setVisibility(View.VISIBLE);
		img_catt_right.setVisibility(View.VISIBLE);

		// Clicks on these views go to onClick below.
		iv_catt_left.setOnClickListener(this);
		img_catt_right.setOnClickListener(this);
		btn_draw.setOnClickListener(this);
		tv_shop.setOnClickListener(this);
		btn_sub.setOnClickListener(this);
		tv_update.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		// The draw button has both a touch listener (hold timing) and a click listener. Because
		// onTouch returns false, the click still fires.
		btn_draw.setOnTouchListener(onTouch);
		listView.setOnItemClickListener(listener);
	}

	/** 设置数据 */
	private void setData() {
		if (detailInfo != null) {
			tv_catt_name.setText(detailInfo.getAuthorNickName());
			tv_catt_content.setText(detailInfo.getContentText());
			String participatePersons = "已有<font color='#ea4527'>"
					+ detailInfo.getClickNumber() + "</font>人参与";
			tv_catt_count.setText(Html.fromHtml(participatePersons));
			LoadImage.loadListImg(context, detailInfo.getImageUrl(),
					iv_catt_image);
			LoadImage.loadHeadImg(detailInfo.getAuthorIconUrl(), iv_catt_photo);
		}
		String userID = SP.getStringSP(context, "userID", "");
		// Without a logged-in user, the count line shows a login prompt instead of requesting a
		// count.
		if (TextUtils.isEmpty(userID)) {
			String str = "<font color='#999999'>快登录参加抽奖</font>";
			tv_chance.setText(Html.fromHtml(str));
		} else {
			getLeftDrawTimes();// 查看剩余次数
		}
	}

	/** 根据奖品等级计算转盘旋转角度并开始转动 */
	private void getAngles(int gade) {
		// Takes one draw off the local count at once, so the text updates before the next server
		// refresh in onResume.
		leftTimes--;

		String str = "<font color='#999999'>您今天还剩余</font><font color='#ea4426'>"
				+ leftTimes + "次</font><font color='#999999'>抽奖机会</font>";
		tv_chance.setText(Html.fromHtml(str));

		// Each whole second of hold adds one full turn; a 3.5 s hold gives lap 3.
		int lap = (int) (touchTime / 1000);
		int angle = 0;
		Random random = new Random();
		// Picks one of the five nudges so that the pointer does not land on the same spot every
		// time.
		int offsetAngles = offset[random.nextInt(5)];
		// Each table is indexed by grade and has maxPrize+1 entries, with index 0 = 0 for no
		// prize, so the grade must not exceed maxPrize.
		if (maxPrize == 3) {
			angle = angles3[gade];
		} else if (maxPrize == 4) {
			angle = angles4[gade];
		} else if (maxPrize == 5) {
			angle = angles5[gade];
		} else if (maxPrize == 6) {
			angle = angles6[gade];
		}
		// Subtracting correct, the previous landing angle, makes the resting angle mod 360 equal
		// angle + offset whatever earlier spins did. With 4 prizes, grade 2, offset 5 and lap 3,
		// the increase is 1080+225+5-0 = 1310, resting at 230. A following grade 1, offset -10,
		// lap 2 gives 720+315-10-230 = 795, for a total of 2105, resting at 305 = 315-10.
		int increaseDegree = lap * 360 + angle + offsetAngles - correct;
		wheelAnimation(increaseDegree, angle + offsetAngles);
	}

	/** 转盘动画 */
	private void wheelAnimation(int increaseDegree, int correctAngle) {
		// Stores this landing angle so that the next getAngles can cancel it out.
		correct = correctAngle;
		anim.start();
		// 开启音效
		if (AppCache.getIsOpenSound(context)) {
			// Plays at half rate; the stream ID is kept so that the spin end can stop it.
			wheelSoundID = soundPool.play(wheelSound, 1, 1, 0, 0, 0.5f);
		}
		// Rotates about the image centre starting from the accumulated angle, so consecutive spins
		// continue instead of jumping back to 0.
		RotateAnimation rotateAnimation = new RotateAnimation(startDegree,
				startDegree + increaseDegree, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		startDegree += increaseDegree;
		// The duration equals the hold time, so a longer hold gives both more turns and a longer
		// spin.
		rotateAnimation.setDuration(touchTime);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setInterpolator(context,
				android.R.anim.accelerate_decelerate_interpolator);
		rotateAnimation.setAnimationListener(al);
		img_wheel.startAnimation(rotateAnimation);
	}

	/**
	 * The draw completes here: both sounds stop, the buttons locked in checkCount are unlocked,
	 * the lights stop, and then the result and the address are shown.
	 */
	private Animation.AnimationListener al = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			soundPool.stop(pressSoundID);
			soundPool.stop(wheelSoundID);
			btnEnable();
			anim.stop();
			showPrizeHead();
			showAddr();
		}
	};

	/** 获取兑奖等级 */
	private int getPrizeGade(String prizeGrade) {
		// Maps the Chinese names for first through sixth prize to 1–6. Any other text, including
		// null, gives 0, the no-prize slot in the angle tables.
		return "一等奖".equals(prizeGrade) ? 1 : "二等奖".equals(prizeGrade) ? 2
				: "三等奖".equals(prizeGrade) ? 3 : "四等奖".equals(prizeGrade) ? 4
						: "五等奖".equals(prizeGrade) ? 5 : "六等奖"
										.equals(prizeGrade) ? 6 : 0;

	}

	/** 中奖提示，形象头奖品信息 */
	private void showPrizeHead() {
		// A prize ID of "0" or empty means no win; otherwise the win overlay shows the grade and
		// prize name. Nothing is shown before a prize reply has arrived.
		if (prizeInfo != null) {
			String prizeID = prizeInfo.getPrizeID();
			String prizeGrade = prizeInfo.getPrizeGrade();
			if ("0".equals(prizeID) || TextUtils.isEmpty(prizeID)) {

				fail_lay.setVisibility(View.VISIBLE);
				tv_fail.setText("很遗憾，您未中奖！");
			} else {
				// 中奖
				win_lay.setVisibility(View.VISIBLE);
				StringBuffer sb = new StringBuffer();
				String prizeName = prizeInfo.getPrizeName();
				sb.append("<font color='#ffffff'>您中了" + prizeGrade
						+ ",奖品为</font>");
				sb.append("<font color='#fdc34a'>" + prizeName + "</font>");
				txt_win.setText(Html.fromHtml(sb.toString()));
			}
		}
	}

	/** 显示下方地址信息,收货人、手机、邮编、地址 */
	private void showAddr() {
		// With at least one saved address, the address block replaces the submit button and
		// postion picks the entry. The post code line is only written when the code is non-empty,
		// so otherwise any earlier text stays.
		if (dataAddr != null && dataAddr.size() > 0) {
			layout_sub.setVisibility(View.GONE);
			layout_address.setVisibility(View.VISIBLE);
			tv_name.setText("联系人：" + dataAddr.get(postion).getReceiverName());
			tv_phone.setText("电    话："
					+ dataAddr.get(postion).getReceiverPhone());
			if (!TextUtils.isEmpty(dataAddr.get(postion).getPostCode())) {
				tv_post.setText("邮   编：" + dataAddr.get(postion).getPostCode());
			}
			tv_address.setText(dataAddr.get(postion).getAddress());
		} else {
			layout_sub.setVisibility(View.VISIBLE);
			layout_address.setVisibility(View.GONE);
		}
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_catt_left:
			finish();
			break;
		case R.id.img_catt_right:
			showShareWindow();
			break;
		// A click only records participation locally; the draw itself is started by onTouch on
		// release.
		case R.id.btn_draw:// 开始旋转
			AppCache.setParticipate(context, lotteryID);
			break;
		case R.id.tv_shop:// 进店逛逛
			// Reads detailInfo without a null check, so the lottery extra must have been present.
			String authorID = detailInfo.getAuthorID();
			if (!TextUtils.isEmpty(authorID)) {
				intent.setClass(context, AllLuckyDrawActivity.class);
				intent.putExtra("authorID", authorID);
				intent.putExtra("IconURL", detailInfo.getAuthorIconUrl());
				intent.putExtra("shopName", detailInfo.getAuthorNickName());
				startActivity(intent);
			}
			break;
		case R.id.btn_sub:
			intent.setClass(context, ReceivePrizeAddressActivity.class);
			intent.putExtra("prize", "prize");
			startActivity(intent);
			break;
		// Same destination as btn_sub: both open the address screen with the "prize" extra.
		case R.id.tv_update:
			intent.setClass(context, ReceivePrizeAddressActivity.class);
			intent.putExtra("prize", "prize");
			startActivity(intent);
			break;
		// Without both a user ID and a token, the user is sent to login. Otherwise the trimmed
		// text is posted and the box is cleared; an empty text only produces a toast from
		// saveCommentInfo.
		case R.id.tv_send:
			String comment = et_comment.getText().toString().trim();
			String userID = SP.getStringSP(this, "userID", "");
			String token = SP.getStringSP(this, "token", "");
			if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(token)) {
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
			} else {
				saveCommentInfo(comment);// 保存评论
				et_comment.setText("");
				tv_send.setTextColor(getResources().getColor(R.color.explain_color));
			}
			break;
		default:
			break;
		}
	}

	/** 查看剩余抽奖次数 */
	private void checkCount() {
		// Runs on every release or cancel of the draw button. isRun "0" lets a draw proceed, "1"
		// and "2" show the ended message, "3" shows not started, and any other value shows
		// nothing.
		String userID = SP.getStringSP(context, "userID", "");
		if (TextUtils.isEmpty(userID)) {
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
		} else {
			fail_lay.setVisibility(View.GONE);
			win_lay.setVisibility(View.GONE);
			String isRun = detailInfo.getIsRun();
			if ("0".equals(isRun)) {
				if (leftTimes < 1) {// 抽奖次数小于1
					fail_lay.setVisibility(View.VISIBLE);
					tv_fail.setText("您的抽奖次数已用完");
				} else {
					// Buttons are locked before timing so that no second draw or navigation starts
					// while the prize request and spin are pending. They are unlocked at spin end,
					// on a too-short hold, on a failed prize reply, or by the btn.Enable
					// broadcast.
					btnUnable();
					afterTime = System.currentTimeMillis();
					touchTime = afterTime - preTime;
					// Holds under 2000 ms are rejected with a toast before any request, so no draw
					// is used.
					if (touchTime < 2000) {
						btnEnable();
						CommonUtil.showToast("力量太小了", Toast.LENGTH_SHORT);
					} else {
						// 显示结果
						getPrizeInfo();
						// The prize request and the click counter are sent together; the spin
						// itself waits for the prize reply.
						setLotteryClick();// 统计抽奖用户数量
					}
				}
			} else if ("1".equals(isRun)) {
				fail_lay.setVisibility(View.VISIBLE);
				tv_fail.setText("已经结束");
			} else if ("2".equals(isRun)) {
				fail_lay.setVisibility(View.VISIBLE);
				tv_fail.setText("已经结束");
			} else if ("3".equals(isRun)) {
				fail_lay.setVisibility(View.VISIBLE);
				tv_fail.setText("尚未开始");
			}
		}
	}

	/** 抽奖按钮：按住蓄力，松开开始抽奖 */
	View.OnTouchListener onTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Down stamps the start time, plays the press sound and starts the counting-up timer.
			// Up and cancel both evaluate the draw, stop the press sound and switch to the
			// counting-down timer that drains the bar.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				preTime = System.currentTimeMillis();
				if (AppCache.getIsOpenSound(context)) {
					pressSoundID = soundPool.play(pressSound, 1, 1, 0, 0, 1);
				}
				beginTimer();
				break;
			case MotionEvent.ACTION_UP:
				checkCount();
				soundPool.stop(pressSoundID);
				disTimer();
				stopTouch = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				checkCount();
				soundPool.stop(pressSoundID);
				disTimer();
				stopTouch = false;
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Created on the main thread, so the timer ticks change the progress bar there. what 1 comes
	 * from beginTimer and what 0 from disTimer.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only the timer threads write the field; each tick carries its own value.
			int seek = (Integer) msg.obj;
			switch (msg.what) {
			case 0:
				// Counting down stops the timer once a tick carries a value below 0.
				if (seek >= 0) {
					progress.setProgress(seek);
				} else {
					cancelTimer();
				}
				break;
			case 1:
				// After a release has cleared stopTouch, a counting-up tick above 100 stops the
				// press sound and the timer; otherwise the bar tracks the count.
				if (!stopTouch && seek > 100) {
					soundPool.stop(pressSoundID);
					stopTouch = true;
					cancelTimer();
				} else {
					progress.setProgress(seek);
				}
				break;
			default:
				break;
			}
		}
	};

	/** 请求设置浏览量 */
	private void setLotteryView() {
		// Counts a page view, sending "0" as the user when nobody is logged in.
		String userid = SP.getStringSP(this, "userID", "0");
		if (!TextUtils.isEmpty(lotteryID)) {
			NetWorkUtils.getResultDoPost(context, "SetLotteryView",
					MyConst.argSetLotteryView, new Object[] { userid,
							lotteryID }, onPostListener, 0);
		}
	}

	/** 查看参与用户剩余次数 */
	private void getLeftDrawTimes() {
		// Skipped without a user ID or lottery ID; the token is sent as read, even if empty.
		String userID = SP.getStringSP(context, "userID", "");
		String token = SP.getStringSP(context, "token", "");
		if (!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(lotteryID)) {
			NetWorkUtils.getResultDoPost(context, "GetLeftDrawTimes",
					MyConst.argGetLeftDrawTimes, new Object[] { userID,
							lotteryID, token }, onPostListener,
					GET_LEFT_DRAW_TIMES);
		}
	}

	/** 获取转盘的奖品个数 */
	private void getMaxPrize() {
		// The reply chooses the wheel image and angle table. Until it arrives maxPrize is 0, and a
		// spin lands at angle 0 plus the offset.
		if (!TextUtils.isEmpty(lotteryID)) {
			NetWorkUtils.getResultDoPost(context, "GetLotteryMaxPrize",
					MyConst.argGetLotteryMaxPrize, new Object[] { lotteryID },
					onPostListener, GET_MAX_PRIZE);
		}
	}

	/** 抽奖用户点击统计 */
	private void setLotteryClick() {
		String userid = SP.getStringSP(this, "userID", "");
		if (!TextUtils.isEmpty(lotteryID) && !TextUtils.isEmpty(userid)) {
			NetWorkUtils.getResultDoPost(context, "SetLotteryClick",
					MyConst.argSetLotteryClick, new Object[] { userid,
							lotteryID }, onPostListener, SET_LOTTERY_CLICK);
		}
	}

	/** 获取抽奖结果 */
	private void getPrizeInfo() {
		// Only the lottery ID is required here; the reply drives the whole spin.
		String userID = SP.getStringSP(context, "userID", "");
		String token = SP.getStringSP(context, "token", "");
		if (!TextUtils.isEmpty(lotteryID)) {
			NetWorkUtils.getResultDoPost(context, "GetPrize",
					MyConst.argGetPrize, new Object[] { lotteryID, userID,
							token }, onPostListener, GET_PRIZE_INFO);
		}
	}

	/** 获取用户地址信息 */
	private void getReceivePrizeAddress() {
		// Called after each prize reply and on the address broadcast; skipped unless both a user
		// ID and a token exist.
		String userId = SP.getStringSP(this, "userID", "");
		String token = SP.getStringSP(this, "token", "");
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
			NetWorkUtils.getResultDoPost(context, "GetUserAddress",
					MyConst.argGetUserAddress,
					new Object[] { userId, token }, onPostListener, GET_ARRDESS);
		}
	}

	/** 抽奖用户的点击次数统计 */
	private void setOwnLotteryClick() {
		// Runs after getAngles has already decremented leftTimes, so a draw that used the last
		// chance still passes this check with 0.
		if (leftTimes >= 0) {
			String userid = SP.getStringSP(this, "userID", "");
			String token = SP.getStringSP(this, "token", "");
			String deviceID = LuckDrawApplication.getInstance().getDeviceId_2();
			if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(token)
					&& !TextUtils.isEmpty(lotteryID)) {
				// Sent once per draw, with the GetPrize reply.
				NetWorkUtils.getResultDoPost(context, "SetOwnLotteryClick",
						MyConst.argSetOwnLotteryClick, new Object[] { userid,
								lotteryID, token, "01", deviceID },
						onPostListener, SET_OWN_LOTTERY_CLICK);
			}
		}
	}

	/** 获取中奖名单 */
	private void getPrizeWinnerByTime() {
		if (!TextUtils.isEmpty(lotteryID)) {
			NetWorkUtils.getResultDoPost(context, "GetPrizeWinnerByTime",
					MyConst.argGetPrizeWinnerByTime,
					new Object[] { lotteryID }, onPostListener, GET_WINNER_LIST);
		}
	}

	/** 请求获取评论 */
	private void getCommentInfo() {
		// Falls back to user "0" when logged out, so comments load for everyone.
		String userID = SP.getStringSP(this, "userID", "0");
		String token = SP.getStringSP(this, "token", "");
		String falg = "0";
		if (!TextUtils.isEmpty(lotteryID)) {
			NetWorkUtils.getResultDoPost(context, "GetCommentInfo",
					MyConst.argGetCommInfo, new Object[] { lotteryID, userID,
							token, falg }, onPostListener, GET_COMMENT_INFO);
		}
	}

	/** 保存评论 */
	private void saveCommentInfo(String comment) {
		// Sends lottery, user, token and text together with two fixed "0" fields; an empty text is
		// stopped with a toast and sends nothing.
		String userID = SP.getStringSP(this, "userID", "0");
		String token = SP.getStringSP(this, "token", "");
		if (TextUtils.isEmpty(comment)) {
			CommonUtil.showToast("请输入评论信息", Toast.LENGTH_SHORT);
		} else {
			if (!TextUtils.isEmpty(lotteryID)) {
				NetWorkUtils.getResultDoPost(context, "SaveCommentInfo",
						MyConst.argSaveCommInfo, new Object[] { lotteryID,
								userID, token, "0", comment, "0" },
						onPostListener, SAVE_COMMENT_INFO);
			}
		}
	}

	/**
	 * All replies share this listener and are told apart by the request code. Every reply
	 * dismisses the loading dialog; a failed prize request unlocks the draw again.
	 */
	OnPostListener onPostListener = new OnPostListener() {

		@Override
		public void onSuccess(String result, int requestTpye) {
			// Replies are parsed with fastjson. A missing or non-numeric LeftTimes or MaxPrize
			// makes Integer.parseInt throw.
			progressUtil.dismissProgress();
			switch (requestTpye) {
			case GET_LEFT_DRAW_TIMES:
				JSONObject lefts = JSONObject.parseObject(result);
				String times = lefts.getString("LeftTimes");
				leftTimes = Integer.parseInt(times);
				String str = "<font color='#999999'>您今天还剩余</font><font color='#ea4426'>"
						+ leftTimes
						+ "次</font><font color='#999999'>抽奖机会</font>";
				tv_chance.setText(Html.fromHtml(str));
				break;
			case GET_MAX_PRIZE:
				JSONObject max = JSONObject.parseObject(result);
				String prizeNum = max.getString("MaxPrize");
				maxPrize = Integer.parseInt(prizeNum);
				if (maxPrize == 3) {
					img_wheel.setImageResource(R.drawable.zhuanpan_3);
				} else if (maxPrize == 4) {
					img_wheel.setImageResource(R.drawable.zhuanpan_4);
				} else if (maxPrize == 5) {
					img_wheel.setImageResource(R.drawable.zhuanpan_5);
				} else if (maxPrize == 6) {
					img_wheel.setImageResource(R.drawable.zhuanpan_6);
				}
				break;
			case GET_PRIZE_INFO:
				// The spin is started before the click report and the address request. The address
				// reply may arrive during the spin, in which case showAddr runs both then and at
				// spin end.
				prizeInfo = JSONObject.parseObject(result, PrizeInfo.class);
				int gade = getPrizeGade(prizeInfo.getPrizeGrade());
				LogUtil.info(LotteryWheelActivity.class, "奖:" + gade);
				getAngles(gade);
				setOwnLotteryClick();
				getReceivePrizeAddress();
				break;
			case GET_ARRDESS:
				dataAddr = JSONArray.parseArray(result, UserAddress.class);
				showAddr();
				break;
			case GET_WINNER_LIST:
				// Loading the winner list also records participation.
				AppCache.setParticipate(context, lotteryID);
				List<PrizeInfo> info = JSONArray
						.parseArray(result, PrizeInfo.class);
				StringBuffer sb = new StringBuffer();
				// Lists at most the first 20 winners, each as a red nickname followed by the grade
				// and a separator.
				int infoSize = info == null ? 0 : info.size();
				if (infoSize >= 20) {
					infoSize = 20;
				}
				if (info != null && infoSize > 0) {
					for (int i = 0; i < infoSize; i++) {
						sb.append("<font color='#ea4527'>"
								+ info.get(i).getNickName() + "</font>");
						sb.append("  获得" + info.get(i).getPrizeGrade() + "  / ");
					}
					tv_winner_list.setText(Html.fromHtml(sb.toString()));
				} else {
					tv_winner_list.setText("还没有人中奖，赶快来参加吧");
				}
				break;
			case GET_COMMENT_INFO:
				// The reply replaces the list object; the new list is handed to the adapter in
				// showComment.
				commentData = JSONArray
						.parseArray(result, CommentInfo.class);
				showComment(commentData);
				break;
			case SAVE_COMMENT_INFO:
				String returnValue = JSONObject.parseObject(result).getString(
						"ReturnValue");
				// ReturnValue "1" means the comment was saved, after which comments are reloaded
				// so that it appears.
				if ("1".equals(returnValue)) {
					CommonUtil.showToast("评论发表成功", Toast.LENGTH_SHORT);
					getCommentInfo();
				} else {
					CommonUtil.showToast("评论发表失败", Toast.LENGTH_SHORT);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onFailure(String result, int requestTpye) {
			progressUtil.dismissProgress();
			// No prize means no spin, so the buttons locked for the draw are unlocked here.
			if (requestTpye == GET_PRIZE_INFO) {
				btnEnable();
			}
		}
	};

	/** 注册广播(收货地址) */
	private void registerUIReceiver() {
		// Paired with the unregister in onDestroy; without that, the receiver would outlive the
		// activity.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_UPDATE_ADDR);
		addressInfo = new UpdateAddressInfo();
		registerReceiver(addressInfo, filter);
	}

	/** 注册广播(按钮的点击状态) */
	private void registerUI() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_BTN_ENABLE);
		btnEnable = new UpdateBtnEnable();
		registerReceiver(btnEnable, filter);
	}

	/** 收货地址更新广播 */
	private class UpdateAddressInfo extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Defaults to the first address when the extra is absent; the address list is then
				// fetched again.
				postion = intent.getIntExtra("postion", 0);
			}
			getReceivePrizeAddress();
		}
	}

	/** 按钮点击状态更新广播 */
	private class UpdateBtnEnable extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			btnEnable();
		}
	}

	/** 展示评论 */
	private void showComment(List<CommentInfo> commentData) {
		// With a null or empty list, only the placeholder is made visible.
		if (commentData != null && commentData.size() > 0) {
			tv_no_comment.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter.notifyData(commentData);
		} else {
			tv_no_comment.setVisibility(View.VISIBLE);
		}
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row position indexes commentData directly.
			CommentInfo commentInfo = commentData.get(position);
			Intent intent = new Intent(context, CommentDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("commentInfo", commentInfo);
			intent.putExtras(bundle);
			intent.putExtra("LotteryID", lotteryID);
			startActivity(intent);
		}
	};

	/** 开启计数器 */
	private void beginTimer() {
		// Any running timer is cancelled first so that only one counting task posts at a time.
		// Ticks start immediately and repeat every 100 ms on the timer's thread.
		cancelTimer();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				seek++;
				msg.what = 1;
				msg.obj = seek;
				handler.sendMessage(msg);
			}
		}, 0, 100);
	}

	/** 开启递减计数器 */
	private void disTimer() {
		// Same scheme as beginTimer, but counting down to drain the bar after release.
		cancelTimer();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				seek--;
				msg.what = 0;
				msg.obj = seek;
				handler.sendMessage(msg);
			}
		}, 0, 100);
	}

	/** 结束计数器 */
	public void cancelTimer() {
		// Can be called repeatedly. The field is nulled because a cancelled Timer cannot schedule
		// again, so beginTimer and disTimer always create a new one.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/** 按钮恢复 */
	public void btnEnable() {
		// Restores the draw button's look and the navigation controls; it is called from the spin
		// end, failure paths and the UpdateBtnEnable broadcast.
		iv_catt_left.setEnabled(true);
		img_catt_right.setEnabled(true);
		tv_shop.setEnabled(true);
		btn_draw.setEnabled(true);
		btn_draw.setBackgroundResource(R.drawable.lottery_btn);
		btn_draw.setTextColor(getResources().getColor(R.color.txt_draw));
	}

	/** 按钮不可用 */
	private void btnUnable() {
		iv_catt_left.setEnabled(false);
		img_catt_right.setEnabled(false);
		tv_shop.setEnabled(false);
		btn_draw.setEnabled(false);
		btn_draw
				.setBackgroundResource(R.drawable.detailes_partake_btn_focused);
		btn_draw.setTextColor(getResources().getColor(R.color.detailes_partake));
	}

	/** 分享弹窗 */
	private void showShareWindow() {
		// Shows a full-screen focusable popup anchored at the bottom. A touch anywhere on its root
		// closes it, and each option closes it after acting.
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.share_view, null, false);
		TextView img_weibo = (TextView) popupWindow_view
				.findViewById(R.id.img_weibo);
		TextView img_weixin = (TextView) popupWindow_view
				.findViewById(R.id.img_weixin);
		TextView img_pengyouquan = (TextView) popupWindow_view
				.findViewById(R.id.img_pengyouquan);
		Button btn_cancle = (Button) popupWindow_view
				.findViewById(R.id.btn_cancle);

		img_weibo.setOnClickListener(new WeiboClickListener());
		img_weixin.setOnClickListener(new WeixinClickListener());
		btn_cancle.setOnClickListener(new CancleListener());
		img_pengyouquan.setOnClickListener(new PengyouquanClickListener());

		popupWindow = new PopupWindow(popupWindow_view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.showAtLocation(img_catt_right, Gravity.BOTTOM, 0, 0);
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				shareWindowClose();
				return false;
			}
		});
	}

	class CancleListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			shareWindowClose();
		}
	}

	class WeiboClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.putExtra("detailInfo", detailInfo);
			intent.setClass(LotteryWheelActivity.this, WeiBoShareActivity.class);
			startActivity(intent);
			shareWindowClose();
		}
	}

	class PengyouquanClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Sets the static flag on HomeDetailsActivity before sending; true selects the
			// timeline.
			HomeDetailsActivity.isWeiXinShare = true;
			shareWeixin(detailInfo, true);
			shareWindowClose();
		}
	}

	class WeixinClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			HomeDetailsActivity.isWeiXinShare = true;
			shareWeixin(detailInfo, false);
			shareWindowClose();
		}
	}

	/** 关闭分享popupWindow */
	private void shareWindowClose() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	private void shareWeixin(LotteryDetailInfo detailInfo, boolean isSendToPengYQ) {
		IWXAPI api = LuckDrawApplication.api;
		// WeChat must be installed and support the API. A timeline share puts the lottery text in
		// the title and a chat share puts it in the description. The launcher icon, converted by
		// Util.bmpToByteArray, is the thumbnail.
		if (!api.isWXAppInstalled()) {
			CommonUtil.showToast("请先安装微信应用", Toast.LENGTH_SHORT);
		} else if (!api.isWXAppSupportAPI()) {
			CommonUtil.showToast("请先更新微信应用", Toast.LENGTH_SHORT);
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			String shareUrl = ("http://t.cn/RLet1IO");
			webpage.webpageUrl = shareUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			if (isSendToPengYQ) {// 朋友圈
				msg.title = detailInfo.getContentText();
			} else {// 微信好友
				msg.description = detailInfo.getContentText();
			}
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
			msg.thumbData = Util.bmpToByteArray(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = isSendToPengYQ ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req); // 使用先前创建的IWXAPI类实例来真正地发送信息
		}
	}

	private String buildTransaction(final String type) {
		// Appends the current time in milliseconds to the type, so each request gets a distinct
		// transaction string.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public String setPageName() {
		return "大转盘";
	}

	/** 捕捉返回按钮的事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed while the draw button is disabled, that is from an accepted release
		// until the spin ends. Otherwise the activity finishes and the default handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!btn_draw.isEnabled()) {
				return true;
			}
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 页面销毁，释放资源 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		lotterySourceID = "";
		// Releases what onCreate acquired. The shared refresh string is cleared only when
		// lotteryIDs holds exactly one entry.
		unregisterReceiver(addressInfo);
		unregisterReceiver(btnEnable);
		soundPool.release();
		int lotteryIDSize = AllLuckyDrawActivity.lotteryIDs.size() - 1;
		if (lotteryIDSize == 0) {
			AllLuckyDrawActivity.refreshlotteryIDs = "";
		}
	}

	/**
	 * 监听当前焦点
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// 获取到评论模块布局文件控件当前新坐标
			labelLayoutHeight = layout_label.getHeight();
			labelLayoutTop = layout_label.getTop();
		}

		int[] location = new int[2];
		layout_label.getLocationOnScreen(location);
		// getTop is relative to the parent; while it is still 0, the layout's on-screen y is used
		// instead.
		if (labelLayoutTop == 0) {
			labelLayoutTop = location[1];
		}
		LogUtil.info("hasFocus-buyLayoutTop:" + labelLayoutTop);
	}

	@Override
	public void onScroll(int scrollY) {
		LogUtil.info("scrollY:" + scrollY);
		// With a top of 800 and a height of 100, the comment bar shows once scrollY*2 reaches 700,
		// i.e. at scrollY 350. Below that, the second test holds whenever the height is
		// non-negative, so the bar hides.
		if ((scrollY * 2) >= labelLayoutTop - labelLayoutHeight) {
			layout_comment.setVisibility(View.VISIBLE);
		} else if ((scrollY * 2) <= labelLayoutTop + labelLayoutHeight) {
			layout_comment.setVisibility(View.GONE);
		}
		LogUtil.info("onScroll-buyLayoutHeight:" + labelLayoutHeight);
		LogUtil.info("onScroll-buyLayoutTop:" + labelLayoutTop);
	}
}
