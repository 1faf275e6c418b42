/*
 * Shows one comment passed in through the launching Intent, lists the replies to it, and lets a
 * logged-in user post a reply. onCreate reads the extras, fills the header and the list, and shows
 * a spinner. onResume then requests the reply list, and a send tap posts a reply that, on a "1"
 * ReturnValue, triggers the list request again. Both requests share one OnPostListener, which
 * tells them apart by the request codes GET_COMMENT_INFO and SAVE_COMMENT_INFO. The user ID and
 * token are read from SP on every call rather than kept in fields.
 */
package com.solretec.luckdraw.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.adapter.CommentDetailAdapter;
import com.solretec.luckdraw.domain.CommentInfo;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.LoadImage;
import com.solretec.luckdraw.utils.MyTextWater;
import com.solretec.luckdraw.utils.SP;
import com.solretec.luckdraw.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论详情，可回复评论
 * 
 */
@SuppressLint("ResourceAsColor")
public class CommentDetailActivity extends BaseActivity
{
	private Context context = this;
	private EditText et_comment;
	private TextView tv_send;
	private MyListView listView;
	private CommentDetailAdapter adapter;
	/**
	 * Filled from the "LotteryID" extra and sent as the first argument of both requests; a reply
	 * is not sent at all while it is empty.
	 */
	private String lotteryID;
	/**
	 * The comment being viewed, from the "commentInfo" extra; getCommentInfo and sendCommentInfo
	 * read its comment ID without a null check, so the activity expects this extra to be present.
	 */
	private CommentInfo commentInfo;// 评论信息
	private final int GET_COMMENT_INFO = 101;// 获取用户评论的请求值
	private final int SAVE_COMMENT_INFO = 102;// 回复评论的请求值
	/**
	 * The list handed to the adapter; each GET_COMMENT_INFO response replaces it and passes the
	 * new list through notifyData.
	 */
	private List<CommentInfo> commentData = new ArrayList<CommentInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_detail);
		initData();
		initView();
		// The spinner is dismissed when either request answers, or by getCommentInfo when it sends
		// nothing.
		progressUtil.showProgress(context, getString(R.string.txt_loading));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The list loads here rather than in onCreate so it reloads whenever the page returns, for
		// example after LoginActivity. Without a stored user ID and token, nothing is requested and
		// the spinner is closed.
		getCommentInfo();
	}

	// 初始化数据
	private void initData()
	{
		Intent data = getIntent();
		if (null != data)
		{
			lotteryID = data.getStringExtra("LotteryID");
			commentInfo = (CommentInfo) data.getSerializableExtra("commentInfo");
		}
	}

	// 初始化view
	private void initView()
	{
		TextView tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
		TextView tv_comment = (TextView) findViewById(R.id.tv_comment);// 评论
		ImageView iv_catt_left = (ImageView) findViewById(R.id.iv_catt_left);
		TextView tv_name = (TextView) findViewById(R.id.tv_name);// 评论者的昵称
		TextView tv_time = (TextView) findViewById(R.id.tv_time);// 评论时间
		TextView tv_content = (TextView) findViewById(R.id.tv_content);// 评论内容
		InputFilter[] filters =
		{ new InputFilter.LengthFilter(500) };// 限制输入字符数为500
		TextView tv_praise = (TextView) findViewById(R.id.tv_praise);// 赞
		TextView tv_praiseDetail = (TextView) findViewById(R.id.tv_praiseDetail);// 赞的总人数
		ImageView iv_head = (ImageView) findViewById(R.id.iv_head);// 头像
		et_comment = (EditText) findViewById(R.id.et_comment);// 评论输入框
		et_comment.setFilters(filters);
		tv_send = (TextView) findViewById(R.id.tv_send);// 发送
		MyTextWater myTextWater = new MyTextWater(context, tv_send);// 控制文本框
		et_comment.setHint("回复此评论");
		et_comment.addTextChangedListener(myTextWater);
		// The header is filled only when the extra was given; otherwise it keeps the layout's
		// default text.
		if (commentInfo != null)
		{
			tv_name.setText(commentInfo.getUserName());
			tv_content.setText(commentInfo.getComment());
			tv_time.setText(commentInfo.getCreatTime());
			tv_praiseDetail.setText(commentInfo.getLikeCount());
			LoadImage.loadHeadImg(commentInfo.getHeadPic(), iv_head);
		}

		listView = (MyListView) findViewById(R.id.listView);
		listView.setVisibility(View.VISIBLE);
		adapter = new CommentDetailAdapter(context, commentData);
		listView.setAdapter(adapter);
		listView.setHeaderDividersEnabled(true);// 添加分割线

		// Only the like count stays visible in this header; the comment and praise controls are
		// hidden.
		tv_comment.setVisibility(View.GONE);
		tv_praise.setVisibility(View.GONE);

		iv_catt_left.setVisibility(View.VISIBLE);
		tv_praiseDetail.setVisibility(View.VISIBLE);
		tv_catt_title.setText("评论详情");
		iv_catt_left.setOnClickListener(this);
		tv_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_send:// 点击发送按钮
			Intent intent = new Intent();
			// The text is trimmed, so input of only spaces becomes empty and sendCommentInfo
			// answers it with a toast instead of a request.
			String comment = et_comment.getText().toString().trim();
			String userID = SP.getStringSP(this, "userID", "");
			String token = SP.getStringSP(this, "token", "");
			if (!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(token))
			{
				// The input is cleared and the send colour reset as soon as the request is handed
				// off, without waiting for the server's answer.
				sendCommentInfo(comment);
				et_comment.setText("");
				tv_send.setTextColor(getResources().getColor(R.color.explain_color));
			} else
			{
				// Without a stored login, LoginActivity opens; when it returns, onResume requests
				// the list again.
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.iv_catt_left:
			finish();
			break;
		}
	}

	// 评论回复
	private void sendCommentInfo(String comment)
	{
		String userID = SP.getStringSP(this, "userID", "");
		String token = SP.getStringSP(this, "token", "");
		String commentID = commentInfo.getCommentID();
		// An empty comment gets a toast; missing credentials or lottery ID send nothing and show
		// nothing.
		if (TextUtils.isEmpty(comment))
		{
			CommonUtil.showToast("请输入评论信息", Toast.LENGTH_SHORT);
		} else if (!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(lotteryID))
		{
			// Arguments follow MyConst.argSaveCommInfo: lottery, user, token, a fixed "0", the
			// text, and last the parent comment ID that ties the reply to this comment.
			NetWorkUtils.getResultDoPost(context, "SaveCommentInfo", MyConst.argSaveCommInfo,
					new Object[]
					{ lotteryID, userID, token, "0", comment, commentID }, onPostListener, SAVE_COMMENT_INFO);
		}
	}

	OnPostListener onPostListener = new OnPostListener()
	{

		@Override
		public void onSuccess(String result, int requestTpye)
		{
			// The spinner is closed first, whichever request answered.
			progressUtil.dismissProgress();
			switch (requestTpye)
			{
			case GET_COMMENT_INFO:// 获取用户评论信息
				// The result is expected to be a JSON array of CommentInfo objects, which replaces
				// the whole list.
				commentData = JSONArray.parseArray(result, CommentInfo.class);
				adapter.notifyData(commentData);
				break;
			case SAVE_COMMENT_INFO:// 用户回复评论信息
				JSONObject backValue = JSONObject.parseObject(result);
				String returnValue = backValue.getString("ReturnValue");
				// Only the exact string "1" counts as success; any other or missing value shows
				// the failure toast.
				if ("1".equals(returnValue))
				{
					CommonUtil.showToast("评论发表成功", Toast.LENGTH_SHORT);
					getCommentInfo();// 评论后，重新获取用户评论信息
				} else
				{
					CommonUtil.showToast("评论发表失败", Toast.LENGTH_SHORT);
				}
				break;
			}
		}

		@Override
		public void onFailure(String result, int requestTpye)
		{
			progressUtil.dismissProgress();
		}
	};

	// 获取用户评论
	private void getCommentInfo()
	{
		String userID = SP.getStringSP(this, "userID", "");
		String token = SP.getStringSP(this, "token", "");
		String commentID = commentInfo.getCommentID();
		// All three of user ID, token and comment ID are needed; lotteryID is sent as is, even if
		// null.
		if (!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(commentID))
		{
			NetWorkUtils.getResultDoPost(context, "GetCommentList", MyConst.argGetCommList, new Object[]
			{ lotteryID, userID, token, commentID }, onPostListener, GET_COMMENT_INFO);
		} else
		{
			progressUtil.dismissProgress();
		}
	}

	@Override
	public String setPageName()
	{
		return "评论详情页面";
	}
}
