/*
 * Lists a merchant's past lucky draws under a header showing the merchant's logo and name, paging
 * through the GetOwnHistory call for the authorID passed in the intent. Pulling down reloads from
 * offset 0 and replaces the list, while pulling up requests the next 10 rows and appends them.
 * Tapping a row fetches that draw's details, then opens the wheel screen or the details screen
 * depending on the template ID. A timer triggers a list refresh every four hours through the
 * main-thread handler, and onResume posts the IDs of draws opened from here to
 * GetLotteryClickNumber.
 */
package com.solretec.luckdraw.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.adapter.AllShopAdapter;
import com.solretec.luckdraw.domain.LotteryDetailInfo;
import com.solretec.luckdraw.domain.LotteryListInfo;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.BitmapLruCache;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.RoundImgLoadListener;
import com.solretec.luckdraw.volley.MyVolley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * @ClassName: AllLuckyDrawActivity
 * @Description: 全部摇一抽列表
 * 
 */
public class AllLuckyDrawActivity extends BaseActivity {

	private Context context = this;
	private String icon;// 商家logo图片地址
	private String authorID;
	/**
	 * Request type tags; onPostListener switches on these to know which response arrived.
	 */
	private static final int GET_LIST_INFO = 100;
	private static final int GET_LOTTERY_INFO = 103;
	private static final int getLotteryClickNumber = 1005;
	private String shopName;
	private PullToRefreshListView pullToRefreshListView;
	private AllShopAdapter myAdapter;
	private View headView;
	private ArrayList<LotteryListInfo> lotteryListInfo = new ArrayList<LotteryListInfo>();
	private ImageView img_logo;
	private TextView shop_name;
	/**
	 * Offset sent as the page argument; it moves in steps of 10, matching the page size of 10 in
	 * getListInfo, so the third page uses 20.
	 */
	private int currentPage = 0;// 默认第一页
	/**
	 * When true the next response is appended to the list; when false the list is cleared first.
	 * The refresh listener sets it before each request.
	 */
	private boolean isappend = true;
	public static ArrayList<String> lotteryIDs = new ArrayList<String>();
	/**
	 * Static, so it outlives this activity instance and is shared by every instance; each detail
	 * screen opened from here appends its ID and a comma, giving for example "7,9,".
	 */
	public static String refreshlotteryIDs = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allluckydraw);
		Intent intent = getIntent();
		if (intent != null) {
			icon = intent.getStringExtra("IconURL");
			authorID = intent.getStringExtra("authorID");
			shopName = intent.getStringExtra("shopName");
		}
		initView();
		progressUtil.showProgress(context, getString(R.string.txt_loading));
		getListInfo(currentPage);
		setRefresh();
	}

	private void getListInfo(int page) {
		// No request is made when the intent carried no authorID; the page size is fixed at 10.
		if (!TextUtils.isEmpty(authorID)) {
			NetWorkUtils.getResultDoPost(context, "GetOwnHistory", MyConst.argGetOwnHistory, new Object[] { authorID, page + "", 10 }, onPostListener, GET_LIST_INFO);
		}
	}

	OnPostListener onPostListener = new OnPostListener() {
		@Override
		public void onSuccess(String result, int requestTpye) {
			progressUtil.dismissProgress();
			switch (requestTpye) {
			case GET_LIST_INFO:
				// On a pull down the old rows are dropped before the new page is added; on a pull
				// up they are kept.
				if (!isappend) {
					lotteryListInfo.clear();
				}
				List<LotteryListInfo> lotteryListInfos = JSONArray.parseArray(result, LotteryListInfo.class);
				// A null or empty page leaves the list unchanged and shows a toast that everything
				// is loaded; either way the adapter is notified and the refresh indicator stops.
				if (lotteryListInfos != null && lotteryListInfos.size() > 0) {
					lotteryListInfo.addAll(lotteryListInfos);
				} else {
					CommonUtil.showToast(R.string.tip_all_complete, Toast.LENGTH_SHORT);
				}
				myAdapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
				break;
			case GET_LOTTERY_INFO:
				LotteryDetailInfo detailInfo = JSONObject.parseObject(result, LotteryDetailInfo.class);
				String lotteryRule = detailInfo.getLotteryRule();
				// The draw's LotteryRule is itself a JSON string, parsed a second time to read
				// TemplateID; "03" selects the wheel screen.
				String templateID = JSONObject.parseObject(lotteryRule).getString("TemplateID");
				String lotteryID = detailInfo.getLotteryID();
				Intent intent = new Intent();
				intent.putExtra("lotteryID", lotteryID);
				if ("03".equals(templateID)) {
					// 如果是轮盘
					Bundle bundle = new Bundle();
					bundle.putSerializable("LotteryDetailInfo", detailInfo);
					intent.putExtras(bundle);
					intent.setClass(context, LotteryWheelActivity.class);
					startActivity(intent);
				} else {
					intent.putExtra("lotterySourceID", detailInfo.getLotterySourceID());
					intent.setClass(context, HomeDetailsActivity.class);
					startActivity(intent);
					setRefreshlotteryIDs(detailInfo.getLotteryID());

				}
				break;
			}

		};

		@Override
		public void onFailure(String result, int requestTpye) {
			progressUtil.dismissProgress();
			pullToRefreshListView.onRefreshComplete();
		}

	};

	AdapterView.OnItemClickListener vocl = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// The list's own adapter wraps the added header views and returns null for header
			// positions, so the null check ignores taps on the header.
			LotteryListInfo listInfo = (LotteryListInfo) adapterView.getAdapter().getItem(position);
			if (listInfo != null) {
				getLotteryInfo(listInfo.getLotteryID());
			}

		}
	};
	PullToRefreshBase.OnRefreshListener2<ListView> onRefrListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Switches to replace mode and goes back to the first page.
			isappend = false;
			currentPage = 0;
			getListInfo(currentPage);

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Switches to append mode and advances the offset by the page size of 10.
			isappend = true;
			currentPage = currentPage + 10;
			getListInfo(currentPage);
		}
	};
	private ImageButton img_list_back_top;
	private ImageView iv_catt_left_white;

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, including after coming back from a detail screen;
		// nothing is sent until at least one ID has been recorded. With "7,9," recorded, "7,9" is
		// sent.
		if (!TextUtils.isEmpty(refreshlotteryIDs)) {
			// 因为最后一位一直加逗号，所以需要先截取掉最后一位
			getLotteryClickNumber(refreshlotteryIDs.substring(0, refreshlotteryIDs.length() - 1));
		}
	}

	private void initView() {
		// The header is inflated without a parent and added to the inner ListView below, so its
		// child views are looked up on headView rather than on the activity.
		headView = LayoutInflater.from(context).inflate(R.layout.layout_lucky_head, null);
		iv_catt_left_white = (ImageView) findViewById(R.id.iv_catt_left_white);
		img_logo = (ImageView) headView.findViewById(R.id.img_logo);
		shop_name = (TextView) headView.findViewById(R.id.shop_name);
		img_list_back_top = (ImageButton) findViewById(R.id.img_list_back_top);
		img_list_back_top.setOnClickListener(this);
		if (!TextUtils.isEmpty(shopName)) {
			shop_name.setText(shopName);
		}
		iv_catt_left_white.setVisibility(View.VISIBLE);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		myAdapter = new AllShopAdapter(context, lotteryListInfo);
		pullToRefreshListView.setAdapter(myAdapter);
		pullToRefreshListView.setOnItemClickListener(vocl);
		pullToRefreshListView.setOnRefreshListener(onRefrListener2);
		ListView mListView = pullToRefreshListView.getRefreshableView();
		// BOTH turns on pull-down and pull-up refreshing.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.addHeaderView(headView);
		registerForContextMenu(mListView);

		loadHeadImg(icon, img_logo);
		iv_catt_left_white.setOnClickListener(this);
		ListView actualListView = pullToRefreshListView.getRefreshableView();
		actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The back-to-top button appears once the first visible row index reaches 8 and
				// hides again below that.
				if (firstVisibleItem >= 8) {
					img_list_back_top.setVisibility(View.VISIBLE);
				} else {
					img_list_back_top.setVisibility(View.INVISIBLE);
				}
			}
		});

	}

	private void loadHeadImg(String headImgUrl, ImageView userHeadImg) {
		// Looks up the shared bitmap cache by URL first; a cached bitmap that is not recycled is
		// shown at once, otherwise the image loader fetches the image through RoundImgLoadListener
		// with the list_head drawable.
		Bitmap bitmap = BitmapLruCache.getBitmapLruCache().get(headImgUrl);
		if (bitmap != null && !bitmap.isRecycled()) {
			userHeadImg.setImageBitmap(bitmap);
		} else {
			MyVolley.getImageLoader().get(headImgUrl, new RoundImgLoadListener(headImgUrl, userHeadImg, R.drawable.list_head));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_catt_left_white:
			finish();
			break;
		case R.id.img_list_back_top:
			ListView mlist = pullToRefreshListView.getRefreshableView();
			// Switching stack-from-bottom on and then off makes the list lay out from the top
			// again, which jumps it back to the first row.
			if (!mlist.isStackFromBottom()) {
				mlist.setStackFromBottom(true);
			}
			mlist.setStackFromBottom(false);
			break;
		}

	}

	@Override
	public String setPageName() {
		return "商户历史抽奖信息";
	}

	// 保存lotteryID 用于刷新列表数据
	private void setRefreshlotteryIDs(String lotteryID) {
		refreshlotteryIDs = refreshlotteryIDs + lotteryID + ",";
	}

	/**
	 * 获得lotteryinfo信息用于抽奖结果的获取
	 */
	private void getLotteryInfo(String lotteryID) {
		NetWorkUtils.getResultDoPost(context, "GetLotteryInfo", new String[] { "LotteryID" }, new Object[] { lotteryID }, onPostListener, GET_LOTTERY_INFO);
	}

	// 刷新抽奖列表
	private void getLotteryClickNumber(String lotteryIDs) {
		NetWorkUtils.getResultDoPost(context, "GetLotteryClickNumber", MyConst.argGetLotteryClickNumber, new Object[] { lotteryIDs }, onPostListener, getLotteryClickNumber);
	}

	private void refreshList() {
		if (lotteryListInfo != null && lotteryListInfo.size() > 0) {
			for (int i = 0; i < lotteryListInfo.size(); i++) {
			}
		}
	}

	Timer timer = new Timer();

	private void setRefresh() {
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// Both the first delay and the period are 1000*60*60*4 ms, that is 14,400,000 ms or four
		// hours.
		timer.schedule(task, 1000 * 60 * 60 * 4, 1000 * 60 * 60 * 4);
	}

	/**
	 * The TimerTask runs on the timer's own thread, so it posts a message instead of touching
	 * views; this handler runs on the main thread and calls setRefreshing, which starts the list's
	 * refresh.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 自动刷新列表
				pullToRefreshListView.setRefreshing();
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops further refresh messages once the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
	}
}
