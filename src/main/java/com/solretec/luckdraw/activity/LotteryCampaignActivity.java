/*
 * Shows the lotteries of one campaign as a paged, pull-to-refresh list fetched from a server, with
 * two drop-down popups that pick the sort order and the source filter. Every list request goes
 * through getLotteryListOrder and comes back to the shared onPostListener. Its notifyData either
 * appends to or replaces lotteryListInfo, depending on isappend, and advances the currentPage
 * offset. Tapping an item opens a detail screen. Items from source "11" first fetch the lottery
 * info, and the rule's TemplateID then picks the wheel screen or the detail screen. A Timer starts
 * a list refresh every four hours through a Handler, and onDestroy cancels it.
 */
package com.solretec.luckdraw.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.adapter.HomeAdapter;
import com.solretec.luckdraw.adapter.LotteryPopDefaultAdapter;
import com.solretec.luckdraw.adapter.LotteryPopSourceAdapter;
import com.solretec.luckdraw.domain.LotteryDetailInfo;
import com.solretec.luckdraw.domain.LotteryListInfo;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.AppCache;
import com.solretec.luckdraw.utils.CommonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ResourceAsColor")
public class LotteryCampaignActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Request-type tag used for every list fetch made here; onSuccess switches on it, and the list
	 * tags 0–2 are handled the same way.
	 */
	private static final int GET_LOTTERY_COUNT = 100;
	private static final int LOTTERYLISTBYKEYWORD = 0;
	private static final int LOTTERYLISTBYTYPE = 1;
	private static final int LOTTERYLISTBYWAY = 2;
	private static final int GET_LOTTERY_INFO = 103;

	/**
	 * Built in onItemClick and finished later in onSuccess for GET_LOTTERY_INFO, so that click
	 * must come before the info response arrives.
	 */
	private Intent intent;
	private PopupWindow popDefault;
	private PopupWindow popSource;
	private ImageView iv_search_left;
	private ImageView img_delete;
	private ImageView iv_catt_left;
	private PullToRefreshListView pullToRefreshListView;
	private List<LotteryListInfo> lotteryListInfo = new ArrayList<LotteryListInfo>();
	private HomeAdapter myAdapter;
	private TextView tv_title;
	private TextView tv_source;
	private TextView tv_defalut;
	private TextView tv_no;
	private LinearLayout layout1;
	private LinearLayout layout2;
	private View viewDefault;
	private View viewSource;
	private ListView listDefault;
	private ListView listSource;
	private ImageButton img_list_back_top;
	private ImageButton img_list_footprint;
	private LotteryPopDefaultAdapter defaultAdapter;
	private LotteryPopSourceAdapter sourceAdapter;
	private ImageView img_default_jiantou;
	private ImageView img_source_jiantou;
	/**
	 * The index into this array is what listenerDef maps to orderField and ascordec; the chosen
	 * label is also shown in tv_defalut.
	 */
	private String[] defaultStr = { "默认排序", "最火热", "最冷清", "剩余时间最多", "剩余时间最少" };
	/**
	 * The index maps to lotterySourceID in listenerSou; note that index 1 is WeChat ("02") and
	 * index 2 is Weibo ("01").
	 */
	private String[] sourceStr = { "全部来源", "来自微信", "来自微博", "来自找抽" };
	/**
	 * Last chosen position in each popup, passed to that popup's adapter through notifyData.
	 */
	private int flag1 = 0;
	private int flag2 = 0;
	/**
	 * When false, notifyData clears the list before adding the response. Filter changes and
	 * pull-down set it false; pull-up sets it true.
	 */
	private boolean isappend = true;
	/**
	 * An item offset, not a page number. It grows by 10 for each non-empty response and is sent
	 * next to the fixed page size "10", so after two non-empty loads it is 20.
	 */
	private int currentPage = 0;
	private String lotterySourceID = "00";// 00 全部 01微博 02微信 11找抽
	private String orderField = "00";// 00 默认排序 01 剩余时间 02火热程度
	/**
	 * Set to "1" or "0" by listenerDef for each sort choice.
	 */
	private String ascordec = "1";
	private String campaignID;
	private Context context = this;
	private String label = "";
	/**
	 * Scheduled in setRefresh and cancelled in onDestroy.
	 */
	Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery_campaign);
		initView();
		// The progress dialog is dismissed in both onSuccess and onFailure.
		progressUtil.showProgress(context, getString(R.string.txt_loading));
		getIntentData();
		setRefresh();
	}

	/**
	 * Reads campaignID and the title label from the launching intent, then issues the first list
	 * request at offset 0. The list is still empty, so appending there is the same as replacing.
	 */
	private void getIntentData() {
		try {
			Intent data = this.getIntent();
			if (data != null) {
				campaignID = data.getStringExtra("campaignID");
				label = data.getStringExtra("label");
				tv_title.setText(label);
			}
			// Runs even without intent data; getStringExtra returns null for a missing key, so
			// campaignID is then sent as null.
			getLotteryListOrder(lotterySourceID, orderField, ascordec,
					currentPage, GET_LOTTERY_COUNT);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	OnPostListener onPostListener = new OnPostListener() {

		@Override
		public void onSuccess(String result, int requestType) {
			progressUtil.dismissProgress();
			List<LotteryListInfo> lotteryList = null;
			switch (requestType) {
			case LOTTERYLISTBYKEYWORD:
				notifyData(result, lotteryList);
				break;
			case LOTTERYLISTBYTYPE:
				notifyData(result, lotteryList);
				break;
			case LOTTERYLISTBYWAY:
				notifyData(result, lotteryList);
				break;
			case GET_LOTTERY_COUNT:
				notifyData(result, lotteryList);
				break;
			case GET_LOTTERY_INFO: // 轮盘抽奖
				// lotteryRule is itself a JSON string, so it is parsed a second time to read
				// TemplateID.
				LotteryDetailInfo detailInfo = JSONObject.parseObject(result,
						LotteryDetailInfo.class);
				String lotteryRule = detailInfo.getLotteryRule();
				String templateID = JSONObject.parseObject(lotteryRule)
						.getString("TemplateID");
				// TemplateID "03" sends the parsed detail to the wheel screen. Any other value
				// overrides the class set in onItemClick and opens the detail screen with only the
				// lotteryID and lotterySourceID extras.
				if ("03".equals(templateID)) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("LotteryDetailInfo", detailInfo);
					intent.putExtras(bundle);
					intent.setClass(context, LotteryWheelActivity.class);
					startActivity(intent);
				} else {
					intent.setClass(context, HomeDetailsActivity.class);
					startActivity(intent);
				}
				break;
			}
		}

		@Override
		public void onFailure(String result, int requestType) {
			// The list and currentPage are left untouched, so the next pull-up asks again for the
			// same offset.
			progressUtil.dismissProgress();
			pullToRefreshListView.onRefreshComplete();
		}
	};

	/**
	 * Handles the response to every list request. The lotteryList parameter is not read; the
	 * parsed items go into the field lotteryListInfo.
	 */
	private void notifyData(String result, List<LotteryListInfo> lotteryList) {
		if (!isappend) {
			lotteryListInfo.clear();
		}
		// The clear above runs before this parse. A replacing request that returns nothing
		// therefore empties the list, shows tv_no and toasts "all complete".
		List list = JSONArray.parseArray(result, LotteryListInfo.class);
		if (list != null && list.size() > 0) {
			// currentPage grows only when items arrive, so an empty page does not move the offset
			// past the end.
			currentPage += 10;
			lotteryListInfo.addAll(list);
		} else {
			CommonUtil.showToast(R.string.tip_all_complete, Toast.LENGTH_SHORT);
		}
		if (lotteryListInfo != null && lotteryListInfo.size() > 0) {
			tv_no.setVisibility(View.GONE);
		} else {
			tv_no.setVisibility(View.VISIBLE);
		}
		// The adapter was built on this same list instance, so notifying it is enough to show the
		// changes.
		myAdapter.notifyDataSetChanged();
		pullToRefreshListView.onRefreshComplete();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_catt_title);
		tv_source = (TextView) findViewById(R.id.tv_source);
		tv_defalut = (TextView) findViewById(R.id.tv_defalut);
		tv_no = (TextView) findViewById(R.id.tv_no);
		img_delete = (ImageView) findViewById(R.id.img_delete);
		iv_search_left = (ImageView) findViewById(R.id.iv_search_left);
		img_default_jiantou = (ImageView) findViewById(R.id.img_default_jiantou);
		img_source_jiantou = (ImageView) findViewById(R.id.img_source_jiantou);
		img_list_back_top = (ImageButton) findViewById(R.id.img_list_back_top);
		img_list_footprint = (ImageButton) findViewById(R.id.img_list_footprint);
		iv_catt_left = (ImageView) findViewById(R.id.iv_catt_left);
		iv_catt_left.setVisibility(View.VISIBLE);
		tv_title.setTextColor(getResources().getColor(R.color.title_color));
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		initPopupWindow(R.layout.popwindow_default, R.layout.popwindow_source);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// The adapter receives the lotteryListInfo instance itself, and the cast holds because the
		// field starts as an ArrayList. Reassigning the field would disconnect the adapter.
		myAdapter = new HomeAdapter(context,
				(ArrayList) lotteryListInfo, "LotteryCampaignActivity");
		pullToRefreshListView.setAdapter(myAdapter);
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.setOnRefreshListener(onRefrListener2);
		ListView actualListView = pullToRefreshListView.getRefreshableView();
		// BOTH enables pull-down and pull-up, which onRefrListener2 maps to reload-from-start and
		// load-next-page.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		registerForContextMenu(actualListView);
		img_delete.setOnClickListener(this);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		img_list_back_top.setOnClickListener(this);
		img_list_footprint.setOnClickListener(this);
		iv_search_left.setOnClickListener(this);
		iv_catt_left.setOnClickListener(this);

		actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The back-to-top button appears once the first visible row index reaches 8.
				if (firstVisibleItem >= 8) {
					img_list_back_top.setVisibility(View.VISIBLE);
				} else {
					img_list_back_top.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initPopupWindow(int layout1, int layout2) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewDefault = inflater.inflate(layout1, null);
		viewSource = inflater.inflate(layout2, null);
		popDefault = new PopupWindow(viewDefault, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popSource = new PopupWindow(viewSource, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Semi-transparent black (ARGB alpha 0x80) behind both popups; the one drawable instance
		// is shared by both windows.
		ColorDrawable dw = new ColorDrawable(0x80000000);
		popDefault.setBackgroundDrawable(dw);
		popDefault.setOutsideTouchable(true);
		popDefault.setAnimationStyle(android.R.style.Animation_Dialog);
		popDefault.update();
		popDefault.setTouchable(true);
		popDefault.setFocusable(true);

		popSource.setBackgroundDrawable(dw);
		popSource.setOutsideTouchable(true);
		popSource.setAnimationStyle(android.R.style.Animation_Dialog);
		popSource.update();
		popSource.setTouchable(true);
		popSource.setFocusable(true);

		// These lists live inside the inflated popup views, so they are looked up on those views,
		// not on the activity.
		listDefault = (ListView) viewDefault.findViewById(R.id.list_default);
		listSource = (ListView) viewSource.findViewById(R.id.list_source);
		defaultAdapter = new LotteryPopDefaultAdapter(defaultStr, context, 0);
		sourceAdapter = new LotteryPopSourceAdapter(sourceStr, context, 0);
		listDefault.setAdapter(defaultAdapter);
		listSource.setAdapter(sourceAdapter);
		listDefault.setOnItemClickListener(listenerDef);
		listSource.setOnItemClickListener(listenerSou);
		// The dismiss listeners reset each arrow icon whether the popup closes from an item pick
		// or from an outside touch.
		popDefault.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				img_default_jiantou.setBackgroundResource(R.drawable.jiatou_xiala);
			}
		});
		popSource.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				img_source_jiantou.setBackgroundResource(R.drawable.jiatou_xiala);
			}
		});
	}

	/**
	 * Called after a sort choice so the popup closes before the new request is sent.
	 */
	private void defDismiss() {
		if (popDefault.isShowing()) {
			popDefault.dismiss();
		}
	}

	private void srcDismiss() {
		if (popSource != null && popSource.isShowing()) {
			popSource.dismiss();
		}
	}

	AdapterView.OnItemClickListener listenerDef = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			flag1 = position;
			defaultAdapter.notifyData(flag1);
			defDismiss();
			// Each choice is a field plus a direction. For example, position 1 "最火热" gives
			// "02"/"1", and position 2 "最冷清" keeps "02" with "0". Positions 3 and 4 do the same
			// for field "01".
			switch (position) {
			case 0:
				orderField = "00";
				ascordec = "1";
				break;
			case 1:
				orderField = "02";
				ascordec = "1";
				break;
			case 2:
				orderField = "02";
				ascordec = "0";
				break;
			case 3:
				orderField = "01";
				ascordec = "1";
				break;
			case 4:
				orderField = "01";
				ascordec = "0";
				break;
			}
			// A new order invalidates loaded pages, so the list restarts at offset 0 and is
			// replaced rather than appended.
			isappend = false;
			currentPage = 0;
			tv_defalut.setText(defaultStr[position]);
			getLotteryListOrder(lotterySourceID, orderField, ascordec,
					currentPage, GET_LOTTERY_COUNT);
		}
	};

	AdapterView.OnItemClickListener listenerSou = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			flag2 = position;
			sourceAdapter.notifyData(flag2);
			srcDismiss();
			// Positions follow sourceStr, so 1 (WeChat) maps to "02" and 2 (Weibo) maps to "01",
			// matching the codes noted on lotterySourceID.
			switch (position) {
			case 0:
				lotterySourceID = "00";
				break;
			case 1:
				lotterySourceID = "02";
				break;
			case 2:
				lotterySourceID = "01";
				break;
			case 3:
				lotterySourceID = "11";
				break;
			}
			// Same reset as for a sort change: offset 0 and replace the list.
			isappend = false;
			currentPage = 0;
			tv_source.setText(sourceStr[position]);
			getLotteryListOrder(lotterySourceID, orderField, ascordec,
					currentPage, GET_LOTTERY_COUNT);
		}
	};

	PullToRefreshBase.OnRefreshListener2<ListView> onRefrListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down reloads from offset 0 with the current filters and replaces the list.
			isappend = false;
			currentPage = 0;
			getLotteryListOrder(lotterySourceID, orderField, ascordec,
					currentPage, GET_LOTTERY_COUNT);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up keeps currentPage, so it fetches the 10 items after those already shown and
			// appends them.
			isappend = true;
			getLotteryListOrder(lotterySourceID, orderField, ascordec,
					currentPage, GET_LOTTERY_COUNT);
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout1:
			showPopDefult(layout1);
			break;
		case R.id.layout2:
			showPopSource(layout2);
			break;
		case R.id.img_list_footprint:
			Intent intent = new Intent();
			intent.setClass(this, MyFootprintsActivity.class);
			startActivity(intent);
			break;
		case R.id.img_list_back_top:
			ListView mlist = pullToRefreshListView.getRefreshableView();
			// Switching stack-from-bottom on and then off makes the list lay itself out again from
			// the top, which serves as the jump to the first row.
			if (!mlist.isStackFromBottom()) {
				mlist.setStackFromBottom(true);
			}
			mlist.setStackFromBottom(false);
			break;
		case R.id.iv_search_left:
			finish();
			break;
		case R.id.iv_catt_left:
			finish();
			break;
		}
	}

	private void showPopDefult(View view) {
		// Opens only when not already showing; the arrow icon switches here and is switched back
		// by the dismiss listener.
		if (popDefault != null && !popDefault.isShowing()) {
			img_default_jiantou.setBackgroundResource(R.drawable.jiatou_huitan);
			popDefault.showAsDropDown(view, 0, 0);
		}
	}

	/**
	 * Same pattern as showPopDefult for the source popup and its arrow.
	 */
	private void showPopSource(View view) {
		if (popSource != null && !popSource.isShowing()) {
			img_source_jiantou.setBackgroundResource(R.drawable.jiatou_huitan);
			popSource.showAsDropDown(view, 0, 0);
		}
	}

	@Override
	public String setPageName() {
		// The page name is the label taken from the launching intent.
		return label;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		LotteryListInfo listInfo = (LotteryListInfo) adapterView.getAdapter()
				.getItem(position);
		// Source "11" items need their lottery info before the target screen is known. The intent
		// is kept in the field so onSuccess can complete it once that response arrives.
		if (listInfo != null) {
			String lotterySourceID = listInfo.getLotterySourceID();
			String lotteryID = listInfo.getLotteryID();
			intent = new Intent();
			intent.putExtra("lotteryID", lotteryID);
			intent.putExtra("lotterySourceID", lotterySourceID);
			if ("11".equals(lotterySourceID)) {
				progressUtil.showProgress(context, getString(R.string.txt_loading));
				intent.setClass(context, LotteryWheelActivity.class);
				getLotteryInfo(lotteryID);
			} else {
				intent.setClass(context, HomeDetailsActivity.class);
				startActivity(intent);
			}
		}
	}

	private void getLotteryInfo(String lotteryID) {
		// Nothing is sent when lotteryID is null or empty.
		if (!TextUtils.isEmpty(lotteryID)) {
			NetWorkUtils.getResultDoPost(context, "GetLotteryInfo",
					new String[]{"LotteryID"}, new Object[]{lotteryID},
					onPostListener, GET_LOTTERY_INFO);
		}
	}

	private void getLotteryListOrder(String lotterySourceID, String orderField,
			String ascordec, int currentPage, int requestType) {
		// The argument values follow the names in MyConst.argNameGetList. The page size "10" must
		// stay equal to the step added to currentPage in notifyData.
		NetWorkUtils.getResultDoPost(LotteryCampaignActivity.this,
				"GetLotteryListOrder", MyConst.argNameGetList, new Object[] {
						campaignID, lotterySourceID, orderField, ascordec,
						currentPage + "", "10" }, onPostListener, requestType);
	}

	/**
	 * Created on the UI thread, so the refresh triggered by the timer runs there rather than on
	 * the Timer thread.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Shows the refresh state as a pull would, with the current filters.
				pullToRefreshListView.setRefreshing();
			}
			super.handleMessage(msg);
		};
	};

	private void setRefresh() {
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// 需要做的事:发送消息
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// 4 × 60 × 60 × 1000 = 14,400,000 ms. The first run waits one full period, then the task
		// repeats at that interval.
		timer.schedule(task, 4 * 60 * 60 * 1000, 4 * 60 * 60 * 1000);// 开始4小时执行一次任务
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further scheduled tasks, so no refresh messages are posted after the
		// activity is destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (myAdapter != null) {
			// Reloads the shared participate value from AppCache on each resume and redraws the
			// rows, so a change saved while another screen was in front shows here.
			HomeAdapter.participate = AppCache.getParticipate(context);
			myAdapter.notifyDataSetChanged();
		}
	}
}
