/*
 * Shows one lottery's detail page and runs the user's part in it. The intent's IDs pick the
 * lottery, GetLotteryInfo loads it, and initData shows the sections that fit its source ID,
 * template ID, run state and the page the user came from. Every server call goes through
 * NetWorkUtils with a request code, and the single onPostListener switches on that code to update
 * views or start the next call. Draws come from the button, from shaking (template "02" only) or
 * from a Weibo or WeChat share, and leftTimes gates them. The static lotteryID and lotterySourceID
 * work with the shared ID lists as stacks, so nested detail pages can restore their IDs in
 * onResume and pop them in onDestroy.
 */
package com.solretec.luckdraw.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.AccessTokenKeeper;
import com.solretec.luckdraw.LuckDrawApplication;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.adapter.CommentInfoAdapter;
import com.solretec.luckdraw.domain.CommentInfo;
import com.solretec.luckdraw.domain.LotteryDetailInfo;
import com.solretec.luckdraw.domain.LotteryRule;
import com.solretec.luckdraw.domain.PrizeInfo;
import com.solretec.luckdraw.domain.UserAddress;
import com.solretec.luckdraw.domain.WeiBoInfo;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.AppCache;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.CustomDigitalClock;
import com.solretec.luckdraw.utils.LoadImage;
import com.solretec.luckdraw.utils.MyDateUtils;
import com.solretec.luckdraw.utils.MyTextWater;
import com.solretec.luckdraw.utils.SP;
import com.solretec.luckdraw.utils.Util;
import com.solretec.luckdraw.view.MyListView;
import com.solretec.luckdraw.view.MyScrollView;
import com.solretec.luckdraw.view.PopDialog;
import com.solretec.luckdraw.widget.ShakeListener;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 首页详情页面
 */
@SuppressLint("ResourceAsColor")
public class HomeDetailsActivity extends BaseActivity implements MyScrollView.OnScrollListener{
	
	/**
	 * Action that UpdateAddressInfo listens for; a sender can add an int extra "postion" to choose
	 * which returned address is shown.
	 */
	public static final String ACTION_UPDATE_ADDR = "update.address";	//修改收货地址广播
	
	private TextView tv_catt_title;		//标题
	private ImageView img_catt_right;	//分享按钮
	private Button btn_draw;
	private TextView tv_catt_name;
	private TextView tv_catt_count;
	private TextView add_chance_tv;		//增加抽奖机会
	
	private TextView tv_name;	//姓名	
	private TextView tv_phone;	//电话
	private TextView tv_post;
	private TextView tv_no_comment;
	private TextView tv_address;	//收货地址
	private TextView tv_update;	//修改
	private TextView tv_chance;
	private TextView txt_win;
	private TextView tv_wait;
	private TextView tv_send;
	private TextView tv_winner_list;
	
	private TextView tv_catt_content;	//活动内容文字
	private ImageView iv_catt_image;	//活动内容图片
	private ImageView iv_catt_photo;	//用户头像
	private ImageView img_shake;		//摇一摇主图
	private ImageView iv_method;
	private ImageView img_source;
	
	private RelativeLayout layout_shake;	//摇一摇
	private RelativeLayout layout_no;	//未中奖
	private RelativeLayout layout_over;
	private RelativeLayout layout_out;	//机会用完了
	private RelativeLayout all_businesses_relay;	//全部中奖
	private RelativeLayout layout_time;	//倒计时
	private CustomDigitalClock tv_catt_resttime;	//倒计时控件
	private LinearLayout choujiang_linear;
	private RelativeLayout layout_ziyou_over;
	private LinearLayout layout_win;	//中奖
	private LinearLayout layout_sub;	//提交
	private LinearLayout layout_label;	//我要评论以下栏目初始位置
	private RelativeLayout layout_comment;	//评论栏目
	private LinearLayout layout_address;	//收货地址栏目
	private LinearLayout layout_all;
	private Button btn_sub;
	private View weibo_lay;
	private View weixin_lay;
	private View my_activity_lay;	
	private View table_lay;
	private View state_lay;
	private TableLayout table;
	private MyListView listView;
	private EditText et_comment;
	private MyScrollView myScrollView;	//滚动控件
	
	private CommentInfoAdapter adapter;
	
	private IWXAPI api;	//微信分享接口
	private PopupWindow popupWindow;//分享弹出框
	private ShakeListener shakeListener;//摇一摇监听
	private PopupWindow methodPopup;
	private SoundPool soundPool;
	private int hitOkSfx;
	private int click_sound;
	private AnimationDrawable animationDrawable;
	private Vibrator mVibrator;
	
	/**
	 * Filled only by lottery() for source "01", then handed to the Weibo share page, either
	 * directly or after authorization in AuthListener.
	 */
	private LotteryRule lotteryRule;	//抽奖参加规则
	/**
	 * Created and registered in registerUIReceiver, unregistered in onDestroy.
	 */
	private UpdateAddressInfo addressInfo;	//修改收货地址广播接收器
	
	/**
	 * Set true by both WeChat share buttons and reset to false only in onDestroy; being static, it
	 * is visible to other classes until then.
	 */
	public static Boolean isWeiXinShare = false;	//判断是否为微信分享
	private SsoHandler mSsoHandler;
	/**
	 * Stack of source IDs: initData pushes one for each detail it shows and onDestroy pops the
	 * top; onResume reads the top when lotterySourceID is empty.
	 */
	public static ArrayList<String> lotterySourceIDs = new ArrayList<String>();//活动源集合
	/**活动ID*/
	public static String lotteryID = "";
	/**
	 * Starts from the intent, is overwritten by the detail's value in initData, and is cleared in
	 * onDestroy, after which a returning page restores it from lotterySourceIDs.
	 */
	public static String lotterySourceID = "";//当前lotterySourceID；
	private AuthInfo mAuthInfo;
	private UsersAPI mUsersAPI;
	private Oauth2AccessToken mAccessToken;
	
	/**
	 * Request codes handed to NetWorkUtils with each call and returned to onPostListener, which
	 * switches on them. GET_SHAKE_INFO serves both GetPrize and GetPrizeResult, and
	 * GET_WINNER_LIST serves both winner calls, so each pair shares one handler.
	 */
	private final int GETLOTTERYINFO = 100;
	private final int SETLOTTERYVIEW = 101;
	private final int SETLOTTERYCLICK = 102;
	private final int GET_SHAKE_INFO = 103;
	private final int GET_ARRDESS = 104;
	private final int GET_WINNER_LIST = 105;
	private final int RES_CODE_BIND_WEIBO = 106;
	private final int GETAUTHORIZELIST = 107;
	private final int GET_LEFT_DRAW_TIMES = 108;	//获取剩余抽奖次数
	private final int SET_OWN_LOTTERY_CLICK = 109;	//抽奖只有自己
	private final int SET_FORWARD_HISTORY = 110;	//记录分享
	private final int GET_COMMENT_INFO = 111;	//获取评论内容
	private final int SAVE_COMMENT_INFO = 112;	//保存评论内容
	
	/**
	 * Null until the GetLotteryInfo reply arrives; the shake check, the share sheet and the method
	 * popup check it before use.
	 */
	private LotteryDetailInfo detailInfo = null;
	/**
	 * "MyLotteryPageActivity" and "MyPrizeListActivity" turn the page into a result view, "banner"
	 * enables the status labels, and a null or empty name gets its own button rule in initData.
	 */
	private String activityName = "";	//跳转的activity名字
	/**
	 * Set at construction so anonymous listeners and delayed runnables can pass the activity where
	 * a Context is needed.
	 */
	private Context context = this;
	/**
	 * Draws left today as last reported by GetLeftDrawTimes, minus one after each successful
	 * SetOwnLotteryClick; it starts at 0, so until the first report checkCount treats the user as
	 * out of draws.
	 */
	private int leftTimes;	//剩余抽奖次数
	/**
	 * Index into the list returned by GetUserAddress; 0 by default and set by the update
	 * broadcast.
	 */
	private int postion = 0;	//地址修改位置
	
	/**
	 * Parsed in initData from the TemplateID field of the rule JSON; "01" and "02" select
	 * different draw flows.
	 */
	private String templateID = ""; //模板类型
	/**
	 * Run state copied from the detail. "0" lets draws go ahead, while "1", "2" and "3" get the
	 * waiting, ended and not-started labels in initData.
	 */
	private String isRun = "";
	/**
	 * 请求服务器后置回调(所有)
	 */
	OnPostListener onPostListener = new OnPostListener() {
		
		// Every successful reply first dismisses the progress indicator, whichever request
		// finished, then requestTpye selects the handler.
		@SuppressLint("ResourceAsColor")
		@Override
		public void onSuccess(String result, int requestTpye) {
			progressUtil.dismissProgress();
			switch (requestTpye) {
			
			// The whole page depends on the detail, so initData runs only here, after this reply.
			case GETLOTTERYINFO:
				detailInfo = JSONObject.parseObject(result, LotteryDetailInfo.class);
				initData(detailInfo);
				break;

			// Reply to GetAuthorizeList, which the draw button sends for sources other than "11";
			// it lists the user's linked accounts, and lottery() decides between sharing and
			// authorizing.
			case GETAUTHORIZELIST:
				lottery(result);
				break;
				
			// Reply to GetPrize after a shake or to GetPrizeResult on the result view. On the
			// normal page the draw is recorded by setOwnLotteryClick, which acts only for source
			// "11" with draws left; the button is disabled once leftTimes drops below 1.
			case GET_SHAKE_INFO:
				
				if(!"MyLotteryPageActivity".equals(activityName)&&
						!"MyPrizeListActivity".equals(activityName)){
					setOwnLotteryClick();
				}
				if(leftTimes < 1){
					btn_draw.setEnabled(false);
					btn_draw.setBackgroundResource(R.drawable.detailes_partake_btn_focused);
					btn_draw.setTextColor(getResources().getColor(R.color.detailes_partake));
				}
				// Closes any dialog PopDialog still shows before the prize panels change.
				PopDialog.dismissDialog();
				showPrizeInfo(result);
				break;
				
			case GET_ARRDESS:
				
				// Shows the entry at postion, the first by default. A null or empty list shows the
				// submit form instead of the address card.
				List<UserAddress> data = JSONArray.parseArray(result, UserAddress.class);
				if(data != null && data.size()>0){
					layout_sub.setVisibility(View.GONE);
					layout_address.setVisibility(View.VISIBLE);
					tv_name.setText("联系人：" + data.get(postion).getReceiverName());
					tv_phone.setText("电    话：" + data.get(postion).getReceiverPhone());
					// The postcode line is written only when the chosen address has one.
					if(!TextUtils.isEmpty(data.get(postion).getPostCode())){
						tv_post.setText("邮   编：" + data.get(postion).getPostCode());
					}
					tv_address.setText(data.get(postion).getAddress());
				}else{
					layout_sub.setVisibility(View.VISIBLE);
					layout_address.setVisibility(View.GONE);
				}
				break;
			// Reply to GetPrizeWinnerList or GetPrizeWinnerByTime. The normal page joins winners
			// into one HTML line; the two list pages build a table instead.
			case GET_WINNER_LIST:
				List<PrizeInfo> info = JSONArray.parseArray(result, PrizeInfo.class);
				if(!"MyLotteryPageActivity".equals(activityName)&&
						!"MyPrizeListActivity".equals(activityName)){
					StringBuffer sb = new StringBuffer();
					// At most 20 winners are shown. With 35 results infoSize becomes 20 and
					// entries 0 to 19 are appended, each as a red nickname followed by "
					// 获得<grade>  / ".
					int infoSize = info != null ? info.size() : 0;
					if(infoSize >=20){
						infoSize =20;
					}
					if(info != null && infoSize > 0){
						for (int i = 0; i < infoSize; i++) {
							sb.append("<font color='#ea4527'>"+info.get(i).getNickName()+"</font>");
							sb.append("  获得" + info.get(i).getPrizeGrade() + "  / ");
						}
						tv_winner_list.setText(Html.fromHtml(sb.toString()));
					}else{
						tv_winner_list.setText("还没有人中奖，赶快来摇一摇参加吧");
					}
				}else{
					// One inflated row per winner is added to the table, with all columns
					// stretched to share the width.
					table_lay.setVisibility(View.VISIBLE);
					table.setStretchAllColumns(true);  
					for (int i = 0; info != null && i < info.size(); i++) {  
				        View view = View.inflate(context, R.layout.layout_row, null);
				        LinearLayout row = (LinearLayout) view.findViewById(R.id.tableRow);
				        TextView textView1 = (TextView) view.findViewById(R.id.textView1);
				        TextView textView2 = (TextView) view.findViewById(R.id.textView2);
				        TextView textView3 = (TextView) view.findViewById(R.id.textView3);  
				        String phoneNum = info.get(i).getPhoneNumber();
				        if(!TextUtils.isEmpty(phoneNum)){
				        	// Hides the middle digits: "13812345678" becomes "138****5678". The
				        	// substrings take indexes 0–2 and 7–10, so the number needs at least
				        	// 11 characters.
				        	phoneNum = phoneNum.substring(0, 3)+"****"+ phoneNum.substring(7, 11);
				        }
				        String nickName = info.get(i).getNickName();
				        // Names longer than 4 characters keep the first two and the last:
				        // "abcdefg" becomes "ab**g". Names of 4 or fewer are shown unchanged.
				        if(!TextUtils.isEmpty(nickName) && nickName.length() > 4){
				        	nickName = nickName.substring(0,2)+"**"+ nickName.substring(nickName.length()-1);
				        }
				        textView1.setTextColor(context.getResources().getColor(R.color.game_content_color));
				        textView2.setTextColor(context.getResources().getColor(R.color.game_content_color));
				        textView3.setTextColor(context.getResources().getColor(R.color.game_content_color));
				        textView1.setText(info.get(i).getPrizeGrade());  
				        textView2.setText(nickName);  
				        textView3.setText(phoneNum);
				        table.addView(row);
				    }
				}
				break;
			// A successful Weibo bind needs no change on screen.
			case RES_CODE_BIND_WEIBO:
				break;

			// LeftTimes arrives as a string and is parsed to an int. With "3" the line reads
			// 您今天还剩余3次抽奖机会. Below 1 the button is disabled, and for source "11" with template "01"
			// myDrawTime also shows the share-for-a-draw prompt.
			case GET_LEFT_DRAW_TIMES:
				JSONObject json = JSONObject.parseObject(result);
				leftTimes = Integer.parseInt(json.getString("LeftTimes"));
				String str = "<font color='#999999'>您今天还剩余</font><font color='#ea4426'>"
						+ leftTimes
						+ "次</font><font color='#999999'>抽奖机会</font>";
				tv_chance.setText(Html.fromHtml(str));
				if(leftTimes < 1){
					btn_draw.setEnabled(false);
					btn_draw.setBackgroundResource(R.drawable.detailes_partake_btn_focused);
					btn_draw.setTextColor(getResources().getColor(R.color.detailes_partake));
				}
				if("11".equals(lotterySourceID) && "01".equals(templateID)){
					myDrawTime();
				}

				break;
				
			// Any reply marks this lottery as joined in AppCache, but only ReturnValue "1" lowers
			// leftTimes. Template "01" then refreshes the out-of-draws prompt. Template "02"
			// redraws the count and never shows a value below 0, so with 1 left before the draw it
			// shows 0.
			case SET_OWN_LOTTERY_CLICK:
				JSONObject LotteryJson = JSONObject.parseObject(result);
				String returnValue = LotteryJson.getString("ReturnValue");
				AppCache.setParticipate(context, lotteryID);
				if("1".equals(returnValue)){
					leftTimes = leftTimes - 1;
					if("01".equals(templateID)){
						myDrawTime();
						CommonUtil.showToast("抽奖成功", Toast.LENGTH_SHORT);
					}else if("02".equals(templateID)){
						if(leftTimes <0){
							leftTimes = 0;
						}
						String str1 = "<font color='#999999'>您今天还剩余</font><font color='#ea4426'>"
								+ leftTimes
								+ "次</font><font color='#999999'>抽奖机会</font>";
						tv_chance.setText(Html.fromHtml(str1));
					}
				}
				break;
				
			// A recorded share can change the allowance, so the remaining count is fetched again.
			case SET_FORWARD_HISTORY:
				getLeftDrawTimes();
				break;
			// Replaces the list that commentListener indexes, so clicks match the rows just shown.
			case GET_COMMENT_INFO:
				commentData= JSONArray.parseArray(result, CommentInfo.class);
				showComment(commentData);
				break;
			// On success the comments are reloaded so the new one appears.
			case SAVE_COMMENT_INFO:
				JSONObject commentJson = JSONObject.parseObject(result);
				String value = commentJson.getString("ReturnValue");
				if("1".equals(value)){
					CommonUtil.showToast("评论发表成功", Toast.LENGTH_SHORT);
					getCommentInfo();
				}else{
					CommonUtil.showToast("评论发表失败", Toast.LENGTH_SHORT);
				}
				break;
			default:
				break;
			}
		}

		// A failure only dismisses the progress indicator; every view keeps its previous state.
		@Override
		public void onFailure(String result, int requestType) {
			progressUtil.dismissProgress();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_detail);
		// Up to 10 streams can play at once. Both effects load now, so startVibrato and the draw
		// button can later play them by ID.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		hitOkSfx = soundPool.load(this, R.raw.shakeing, 1);
		click_sound = soundPool.load(this, R.raw.click_sound, 1);
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Extras must be read before initView, which uses lotterySourceID and activityName to
		// choose which views are visible.
		Intent data= getIntent();
		if(data!=null){
			lotteryID = data.getStringExtra("lotteryID");
			// Pushes the ID on the shared list so nested detail pages can restore it in onResume
			// and onDestroy can pop it.
			if(!TextUtils.isEmpty(lotteryID)){
				AllLuckyDrawActivity.lotteryIDs.add(lotteryID);
			}
			lotterySourceID =data.getStringExtra("lotterySourceID");
			activityName = data.getStringExtra("activityName");
		}
		initView();
		// The indicator is shown before any request; the first reply, success or failure,
		// dismisses it.
		progressUtil.showProgress(context, getString(R.string.txt_loading));
		getLotteryInfo();
		// Sent alongside the detail request, so it uses the ID from the intent rather than the
		// detail's.
		setLotteryView();
		// Any known source other than "11" hides the shake area; with no source in the intent it
		// stays as laid out until initData.
		if(!TextUtils.isEmpty(lotterySourceID)&&!"11".equals(lotterySourceID)){
			layout_shake.setVisibility(View.GONE);
		}
		// Pairs with unregisterReceiver in onDestroy.
		registerUIReceiver();
	}

	/**
	 * 实例化控件
	 */
	private void initView() {
		
		// Every clickable view routes to this activity's onClick, and comment rows route to
		// commentListener.
		findViewById(R.id.iv_catt_left).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_catt_left).setOnClickListener(this);
		tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
		img_catt_right = (ImageView) findViewById(R.id.img_catt_right);
		btn_draw = (Button) findViewById(R.id.btn_draw);
		tv_catt_name = (TextView) findViewById(R.id.tv_catt_name);
		tv_catt_count = (TextView) findViewById(R.id.tv_catt_count);
		add_chance_tv = (TextView)findViewById(R.id.add_chance_tv);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_post = (TextView) findViewById(R.id.tv_post);
		tv_no_comment = (TextView) findViewById(R.id.tv_no_comment);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_update = (TextView) findViewById(R.id.tv_update);
		tv_chance = (TextView) findViewById(R.id.tv_chance);
		txt_win = (TextView) findViewById(R.id.txt_win);	
		tv_wait = (TextView)findViewById(R.id.tv_wait);
		tv_send = (TextView)findViewById(R.id.tv_send);
		tv_winner_list = (TextView)findViewById(R.id.tv_winner_list);
		
		tv_catt_content = (TextView) findViewById(R.id.tv_catt_content);
		
		iv_catt_image = (ImageView) findViewById(R.id.iv_catt_image);
		iv_catt_photo = (ImageView) findViewById(R.id.iv_catt_photo);
		img_shake = (ImageView) findViewById(R.id.img_shake);
		iv_method = (ImageView) findViewById(R.id.iv_method);
		img_source = (ImageView) findViewById(R.id.img_source);
		
		layout_shake = (RelativeLayout) findViewById(R.id.layout_shake);
		layout_no = (RelativeLayout) findViewById(R.id.layout_no);
		layout_over = (RelativeLayout) findViewById(R.id.layout_over);
		layout_out = (RelativeLayout) findViewById(R.id.layout_out);
		all_businesses_relay = (RelativeLayout) findViewById(R.id.all_businesses_relay);
		layout_time = (RelativeLayout) findViewById(R.id.layout_time);
		tv_catt_resttime = (CustomDigitalClock) findViewById(R.id.tv_catt_resttime);
		choujiang_linear = (LinearLayout) findViewById(R.id.choujiang_linear);
		
		layout_ziyou_over = (RelativeLayout) findViewById(R.id.layout_ziyou_over);
		layout_win = (LinearLayout) findViewById(R.id.layout_win);
		layout_sub = (LinearLayout) findViewById(R.id.layout_sub);
		layout_label = (LinearLayout) findViewById(R.id.layout_label);
		layout_comment = (RelativeLayout) findViewById(R.id.layout_comment);
		layout_address = (LinearLayout) findViewById(R.id.layout_address);
		layout_all = (LinearLayout) findViewById(R.id.layout_all);
		btn_sub = (Button) findViewById(R.id.btn_sub);
		weibo_lay = (View) findViewById(R.id.weibo_lay);
		weixin_lay = (View) findViewById(R.id.weixin_lay);
		my_activity_lay = (View) findViewById(R.id.my_activity_lay);
		table_lay = (View) findViewById(R.id.table_lay);
		state_lay = (View) findViewById(R.id.state_lay);
		table = (TableLayout)findViewById(R.id.table);  
		listView = (MyListView)findViewById(R.id.listView);
		listView.setOnItemClickListener(commentListener);
		et_comment = (EditText)findViewById(R.id.et_comment);
		// MyTextWater is given tv_send so it can react to typing; onClick resets tv_send's color
		// after a comment is sent.
		MyTextWater myTextWater = new MyTextWater(context,tv_send);
		et_comment.addTextChangedListener(myTextWater);
		/**获取滚动控件对象*/
		myScrollView = (MyScrollView) findViewById(R.id.scrollView);
		/**设置滚动事件*/
		myScrollView.setOnScrollListener(this);
		
		// The adapter starts with the empty list built at construction; showComment passes each
		// new list to notifyData.
		adapter = new CommentInfoAdapter(context, commentData);
		listView.setAdapter(adapter);
		// The layout must give img_shake an animation-list background, or this cast fails. The
		// frames start here and are not stopped in this class.
		animationDrawable = (AnimationDrawable) img_shake.getBackground();
		animationDrawable.start();
		
		// The how-to icon shows for sources "02" and "11". The next block hides it again for the
		// two list pages, along with the draw row, the timer and the share icon.
		if("02".equals(lotterySourceID)||"11".equals(lotterySourceID)){
			iv_method.setVisibility(View.VISIBLE);
		}
		
		if("MyLotteryPageActivity".equals(activityName) ||
				"MyPrizeListActivity".equals(activityName)){
			iv_method.setVisibility(View.GONE);
			choujiang_linear.setVisibility(View.INVISIBLE);
			layout_time.setVisibility(View.GONE);
			tv_catt_title.setText("开奖详情");
			img_catt_right.setVisibility(View.GONE);
		}else{
			tv_catt_title.setText("详情");
			img_catt_right.setVisibility(View.VISIBLE);
		}
		
		img_catt_right.setOnClickListener(this);
		iv_method.setOnClickListener(this);
		layout_shake.setOnClickListener(this);
		all_businesses_relay.setOnClickListener(this);
		btn_draw.setOnClickListener(this);
		tv_update.setOnClickListener(this);	//修改收货地址
		btn_sub.setOnClickListener(this);	//提交收货地址
		tv_send.setOnClickListener(this);	//提交评论内容
		// Creates the WeChat SDK handle for this activity.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");//将该app注册到微信
	}

	/**
	 * 给界面赋值
	 * @param detailInfo
	 */
	@SuppressLint("ResourceAsColor")
	private void initData(LotteryDetailInfo detailInfo) {
		
		// The server's IDs replace the intent's static values, and the source ID is pushed so
		// onDestroy can pop it.
		String endTime = detailInfo.getLotteryEndtime();
		isRun = detailInfo.getIsRun();	//抽奖状态
		authorID = detailInfo.getAuthorID();
		lotteryID = detailInfo.getLotteryID();
		lotterySourceID = detailInfo.getLotterySourceID();
		lotterySourceIDs.add(lotterySourceID);
		String lotteryRule = detailInfo.getLotteryRule();
		// The lottery rule is itself a JSON string, so it is parsed a second time to read
		// TemplateID.
		templateID = JSONObject.parseObject(lotteryRule).getString("TemplateID");
		tv_catt_name.setText(detailInfo.getAuthorNickName());
		tv_catt_content.setText(detailInfo.getContentText());
		
		// Source "11" on the normal page: a logged-out user sees a login prompt, the remaining
		// count is requested (that call needs both user ID and token), and the participant count
		// is shown in red.
		if("11".equals(lotterySourceID) && !"MyLotteryPageActivity".equals(activityName)
				&& !"MyPrizeListActivity".equals(activityName)){
			if("01".equals(templateID)){
				iv_method.setVisibility(View.VISIBLE);
			}
			String userId = SP.getStringSP(context, "userID", "");
			if(TextUtils.isEmpty(userId)){
				String str = "<font color='#999999'>快登录参加摇奖</font>";
				tv_chance.setText(Html.fromHtml(str));
			}
			getLeftDrawTimes();
			tv_catt_count.setVisibility(View.VISIBLE);
			String  participatePersons = "已有" + "<font color='#ea4526'>" + detailInfo.getClickNumber() +"</font>"+ "人参与";
			tv_catt_count.setText(Html.fromHtml(participatePersons));
		}
		
		// 加载图片
		LoadImage.loadListImg(context, detailInfo.getImageUrl(),
				iv_catt_image);
		// 加载用户头像
		LoadImage.loadHeadImg(detailInfo.getAuthorIconUrl(),
				iv_catt_photo);
		// The result of setEndTime feeds the button rules below; with no end time, flag stays
		// false.
		boolean flag = false;
		// The end time must follow yyyy/MM/dd HH:mm:ss to be parsed.
		if(!TextUtils.isEmpty(endTime)){
			flag = tv_catt_resttime.setEndTime(
					MyDateUtils.parseDate(endTime, "yyyy/MM/dd HH:mm:ss").getTime());
		}
		
		// Source "11" with template "01": flag true with isRun "0" disables the button. isRun "1"
		// from a banner or the lottery page, or "2" or "3" from a banner, switches to the status
		// panel through drawState. A caller with no name keeps the button only when flag is false
		// and isRun is "0". A missing end time shows a zeroed countdown and disables the button.
		if("11".equals(lotterySourceID)){
			if(!TextUtils.isEmpty(endTime) && "01".equals(templateID)){
				if(flag && "0".equals(isRun)){	//自由时间
					btn_draw.setEnabled(false);
					btn_draw.setBackgroundResource(R.drawable.detailes_partake_btn_focused);
					btn_draw.setTextColor(getResources().getColor(R.color.detailes_partake));
				}else if("1".equals(isRun) && ("banner".equals(activityName) 
						|| "MyLotteryPageActivity".equals(activityName))){
					tv_wait.setText("等待开奖");
					drawState();
				}else if("2".equals(isRun) && "banner".equals(activityName)){
					tv_wait.setText("已经结束");
					drawState();
				}else if("3".equals(isRun) && "banner".equals(activityName)){
					tv_wait.setText("尚未开始");
					drawState();
				}
				if(TextUtils.isEmpty(activityName)){
					if(flag || !"0".equals(isRun)){
						btn_draw.setEnabled(false);
						btn_draw.setBackgroundResource(R.drawable.detailes_partake_btn_focused);
						btn_draw.setTextColor(getResources().getColor(R.color.detailes_partake));
					}
				}
			}else if(TextUtils.isEmpty(endTime)){	
				tv_catt_resttime.setText("剩余时间："+"0天"+"0"+"时"+"0分"+"0秒");
				btn_draw.setEnabled(false);
				btn_draw.setBackgroundResource(R.drawable.detailes_partake_btn_focused);
				btn_draw.setTextColor(getResources().getColor(R.color.detailes_partake));
			}
		}else if("01".equals(lotterySourceID) || "02".equals(lotterySourceID)){
			if(flag || !"0".equals(isRun)){
				btn_draw.setEnabled(false);
				btn_draw.setBackgroundResource(R.drawable.detailes_partake_btn_focused);
				btn_draw.setTextColor(getResources().getColor(R.color.detailes_partake));
			}
		}
		
		// The two list pages show results only. Sources "01" and "02" get their share panel.
		// Source "11" gets the status panel for template "01" with isRun "0", or the prize result
		// and winner table for "01" with isRun "2" and for templates "02" and "03". Every other
		// caller goes through myLotteryType.
		if("MyLotteryPageActivity".equals(activityName)||
				"MyPrizeListActivity".equals(activityName)){
			my_activity_lay.setVisibility(View.GONE);
			if("01".equals(lotterySourceID)){
				weibo_lay.setVisibility(View.VISIBLE);
			}else if("02".equals(lotterySourceID)){
				weixin_lay.setVisibility(View.VISIBLE);
			}else if("11".equals(lotterySourceID)){
				layout_shake.setVisibility(View.GONE);
				if("01".equals(templateID)){
					if("0".equals(isRun)){
						state_lay.setVisibility(View.VISIBLE);
					}else if("2".equals(isRun)){
						my_activity_lay.setVisibility(View.VISIBLE);
						getPrizeResult();
						getWinnerList();
					}
				}else if("02".equals(templateID)||"03".equals(templateID)){
					my_activity_lay.setVisibility(View.VISIBLE);
					getPrizeResult();
					getWinnerList();
				}
			}
		}else{
			myLotteryType(detailInfo);
		}
		setSourceImg(detailInfo.getLotterySourceID());
		
		// timeEnd disables the draw button; remainFiveMinutes does nothing.
		tv_catt_resttime.setClockListener(new CustomDigitalClock.ClockListener() {
			@Override
			public void remainFiveMinutes() {

			}
			@Override
			public void timeEnd() {
				btn_draw.setEnabled(false);
				btn_draw.setBackgroundResource(R.drawable.detailes_partake_btn_focused);
				btn_draw.setTextColor(getResources().getColor(R.color.detailes_partake));
			}
		});
	}

	/**
	 * Swaps the countdown for the status panel, whose label initData sets first, and disables the
	 * draw button.
	 */
	private void drawState(){
		layout_time.setVisibility(View.GONE);
		state_lay.setVisibility(View.VISIBLE);
		btn_draw.setEnabled(false);
		btn_draw.setBackgroundResource(R.drawable.detailes_partake_btn_focused);
		btn_draw.setTextColor(getResources().getColor(R.color.detailes_partake));
	}
	
	//sourceID：01为微博，02为微信，其它为默认
	private void setSourceImg(String sourceId){
		// A null or empty ID leaves the icon as laid out; any other ID besides "01" and "02" gets
		// the default icon.
		if(!TextUtils.isEmpty(sourceId)){
			if("01".equals(sourceId)){
				img_source.setBackgroundResource(R.drawable.list_sina_icon);
			}else if("02".equals(sourceId)){
				img_source.setBackgroundResource(R.drawable.list_weixin_icon);
			}else{
				img_source.setBackgroundResource(R.drawable.list_default_icon);
			}
		}
	}
	
	/**
	 * Sets up the normal page by template. Source "11" also shows the shop entry. Template "01"
	 * hides the shake area. Template "02" shows the shake area and result panel, hides the timer
	 * and draw row, starts a ShakeListener that calls checkCount, and requests the winners by
	 * time.
	 */
	private void myLotteryType(LotteryDetailInfo detailInfo){
		String lotterySourceID = detailInfo.getLotterySourceID();
		if("11".equals(lotterySourceID)){
			all_businesses_relay.setVisibility(View.VISIBLE);
		}
		String lotteryRule = detailInfo.getLotteryRule();
		String templateID = JSONObject.parseObject(lotteryRule).getString("TemplateID");
		if("01".equals(templateID)){
			layout_shake.setVisibility(View.GONE);
		}else if("02".equals(templateID)){
			my_activity_lay.setVisibility(View.VISIBLE);
			layout_shake.setVisibility(View.VISIBLE);
			layout_time.setVisibility(View.GONE);
			choujiang_linear.setVisibility(View.INVISIBLE);
			// Only this branch creates shakeListener, so stopListener and startListener do nothing
			// on every other page.
			shakeListener = new ShakeListener(context);
	        shakeListener.setOnShakeListener(listener);
	        shakeListener.setCanShake(true);
	        getPrizeWinnerByTime();
		}
	}
	
	/**摇一摇事件监听事件*/
	ShakeListener.OnShakeListener listener = new ShakeListener.OnShakeListener() {
		@Override
		public void onShake() {
			checkCount();	//判断摇一摇逻辑
		}
	};
	/**
	 * 验证登陆、时间、抽奖结果等,进行摇一摇事件
	 */
	private void checkCount() {
		// A logged-out user gets the shake dialog and vibration, then the login page after 1000
		// ms. Shaking is stopped first so more shakes cannot stack dialogs, and onResume starts it
		// again on return.
		String userID = SP.getStringSP(context, "userID", "");
		if(TextUtils.isEmpty(userID)){
			stopListener();
			PopDialog.showDialog(context);
			startVibrato();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					mVibrator.cancel();
					PopDialog.dismissDialog();
				}
			}, 1000);
		}else{
			// The run state is read from detailInfo. Empty or other values, "3" included, ignore
			// the shake. "0" draws when leftTimes is above 0 and shows the out-of-draws panel
			// otherwise. "1" and "2" show the finished panel.
			String isRun = "";
			if(detailInfo != null){
				isRun = detailInfo.getIsRun();
			}
			if(!TextUtils.isEmpty(isRun)){
				if("0".equals(isRun)){
					if(leftTimes > 0){
						canDraw();
					}else{
						outDraw();
					}
				}else if("1".equals(isRun) || "2".equals(isRun)){
					stopDraw();
				}
			}
		}
	}

	/**
	 * 抽奖已经结束
	 */
	private void stopDraw(){
		// stopDraw, outDraw and canDraw share one pattern: hide old panels, pause shaking, show
		// the dialog with vibration and sound, and after 2000 ms close it, resume shaking and act.
		layout_over.setVisibility(View.GONE);
		stopListener();
		PopDialog.showDialog(context);
		startVibrato();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mVibrator.cancel();
				PopDialog.dismissDialog();
				startListener();
				layout_over.setVisibility(View.VISIBLE);
			}
		}, 2000);
	}
	/**
	 * 不能抽奖，剩余没机会了
	 */
	private void outDraw(){
		layout_out.setVisibility(View.GONE);
		layout_no.setVisibility(View.GONE);
		layout_all.setVisibility(View.GONE);
		stopListener();
		PopDialog.showDialog(context);
		startVibrato();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mVibrator.cancel();
				PopDialog.dismissDialog();
				startListener();
				layout_out.setVisibility(View.VISIBLE);
			}
		}, 2000);
	}
	/**
	 * 可以抽奖
	 */
	private void canDraw(){
		// After the delay the click is recorded and GetPrize is sent. Its reply comes back under
		// GET_SHAKE_INFO, where showPrizeInfo picks the panel.
		layout_over.setVisibility(View.GONE);
		layout_no.setVisibility(View.GONE);
		layout_all.setVisibility(View.GONE);
		stopListener();
		PopDialog.showDialog(context);
		startVibrato();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				PopDialog.dismissDialog();
				SetLotteryClick();
				getShakeInfo();
				mVibrator.cancel();
				startListener();
				AppCache.setParticipate(context, lotteryID);
			}
		}, 2000);
	}
	
	/**
	 * Pattern values alternate off and on times in milliseconds, starting with off: wait 500,
	 * vibrate 200, wait 500, vibrate 200; -1 plays it once. The shake sound plays at rate 1.2 only
	 * when sound is switched on in AppCache.
	 */
	public void startVibrato() {
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1); // 震动节奏数组，不重复
		if(AppCache.getIsOpenSound(context)){
			soundPool.play(hitOkSfx, 1f, 1f, 0, 0, 1.2f);	//播放音频
		}
	}
	
	/**
	 * 停止摇一摇监听
	 */
	private void stopListener(){
		// shakeListener is null unless myLotteryType set up a template "02" page, so the check
		// keeps this safe to call from onPause and onDestroy.
		if(shakeListener != null){
			shakeListener.setCanShake(false);
			shakeListener.stop();
		}
	}
	/**
	 * 开始摇一摇监听
	 */
	private void startListener(){
		if(shakeListener != null){
			shakeListener.setCanShake(true);
			shakeListener.start();
		}
	}

	/**获取中奖名单
	 * 
	 */
	private void getWinnerList() {	
		// Called only from the list-page branch, so its GET_WINNER_LIST reply is drawn as the
		// table.
		NetWorkUtils.getResultDoPost(context,
				"GetPrizeWinnerList",MyConst.argWinnerList,
				new Object[]{lotteryID},
				onPostListener,GET_WINNER_LIST);
	}

	/**是否中奖结果
	 * 
	 */
	private void getPrizeResult() {	
		// Fetches this user's own draw result. The reply shares GET_SHAKE_INFO with a live shake,
		// so the same prize panels show, but on the list pages no click is recorded.
		String userID = SP.getStringSP(context, "userID", "");
		String token = SP.getStringSP(context, "token", "");
		NetWorkUtils.getResultDoPost(context,
				"GetPrizeResult",MyConst.argPrizeResult,
				new Object[]{userID,token,lotteryID},
				onPostListener,GET_SHAKE_INFO);
	}
	
	/**
	 * 摇一摇是否有奖品及奖品信息
	 */
	private void getShakeInfo() {	
		// This call sends lottery, user and token in that order, unlike GetPrizeResult; each
		// follows its own MyConst argument names.
		String userID = SP.getStringSP(context, "userID", "");
		String token = SP.getStringSP(context, "token", "");
		NetWorkUtils.getResultDoPost(context,
				"GetPrize",MyConst.argGetPrize,
				new Object[]{lotteryID,userID,token},
				onPostListener,GET_SHAKE_INFO);
	}
	
	/**
	 * 获取详情页信息
	 */
	private void getLotteryInfo() {
		// With an empty ID no request is sent.
		if(!TextUtils.isEmpty(lotteryID)){
			NetWorkUtils.getResultDoPost(context,
					"GetLotteryInfo",new String[]{"LotteryID"},new Object[]{lotteryID},
					onPostListener,
					GETLOTTERYINFO);
		}
	}
	
	/**
	 * 设置浏览次数接口
	 */
	private void setLotteryView(){
		if(!"MyLotteryPageActivity".equals(activityName)&&
				!"MyPrizeListActivity".equals(activityName)){
			// A logged-out viewer is counted under user ID "0".
			String userid = SP.getStringSP(this, "userID", "0");
			NetWorkUtils.getResultDoPost(context,
					"SetLotteryView",MyConst.argSetLotteryView,
					new Object[]{userid,lotteryID},
					onPostListener,
					SETLOTTERYVIEW);
		}
	}
	
	/**
	 * 设置点击次数接口
	 */
	private void SetLotteryClick(){
		// Sent on every draw button press and after every shake draw, with user ID "0" when logged
		// out.
		String userid = SP.getStringSP(this, "userID", "0");
		NetWorkUtils.getResultDoPost(context,
				"SetLotteryClick",MyConst.argSetLotteryClick,
				new Object[]{userid,lotteryID},
				onPostListener,
				SETLOTTERYCLICK);
	}
	
	/** 
	 * 获取今天剩余抽奖次数
	 */
	private void getLeftDrawTimes(){
		// Only source "11" on the normal page has a daily count. The call needs both user ID and
		// token, so a logged-out user keeps the old leftTimes.
		if("11".equals(lotterySourceID) && !"MyPrizeListActivity".equals(activityName)
				&& !"MyLotteryPageActivity".equals(activityName)){
			String userid = SP.getStringSP(context, "userID", "");
			String token = SP.getStringSP(context, "token", "");
			if(!TextUtils.isEmpty(userid)&&!TextUtils.isEmpty(token)){
				NetWorkUtils.getResultDoPost(context,
						"GetLeftDrawTimes",MyConst.argGetLeftDrawTimes,
						new Object[]{userid,lotteryID,token},
						onPostListener,
						GET_LEFT_DRAW_TIMES);
			}
		}
	}
	
	/**
	 * 设置自己客户端的点击次数
	 */
	private void setOwnLotteryClick(){
		// Does nothing outside source "11" or when no draws are left. It sends the device ID and
		// the value "01" with user, lottery and token; the reply under SET_OWN_LOTTERY_CLICK
		// lowers leftTimes.
		if("11".equals(lotterySourceID)){
			if(leftTimes <= 0){
				return;
			}
			String userid = SP.getStringSP(this, "userID", "");
			String token = SP.getStringSP(this, "token", "");
			String deviceID = LuckDrawApplication.getInstance().getDeviceId_2();
			if(!TextUtils.isEmpty(userid)&&!TextUtils.isEmpty(token)){
				NetWorkUtils.getResultDoPost(context,
						"SetOwnLotteryClick",MyConst.argSetOwnLotteryClick,
						new Object[]{userid,lotteryID,token,"01",deviceID},
						onPostListener,
						SET_OWN_LOTTERY_CLICK);
			}
		}
	}
	
	/**
	 * Author ID copied from the detail in initData; the shop entry opens only when it is
	 * non-empty.
	 */
	private String authorID;
	/**
	 * 获取抽奖所需要满足的条件
	 */
	private void getAuthorizeList() {
		// Source "11" is skipped, so the draw button starts no share flow for it; other sources
		// get the linked-account list for lottery().
		if(!"11".equals(lotterySourceID)){
			String userID = SP.getStringSP(context, "userID", "");
			String token = SP.getStringSP(context, "token", "");
			NetWorkUtils.getResultDoPost(context,
					"GetAuthorizeList",MyConst.argGetAuthorizeList,
					new Object[]{userID,token},
					onPostListener,
					GETAUTHORIZELIST);
		}
	}
	
	/**
	 * 获取用户地址
	 */
	private void getReceivePrizeAddress(){
		// The reply is handled under GET_ARRDESS, which shows the entry at postion.
		String userId = SP.getStringSP(this, "userID", "");
		String token = SP.getStringSP(this, "token", "");
		NetWorkUtils.getResultDoPost(context,
				"GetUserAddress",MyConst.argGetUserAddress,
				new Object[]{userId,token},
				onPostListener,
				GET_ARRDESS);
	}
	
	/**
	 * 反馈摇一摇结果
	 */
	private void showPrizeInfo(String result){
			
		// prizeID "0" shows the no-prize panel. Any other ID shows the win text "您中了G,奖品为N" for
		// grade G and name N: everything up to 奖品为 is white and the name is txt_win_color. Then
		// the address is fetched for the win panel.
		PrizeInfo prizeInfo = new PrizeInfo();	//奖品信息
		prizeInfo = JSONObject.parseObject(result,PrizeInfo.class);
		String prizeID = prizeInfo.getPrizeID();
		if("0".equals(prizeID)){
			layout_no.setVisibility(View.VISIBLE);
			layout_win.setVisibility(View.GONE);
		}else{
			layout_no.setVisibility(View.GONE);
			layout_all.setVisibility(View.VISIBLE);
			layout_win.setVisibility(View.VISIBLE);
			String grade = "您中了" + prizeInfo.getPrizeGrade() + ",奖品为";
			String prizeName = prizeInfo.getPrizeName();
			
			String text = grade + prizeName;
			//更改字体颜色
			txt_win.setTextColor(R.color.white);
			SpannableStringBuilder ssb = new SpannableStringBuilder(text);
	        ForegroundColorSpan fc1 = new ForegroundColorSpan(getResources().getColor(R.color.white)); 
	        ForegroundColorSpan fc2 = new ForegroundColorSpan(getResources().getColor(R.color.txt_win_color)); 
	        ssb.setSpan(fc1, 0, grade.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        ssb.setSpan(fc2, grade.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        txt_win.setText(ssb);
			getReceivePrizeAddress();
		}
	}
	/**
	 * 收货地址修改广播接收器
	 */
	private class UpdateAddressInfo extends BroadcastReceiver {	//广播
		@Override
		public void onReceive(Context context, Intent intent) {
			// Without an intent the previous index stays; the address list is reloaded either way.
			if(intent!=null){
				postion = intent.getIntExtra("postion", 0);
			}
			getReceivePrizeAddress();
		}
	}
	// 注册广播接收者
	private void registerUIReceiver() {  
	    // 设置要接收的事件  
	    IntentFilter filter = new IntentFilter();  
	    filter.addAction(ACTION_UPDATE_ADDR);	//修改收货信息广播
	    addressInfo = new UpdateAddressInfo();
	    // Pairs with unregisterReceiver in onDestroy.
	    this.registerReceiver(addressInfo, filter);  
	}
	
	/**
	 * 授权获得操作
	 * @param result
	 */
	@SuppressLint("NewApi")
	private void lottery(String result) {

		// The reply is dropped until the detail has loaded, since the source ID and rule come from
		// it.
		if(detailInfo == null){
			return;
		}
		Boolean isBindWeibo = false;
		// Scans the linked accounts. A Weibo entry ("01") is written through AccessTokenKeeper and
		// marks the user as bound.
		if(!TextUtils.isEmpty(result)){
			
			JSONArray  jsonArray = JSONArray.parseArray(result);
			for (int i = 0; i < jsonArray.size(); i++) {
				
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String SourceID = jsonObject.getString("SourceID");
				if("01".equals(SourceID)){
					WeiBoInfo weiBoInfo = JSONObject.parseObject(jsonArray
							.getJSONObject(i).toJSONString(), WeiBoInfo.class);
					AccessTokenKeeper.writeAccessTokenFormBack(context, weiBoInfo);
					isBindWeibo = true;
				} 
			}
		}
		if("01".equals(detailInfo.getLotterySourceID())){

			lotteryRule = JSONObject.parseObject(detailInfo.getLotteryRule(),
					LotteryRule.class);
			
			mAccessToken = AccessTokenKeeper
					.readAccessToken(this);
			// The stored token's expiry in milliseconds becomes a Date. The share page opens
			// directly only when bound and MyDateUtils.dateCompare of that expiry against now is
			// not -1; otherwise weiBoAuth starts, and AuthListener opens the page on success.
			long expires_in= mAccessToken.getExpiresTime();
			Date expDate=new Date();
			expDate.setTime(expires_in);
			// 判断是否绑定微博
			if (isBindWeibo && MyDateUtils.dateCompare(expDate, new Date())!=-1) {
				Intent shareIntent = new Intent(this, ShareSinaActivity.class);
				shareIntent.putExtra("lotteryID", lotteryID);
				shareIntent.putExtra("lotteryRule", lotteryRule);
				shareIntent.putExtra("contentText", detailInfo.getContentText());
				shareIntent.putExtra("nickName", detailInfo.getAuthorNickName());
				startActivity(shareIntent);
			} else {
				weiBoAuth();
			}
		}else if("02".equals(detailInfo.getLotterySourceID())){
			// WeChat must be installed and must support the API; otherwise a toast shows and
			// nothing is copied or recorded.
			IWXAPI api = LuckDrawApplication.api;
			if (!api.isWXAppInstalled()) {
				CommonUtil.showToast("请先安装微信应用", Toast.LENGTH_SHORT);
				return;
			}
			if (!api.isWXAppSupportAPI()) {
				CommonUtil.showToast("请先更新微信应用", Toast.LENGTH_SHORT);
				return;
			}
			// OperationType "1" copies the author nickname and "2" the content URL; any other
			// value leaves the clipboard as it was.
			JSONObject jsonObject = JSON.parseObject(detailInfo.getLotteryRule());
			String operationType = jsonObject.getString("OperationType");
			// 复制到剪切板
			@SuppressWarnings("deprecation")
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			if("1".equals(operationType)){
				cmb.setText(detailInfo.getAuthorNickName());
			}else if("2".equals(operationType)){
				cmb.setText(detailInfo.getContentURL());
			}
			Intent intent = new Intent();   
			// Opens WeChat's launcher screen by explicit component. FLAG_ACTIVITY_NEW_TASK starts
			// it in its own task, and participation is recorded once the launch is requested.
			ComponentName cmp=new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");  
			intent.setAction(Intent.ACTION_MAIN);   
			intent.addCategory(Intent.CATEGORY_LAUNCHER);   
			intent.setComponent(cmp);   
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);      
			startActivity(intent);  
			AppCache.setParticipate(context, lotteryID);
       }
	}

	@Override
	public void onClick(View v) {
		
		// One Intent is prepared up front; each case that navigates sets its own target.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_draw:		//立即抽奖
			// A login is required. After that come the click sound, the out-of-draws prompt for
			// source "11", GetAuthorizeList for other sources, SetOwnLotteryClick for "11" with
			// draws left, and the click count. Each call checks the source itself, so all of them
			// run on every press.
			String userId = SP.getStringSP(this, "userID", "");
			if(TextUtils.isEmpty(userId)){
				startLogin();
				break;
			}else{
				if(AppCache.getIsOpenSound(context)){
					soundPool.play(click_sound, 1f, 1f, 0, 0, 1.2f);	//播放立即抽奖音频
				}
				if("11".equals(lotterySourceID)){
					myDrawTime();
				}
				getAuthorizeList();
				setOwnLotteryClick();
				SetLotteryClick();
			}
			break;
		case R.id.all_businesses_relay:	//进入抽奖店铺
			// authorID is set only in initData together with detailInfo, so a non-empty ID means
			// the detail is loaded.
			if(!TextUtils.isEmpty(authorID)){
				intent.setClass(context, AllLuckyDrawActivity.class);
				intent.putExtra("authorID", authorID);
				intent.putExtra("IconURL", detailInfo.getAuthorIconUrl());
				intent.putExtra("shopName", detailInfo.getAuthorNickName());
				startActivity(intent);
			}
			break;
		case R.id.iv_method:	
			// The WeChat method text names the author from the detail, so it waits for the detail.
			if(detailInfo != null){
				showMethodWindow();
			}
			break;
		// Changing an address and first submitting one both open the same page with the extra
		// "prize".
		case R.id.tv_update:		//修改收货地址
			intent.setClass(context, ReceivePrizeAddressActivity.class);
			intent.putExtra("prize", "prize");
			startActivity(intent);
			break;
		case R.id.tv_send:		//发表评论信息
			// A logged-out user goes to login and the typed text stays. Otherwise the text is
			// sent, the box is cleared and the send label returns to explain_color.
			String comment = et_comment.getText().toString().trim();
			String userID = SP.getStringSP(this, "userID", "");
			String token = SP.getStringSP(this, "token", "");
			if(TextUtils.isEmpty(userID)||TextUtils.isEmpty(token)){
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
			}else{
				saveCommentInfo(comment);
				et_comment.setText("");
				tv_send.setTextColor(getResources().getColor(R.color.explain_color));
			}
			break;
		case R.id.btn_sub:	//提交收货地址
			intent.setClass(context, ReceivePrizeAddressActivity.class);
			intent.putExtra("prize", "prize");
			startActivity(intent);
			break;
		case R.id.iv_catt_left:
			finish();
			break;
		case R.id.img_catt_right:	//分享
			// Every share target reads the detail, so nothing is offered until it has arrived.
			if(detailInfo != null){
				showShareWindow();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 分享后抽奖次数变化文面
	 */
	private void myDrawTime(){
		// With no draws left and isRun "0", shows the share-for-a-draw prompt and disables the
		// button; in every other case it hides the prompt.
		if(leftTimes <= 0){
			if(!TextUtils.isEmpty(isRun)&&"0".equals(isRun)){
				layout_ziyou_over.setVisibility(View.VISIBLE);
				String str = "<font color='#333333'>分享该抽奖活动可增加</font><font color='#ea4426'>一次</font><font color='#333333'>抽奖机会</font>";
				add_chance_tv.setText(Html.fromHtml(str));
				btn_draw.setEnabled(false);
				btn_draw.setBackgroundResource(R.drawable.detailes_partake_btn_focused);
				btn_draw.setTextColor(getResources().getColor(R.color.detailes_partake));
			}else{
				layout_ziyou_over.setVisibility(View.GONE);
			}
			return;
		}else{
			layout_ziyou_over.setVisibility(View.GONE);
		}
	}
	/**
	 * 跳转到登陆页面
	 */
	private void startLogin() {
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		startActivity(intent);
	}
 
	//弹出提示信息
	private void showMethodWindow() {
		
		// Nothing shows without a source ID. For "02", "XXX" in weixin_method becomes the quoted
		// nickname, so Shop appears as "Shop" in quotes. For "11" my_method is shown, and other
		// sources keep the layout's text.
		View view = View.inflate(context, R.layout.layout_home_detail_method, null);
		TextView tv_method = (TextView)view.findViewById(R.id.tv_method);
		if(!TextUtils.isEmpty(lotterySourceID)){
			if("02".equals(lotterySourceID)){	//微信
				String weixin_method = getResources().getString(R.string.weixin_method);
				String authorNickName = detailInfo.getAuthorNickName();
				weixin_method = weixin_method.replace("XXX", "\""+authorNickName+"\"");
				tv_method.setText(weixin_method);
			}else if("11".equals(lotterySourceID)){//自有活动
				String my_method = getResources().getString(R.string.my_method);
				tv_method.setText(my_method);
			}
			
			// A full-screen, focusable popup, shown above the bottom edge by the draw row's height
			// plus 20 pixels.
			methodPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			ColorDrawable cd = new ColorDrawable(0x80000000);
			methodPopup.setBackgroundDrawable(cd);
			methodPopup.setOutsideTouchable(true);
			methodPopup.setAnimationStyle(android.R.style.Animation_Toast);
			methodPopup.setTouchable(true);
			methodPopup.setFocusable(true);
			methodPopup.showAtLocation(choujiang_linear, Gravity.BOTTOM, 0,
					(choujiang_linear.getHeight()+20));
			methodPopup.update();
			
			// Any touch on the popup closes it; returning false leaves the event unconsumed.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (methodPopup != null && methodPopup.isShowing()) {
						methodPopup.dismiss();
						methodPopup = null;
					}
					return false;
				}
			});
		}
	}
	
	/**
	 * 展示分享弹出框
	 */
	private void showShareWindow() {
		
		// Builds the share sheet; each share button acts, then closes the sheet through
		// shareWindowClose.
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.share_view, null, false);
		TextView img_weibo = (TextView) popupWindow_view.findViewById(R.id.img_weibo);
		TextView img_weixin = (TextView) popupWindow_view.findViewById(R.id.img_weixin);
		TextView img_pengyouquan = (TextView) popupWindow_view.findViewById(R.id.img_pengyouquan);
		Button btn_cancle = (Button) popupWindow_view.findViewById(R.id.btn_cancle);
		img_weibo.setOnClickListener(new WeiboClickListener());//微博
		img_weixin.setOnClickListener(new WeixinClickListener());//微信
		btn_cancle.setOnClickListener(new CancleListener());//取消
		img_pengyouquan.setOnClickListener(new PengyouquanClickListener());//朋友圈

		popupWindow = new PopupWindow(popupWindow_view,
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		
		// Anchored at the bottom; the share icon only provides the window to attach to.
		popupWindow.showAtLocation(img_catt_right, Gravity.BOTTOM, 0, 0);
		// A touch anywhere on the sheet closes it, and returning false lets the touch continue.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				shareWindowClose();
				return false;
			}
		});
	}
	
	/**
	 * 关闭分享窗口
	 */
	private void shareWindowClose() {
		// Nulled after dismissal, so a second call does nothing.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	
	/**
	 * 微博授权
	 */
	private void weiBoAuth(){
			
		// SsoHandler runs the Weibo login with this app key, redirect and scope list; the result
		// arrives through onActivityResult and AuthListener.
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(this, mAuthInfo);
        mSsoHandler.authorize(new AuthListener());
        
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The handler exists only after weiBoAuth. Forwarding the result lets it finish the SSO
		// login and call AuthListener.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Receives the result of the Weibo login started by weiBoAuth.
	 */
	class AuthListener implements WeiboAuthListener {
		@Override
        public void onComplete(Bundle values) {
			// A valid token is saved, the share page opens with the rule lottery() parsed, and the
			// Weibo profile is fetched so bindWeibo can link the account on the server.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(context, mAccessToken);
				Toast.makeText(context,"授权成功",
						Toast.LENGTH_SHORT).show();
				Intent shareIntent = new Intent(context, ShareSinaActivity.class);
				shareIntent.putExtra("lotteryID", lotteryID);
				shareIntent.putExtra("lotteryRule", lotteryRule);
				shareIntent.putExtra("contentText", detailInfo.getContentText());
				shareIntent.putExtra("nickName", detailInfo.getAuthorNickName());
				startActivity(shareIntent);
				getWeiboUserInfo(mAccessToken);
			} else {
				// An invalid session is only logged, and the page stays open.
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained a code";
				}
				System.out.println("message:" + message);
				
			}
		}
		@Override
        public void onCancel() {
			// Cancelling or failing the authorization closes the whole detail page.
			System.out.println("取消授权");
			finish();
		}
		@Override
        public void onWeiboException(WeiboException e) {
			System.out.println("Auth exception : " + e.getMessage());
			finish();
		}
	}
	
	/**
	 * 取消按钮监听器
	 */
	class CancleListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			shareWindowClose();
		}
	}
	
	/**
	 * 微信按钮监听器
	 */
	class WeixinClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// isWeiXinShare is set before the request is sent; only onDestroy clears it.
			isWeiXinShare = true;
			shareWeixin(detailInfo, false);
			shareWindowClose();
		}
	}

	/**
	 * 朋友圈按钮监听器
	 */
	class PengyouquanClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			isWeiXinShare = true;
			shareWeixin(detailInfo, true);
			shareWindowClose();
		}
	}

	/**
	 * 微博按钮监听器
	 */
	class WeiboClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// The whole detail goes as one extra, so LotteryDetailInfo must be Parcelable or
			// Serializable.
			intent.putExtra("detailInfo", detailInfo);
			intent.setClass(HomeDetailsActivity.this, WeiBoShareActivity.class);
			startActivity(intent);
			shareWindowClose();
		}
	}

	/**
	 * 标题
	 * @return
	 */
	@Override
	public String setPageName() {

		return "详情";
	}
	
	/**
	 * 微信分享
	 * @param detailInfo 详情信息
	 * @param isSendToPengYQ 是否分享到朋友圈
	 */
	private void shareWeixin(LotteryDetailInfo detailInfo, boolean isSendToPengYQ) {
		
		/* 判断是否安装了微信应用 */
		IWXAPI api = LuckDrawApplication.api;
		// Stops with a toast when WeChat is missing or too old for the API.
		if (!api.isWXAppInstalled()) {
			CommonUtil.showToast("请先安装微信应用", Toast.LENGTH_SHORT);
			return;
		}
		/* 判断是否支持微信API */
		if (!api.isWXAppSupportAPI()) {
			CommonUtil.showToast("请先更新微信应用", Toast.LENGTH_SHORT);
			return;
		}
		// 初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		// 填写网页URL
		String shareUrl;
		// Source "11" shares a fixed download page; other sources share the lottery's content URL.
		if("11".equals(lotterySourceID)){
			shareUrl = "http://app.example/download";
		}else{
			shareUrl = detailInfo.getContentURL();
		}
		webpage.webpageUrl = shareUrl;
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// Timeline posts carry the content text as the title, while chat messages carry it as the
		// description.
		if (isSendToPengYQ) { // 分享到朋友圈
			msg.title = detailInfo.getContentText();
		} else { // 分享给微信好友
			msg.description = detailInfo.getContentText();
		}
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		// The launcher icon is turned into the message's thumbnail bytes.
		msg.thumbData = Util.bmpToByteArray(thumb, true);
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage"); //transaction字段用于唯一标识一个请求
		req.message = msg;
		// true sends to the timeline, false to a chat.
		req.scene = isSendToPengYQ ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		// 调用api接口发送数据到微信
		api.sendReq(req);
	}
	
	/**
	 * Adds the current milliseconds to the type: "webpage" at 1234 ms gives "webpage1234", and a
	 * null type gives only the digits.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	/**
	 * 获取微博信息
	 * @param mAccessToken
	 */
	private void getWeiboUserInfo(Oauth2AccessToken mAccessToken){
		
		mUsersAPI = new UsersAPI(this, "YOUR_WEIBO_APP_KEY", mAccessToken);
		// The Weibo UID string is parsed to a long for UsersAPI.show; the reply goes to mListener.
		long uid = Long.parseLong(mAccessToken.getUid());
		mUsersAPI.show(uid, mListener);
	}
	
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			
			// An empty reply or an unparsed user does nothing, and errors are ignored.
			if (!TextUtils.isEmpty(response)) {
				User user = User.parse(response);
				if (user != null) {
					bindWeibo(user);
				}
			} 
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	};
	
	/**
	 * 绑定微博
	 */
	private void bindWeibo(User user){
		// Only a logged-in user is bound. The Weibo nickname is stored locally, then the Weibo ID,
		// source "01", both tokens and the expiry go to SetAuthorize. The expiry is sent in
		// seconds: 1,500,000 ms becomes "1500".
		String userId = SP.getStringSP(this, "userID", "");
		String Token = SP.getStringSP(this, "token", "");
		if(!TextUtils.isEmpty(userId)){
			String ThirdPartID = user.id;
			String nickName = user.screen_name;
			String AccessToken =mAccessToken.getToken();
			String RefreshToken = mAccessToken.getRefreshToken();
			String ExpireDate = (mAccessToken.getExpiresTime()/1000)+"";
			SP.putSP(this, "wei_bo_nickname", nickName);
			NetWorkUtils.getResultDoPost(context, "SetAuthorize",
					MyConst.argSetAuthorize, new Object[] { userId,
							ThirdPartID, "01", AccessToken, RefreshToken,
							ExpireDate, Token }, onPostListener,
					RES_CODE_BIND_WEIBO);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
			//如果已经微博分享页面返回
			
			if(WeiBoShareActivity.isWeiBoShare) {
				// Clears the flag WeiBoShareActivity may have left set.
				WeiBoShareActivity.isWeiBoShare = false;
			}
			// Resumes the shaking that onPause stopped.
			if (shakeListener != null) {
				startListener();
			}
			// A nested detail page's onDestroy empties the static IDs after popping its own
			// entries, so the tops of the shared lists are this page's IDs again.
			if(TextUtils.isEmpty(lotteryID)){
				int lotterIDSize = AllLuckyDrawActivity.lotteryIDs.size()-1;
				if(lotterIDSize>=0){
					lotteryID = AllLuckyDrawActivity.lotteryIDs.get(lotterIDSize);
				}
			}
			if(TextUtils.isEmpty(lotterySourceID)){
				int lotterySourceIDSize = lotterySourceIDs.size()-1;
				if(lotterySourceIDSize>=0){
					lotterySourceID = lotterySourceIDs.get(lotterySourceIDSize);
				}
			}
			// Refreshes the count whenever the page comes back, for example after a share or a
			// login.
			getLeftDrawTimes();
			// Only source "11" shows comments, and they reload on every resume.
			if("11".equals(lotterySourceID)){
				layout_label.setVisibility(View.VISIBLE);
				tv_no_comment.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				getCommentInfo();
			}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		stopListener();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the shared statics and pops this page's entries. lotteryIDSize is taken before
		// the removal, so 0 means this was the last entry and
		// AllLuckyDrawActivity.refreshlotteryIDs is reset.
		super.onDestroy();
		
		isWeiXinShare = false;
		lotterySourceID = "";
		lotteryID ="";
		WeiBoShareActivity.isWeiBoShare = false;
		int lotteryIDSize = AllLuckyDrawActivity.lotteryIDs.size()-1;
		if(lotteryIDSize>=0){
			AllLuckyDrawActivity.lotteryIDs.remove(lotteryIDSize);
		}
		int lotterySourceIDSize = lotterySourceIDs.size()-1;
		if(lotterySourceIDSize>=0){
			lotterySourceIDs.remove(lotterySourceIDSize);
		}
		if(lotteryIDSize==0){
			AllLuckyDrawActivity.refreshlotteryIDs ="";
			
		}
		stopListener();
		// Pairs with registerUIReceiver in onCreate.
		unregisterReceiver(addressInfo);
		PopDialog.dismissDialog();
	}
	/**
	 * 获取摇奖结果
	 */
	private void getPrizeWinnerByTime() {	
		// Shares GET_WINNER_LIST with getWinnerList. It is called only from the normal page, so
		// its reply becomes the one-line winner text.
		NetWorkUtils.getResultDoPost(context,
				"GetPrizeWinnerByTime",MyConst.argGetPrizeWinnerByTime,
				new Object[]{lotteryID},
				onPostListener,GET_WINNER_LIST);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The label's position is known only after layout; until first focus both values are 0.
		if(hasFocus){//初始化滚动动画高度
			labelLayoutHeight = layout_label.getHeight();
			labelLayoutTop = layout_label.getTop();
		}
	}
	
	/**接收滚动事件*/
	@Override
	public void onScroll(int scrollY) {
		// The scroll offset is doubled before the comparison. With a label top of 600, scrollY 300
		// gives 600 and the comment bar shows; scrollY 200 gives 400, which is below 600 and
		// within top plus height, so the bar hides.
		int i = scrollY * 2;
		if("11".equals(lotterySourceID)){
			if(i >= labelLayoutTop){
				layout_comment.setVisibility(View.VISIBLE);
			}else if(i <= labelLayoutTop+labelLayoutHeight){
				layout_comment.setVisibility(View.GONE);
			}
		}
	}
	private int labelLayoutHeight;
	private int labelLayoutTop;
	
	/**
	 * 获取评论信息（交互）
	 */
	private void getCommentInfo(){
		// Comments can be read while logged out, with user ID "0"; "0" is always sent as the
		// fourth argument.
		String userID = SP.getStringSP(this, "userID", "0");
		String token = SP.getStringSP(this, "token", "");
		String falg = "0";
		if(!TextUtils.isEmpty(lotteryID)){
			NetWorkUtils.getResultDoPost(context,
					"GetCommentInfo",MyConst.argGetCommInfo,
					new Object[]{lotteryID,userID,token,falg},
					onPostListener,GET_COMMENT_INFO);
		}
	}
	
	/**
	 * 保存评论信息
	 * @param comment
	 */
	private void saveCommentInfo(String comment){
		String userID = SP.getStringSP(this, "userID", "");
		String token = SP.getStringSP(this, "token", "");
		// When both user ID and token are missing, both are sent as "0". An empty comment shows a
		// toast and nothing is sent.
		if (TextUtils.isEmpty(userID)&&TextUtils.isEmpty(token)) {
			userID="0";
			token="0";
		}
		if(TextUtils.isEmpty(comment)){
			CommonUtil.showToast("请输入评论信息", Toast.LENGTH_SHORT);
		}else{
			if(!TextUtils.isEmpty(lotteryID)){
				NetWorkUtils.getResultDoPost(context,
						"SaveCommentInfo",MyConst.argSaveCommInfo,
						new Object[]{lotteryID,userID,token,"0",comment,"0"},
						onPostListener,SAVE_COMMENT_INFO);
			}
		}
	}
	
	/**
	 * Set at construction, given to the adapter in initView, and replaced by each GET_COMMENT_INFO
	 * reply; commentListener indexes it.
	 */
	private List<CommentInfo> commentData = new ArrayList<CommentInfo>();
	
	/**
	 * 展示评论列表
	 */
	private void showComment(List<CommentInfo> commentData){
		// With no comments only the empty label is shown, and the adapter keeps the rows it had.
		if(commentData !=null && commentData.size()>0){
			tv_no_comment.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter.notifyData(commentData);
		}else{
			tv_no_comment.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 评论列表项点击事件
	 */
	AdapterView.OnItemClickListener commentListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// position indexes the last list received, which matches the rows because showComment
			// passes that same list to the adapter.
			CommentInfo commentInfo= commentData.get(position);

			Intent intent = new Intent(context, CommentDetailActivity.class);
			Bundle bundle = new Bundle();
			// The comment goes as a Serializable together with the lottery ID under "LotteryID".
			bundle.putSerializable("commentInfo", commentInfo);
			intent.putExtras(bundle);
			intent.putExtra("LotteryID", lotteryID);
			startActivity(intent);
			
		}
		
	};
}
