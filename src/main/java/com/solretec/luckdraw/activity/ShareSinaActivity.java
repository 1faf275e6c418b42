/*
 * Reposts a lottery's Weibo post with a user-editable message shaped by a LotteryRule passed in
 * the launching Intent. onCreate reads the stored access token and the Intent extras, builds the
 * views, then applies the rule: it shows the comment checkbox, looks up the accounts to follow so
 * it can @mention them, fetches the user's friends to @mention a required number of them at
 * random, and sends follow requests. The repost button checks the comment box and may show a
 * frequency reminder, then converts the post's mid to an id and reposts it. Every NetWorkUtils
 * reply returns to onPostListener, tagged with a request-type constant, and the shared field
 * content collects the default text plus all mentions.
 */
package com.solretec.luckdraw.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.AccessTokenKeeper;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.domain.LotteryRule;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.AppCache;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.widget.SignOutDialog;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;

import java.util.List;
import java.util.Random;

/**分享到新浪微博
 */
public class ShareSinaActivity  extends BaseActivity{
	private RelativeLayout comment_review_relay;
	private ImageView iv_catt_left;
	private CheckBox chk_comment_review;
	private TextView tv_catt_title;
	private TextView tv_catt_left;
	private TextView tv_catt_right;
	private TextView tv_catt_msg;
	private TextView tv_catt_count;
	private EditText et_catt_content;
	private Oauth2AccessToken mAccessToken;
	/**
	 * Request-type codes passed to NetWorkUtils and handed back to onPostListener, which switches
	 * on them to tell which Weibo call answered.
	 */
	private static final int SHARE_WEIBO = 11;
	private static final int GET_FRIENDS = 12;
	private static final int ADD_FRIEND = 13;
	private static final int MID_TO_UID = 14;
	private TextView tv_attention;
	private String[] followIDs=null;
	private UsersAPI mUsersAPI;
	/**
	 * Sent as the is_comment parameter of the repost; it stays "0" unless the rule's needComment
	 * is "1", which sets it to "2".
	 */
	private String is_comment="0";
	private int atFirendsNumber=0;
	/**
	 * Label prefix for the follow notice; each looked-up screen name is appended to it, followed
	 * by a space.
	 */
	private String attention="同时关注";
	private String content="";
	private String lotteryID="";
	private String contentText; 
	private String nickName; 
	private LotteryRule lotteryRule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sina_share);
		// Read first because the UsersAPI client and every request below use this token.
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		// If extras are absent, lotteryRule stays null and initRule then does nothing.
		try {
			lotteryID=this.getIntent().getStringExtra("lotteryID");
			contentText=this.getIntent().getStringExtra("contentText");
			nickName=this.getIntent().getStringExtra("nickName");
			lotteryRule=(LotteryRule) this.getIntent().getSerializableExtra("lotteryRule");
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// Must run before initRule, because the callbacks of the rule's requests write into views
		// created here.
		initView();
		initRule(lotteryRule);
	}
	/**查看规则，进行相应的操作
	 * @param lotteryRule
	 */
	private void initRule(LotteryRule lotteryRule) {
		if(lotteryRule!=null){
			mUsersAPI = new UsersAPI(ShareSinaActivity.this, "YOUR_WEIBO_APP_KEY", mAccessToken);
			//是否需要评论、转发
			String needComment = lotteryRule.getNeedComment();
			if("1".equals(needComment)){
				comment_review_relay.setVisibility(View.VISIBLE);
				is_comment="2";
			}
			//获取需要关注的用户信息
			String followID = lotteryRule.getFollowID();
			if(!TextUtils.isEmpty(followID)){
				// Example: "123,abc" calls show(123L) for the numeric ID and, through the
				// NumberFormatException branch, the String overload for "abc".
				followIDs = followID.split(",");
				for(int i=0;i<followIDs.length;i++){
					String idString = followIDs[i];
					try {
						long idl = Long.parseLong(idString);
						mUsersAPI.show(idl, userInofListener);
					} catch (NumberFormatException e) {
						mUsersAPI.show(idString, userInofListener);
						e.printStackTrace();
					}
				}
			}
			//是否需要@同时转发，读
			atFirendsNumber = Integer.parseInt(lotteryRule.getAtFirendsNumber());//需要@几个好友
			if(atFirendsNumber>0){
				getFriends();
			}
			//是否需要关注，向weibo发送请求加关注
			followID = lotteryRule.getFollowID();
			// Sends one follow request per comma-separated ID, skipping a value that is blank
			// after trimming.
			if(followID!=null&&!"".equals(followID.trim())){
				String[] followIDStrings = followID.split(",");
				for(String idString:followIDStrings){
					addFriends(idString);
				}
			}
		}
	}
	/**
	 * Requests the current user's friends list for the token's uid; the reply is handled in the
	 * GET_FRIENDS case of onPostListener.
	 */
	private void getFriends(){
		NetWorkUtils.weiboDoGet("https://api.weibo.com/2/friendships/friends.json", 
				new String[]{"access_token","uid"}, 
				new Object[]{mAccessToken.getToken(),mAccessToken.getUid()}, 
				onPostListener, GET_FRIENDS);//拿到所有的AT好友
	}
	/**
	 * Posts a follow request for uid; onPostListener has no ADD_FRIEND case, so its reply is
	 * ignored.
	 */
	private void addFriends(String uid){
		NetWorkUtils.weiboDoPost("https://api.weibo.com/2/friendships/create.json", 
				new String[]{"access_token","uid"}, 
				new Object[]{mAccessToken.getToken(),uid}, 
				onPostListener, ADD_FRIEND);
	}

	private void initView() {
		tv_attention = (TextView) findViewById(R.id.tv_attention);
		tv_catt_msg = (TextView) findViewById(R.id.tv_catt_msg);
		iv_catt_left = (ImageView) findViewById(R.id.iv_catt_left);
		chk_comment_review = (CheckBox) findViewById(R.id.chk_comment_review);
		tv_catt_msg.setText(contentText);
		tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
		et_catt_content = (EditText) findViewById(R.id.et_catt_content);
		tv_catt_count = (TextView) findViewById(R.id.tv_catt_count);
		tv_catt_title.setText("转发到新浪微博");
		tv_catt_left = (TextView) findViewById(R.id.tv_catt_left);
		tv_catt_left.setOnClickListener(this);
		tv_catt_right = (TextView) findViewById(R.id.tv_catt_right);
		tv_catt_right.setText("转发");
		comment_review_relay = (RelativeLayout) findViewById(R.id.comment_review_relay);
		
		iv_catt_left.setVisibility(View.VISIBLE);
		tv_catt_right.setVisibility(View.VISIBLE);
		iv_catt_left.setOnClickListener(this);
		tv_catt_right.setOnClickListener(this);
		//设置默认转发语句
		try {
			String[] forwardMessages = AppCache.getForwardMessage(ShareSinaActivity.this);
			if(forwardMessages!=null&&forwardMessages.length>0){
				Random random = new Random();
				int num = random.nextInt(forwardMessages.length);
				content=forwardMessages[num];
				et_catt_content.setText(content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}//如果缓存处理异常，就不用处理
		et_catt_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows how many characters remain of 140; for example, 25 typed characters gives
				// "115字".
				tv_catt_count.setText((140-s.length())+"字");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				tv_catt_count.setText((140-s.length())+"字");
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		chk_comment_review.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton chk, boolean isChecked) {
				if(!isChecked){
					CommonUtil.showToast(R.string.comment_review_relay, Toast.LENGTH_SHORT);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_catt_left:
			finish();
			break;
		case R.id.tv_catt_right:
			//判断被转发评论
			String needComment = lotteryRule.getNeedComment();
			if("1".equals(needComment)){
				if(!chk_comment_review.isChecked()){
					CommonUtil.showToast(R.string.comment_review_relay, Toast.LENGTH_SHORT);
					return ;
				}
			}
			// If the reminder flag is set, the request is deferred to the dialog, whose OK button
			// sends the same queryid request.
			Boolean isLotteryRemind = AppCache.isLotteryRemind(ShareSinaActivity.this);
			if(isLotteryRemind){
				showLotteryExpRemind();
				return;
			}
			//mid to id
			NetWorkUtils.weiboDoGet("https://api.weibo.com/2/statuses/queryid.json", 
					new String[]{"access_token","mid","type","isBase62"}, 
					new Object[]{mAccessToken.getToken(),lotteryRule.getWeiboID(),"1","1"}, 
					onPostListener, MID_TO_UID);//拿到MID以后查询ID，然后分享微博
			break;
		default:
			break;
		}
	}
	@Override
	public String setPageName() {
		return "分享微博";
	}
	OnPostListener onPostListener=new OnPostListener() {
		@Override
		public void onSuccess(String result, int requestTpye) {
			switch (requestTpye) {
			case GET_FRIENDS:
				List<User> friends;
				String usersJson = null;
				JSONObject fromObject = JSONObject.parseObject(result);
				usersJson = fromObject.getString("users");
				friends = JSONArray.parseArray(usersJson, User.class);
				int usersSize=friends==null?0:friends.size();
				// Each pass picks from the remaining list and removes that friend, so no name
				// repeats; when only one is left, it is used and the loop stops. Example: 2
				// friends and a count of 3 means pass 0 takes friends[0] and removes it, then pass
				// 1 finds size 0, appends the last friend and breaks.
				if(atFirendsNumber!=0&&friends!=null&&usersSize!=0){//随机@好友，剩最后一个时直接使用
					for(int i=0;i<atFirendsNumber;i++){
						Random rd=new Random();
						int size=friends.size()-1;
						if(size==0){
							content=content+"@"+friends.get(0).screen_name;
							break;
						}
						int index=rd.nextInt(size);
						content=content+"@"+friends.get(index).screen_name;
						friends.remove(index);
					}
					et_catt_content.setText(content);
				}
				break;
			case MID_TO_UID:
				// Step two: reposts using the returned id and the edit box's current text rather
				// than the content field, so the user's edits are kept.
				fromObject = JSONObject.parseObject(result);
				String id = fromObject.getString("id");
				NetWorkUtils.weiboDoPost("https://api.weibo.com/2/statuses/repost.json", 
						new String[]{"access_token","id","status","is_comment"}, 
						new Object[]{mAccessToken.getToken(),id,et_catt_content.getText().toString(),is_comment}, 
						onPostListener, SHARE_WEIBO);
				break;
			case SHARE_WEIBO:
				// Successful repost: marks lotteryID as participated, stores lottery info, then
				// closes the screen.
				AppCache.setParticipate(ShareSinaActivity.this,lotteryID);
				CommonUtil.showToast("转发成功", Toast.LENGTH_SHORT);
				AppCache.setLotteryInfo(ShareSinaActivity.this);
				ShareSinaActivity.this.finish();
				break;
			default:
				break;
			}
		}
		@Override
		public void onFailure(String result, int requestTpye) {
			// Only the two repost steps report failure; failures of the friends fetch and the
			// follow requests stay silent.
			if(MID_TO_UID==requestTpye){
				showErrorDilog();
			}else if(SHARE_WEIBO==requestTpye){
				showErrorDilog();
			}
		}
	};

	/**
	 * Shows an account-error notice whose buttons do nothing beyond closing the dialog.
	 */
	private void showErrorDilog() {
		new SignOutDialog(ShareSinaActivity.this, R.style.dialog, "您的微博账号异常，请登录网页查看", new SignOutDialog.SignOutDialogListener() {
			@Override
			public void ok() {
			}
			@Override
			public void cancel() {
			}
		}).show();
	}

	private void showLotteryExpRemind() {
		new SignOutDialog(ShareSinaActivity.this, R.style.dialog, "您的微博转发太频繁可能导致账号被封，稍等一会比较安全哦！", new SignOutDialog.SignOutDialogListener() {
			@Override
			public void ok() {
				NetWorkUtils.weiboDoGet("https://api.weibo.com/2/statuses/queryid.json", 
						new String[]{"access_token","mid","type","isBase62"}, 
						new Object[]{mAccessToken.getToken(),lotteryRule.getWeiboID(),"1","1"}, 
						onPostListener, MID_TO_UID);//拿到MID以后查询ID，然后分享微博
			}
			@Override
			public void cancel() {
			}
		}).show();
	}

	private RequestListener userInofListener=new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				User user=User.parse(response);
				if(user!=null){
					attention=attention+user.screen_name+" ";
					tv_attention.setText(attention);
					content=content+"@"+user.screen_name;
					et_catt_content.setText(content);
				}
			}
		}
		@Override
		public void onWeiboException(WeiboException e) {
			ErrorInfo.parse(e.getMessage());
		}
	};
}
