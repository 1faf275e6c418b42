/*
 * Lists one category of lottery campaigns, fetched page by page from the server through
 * NetWorkUtils. Two popup windows pick the category, taken from HomeActivity.campaignTypeListTemp,
 * and the sort order. Each choice resets paging and refetches the list. All replies come back
 * through onPostListener, which replaces or appends to lotteryList depending on isappend and moves
 * currentPage on by 10. Tapping a row asks for that campaign's content URL, opens WebActivity with
 * it, and then posts a view-count increment. initData and initCategoryArray must run before init,
 * because initPopupWindow builds the popup adapters from the arrays they fill.
 */
package com.solretec.luckdraw.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.solretec.luckdraw.adapter.BusinessCampaignAdapter;
import com.solretec.luckdraw.adapter.LotteryPopDefaultAdapter;
import com.solretec.luckdraw.adapter.LotteryPopSourceAdapter;
import com.solretec.luckdraw.domain.LotteryListInfo;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.SP;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/** 商家活动界面 */
@SuppressLint("ResourceAsColor")
public class BusinessCampaignActivity extends BaseActivity {
	private TextView tv_title;
	/**
	 * Sort labels for the current campaign type, set by initData. It is null for any campaign ID
	 * other than "08" to "14".
	 */
	private String[] sequenceArray;
	/**
	 * Campaign names in the same order as HomeActivity.campaignTypeListTemp, so one popup position
	 * indexes both. It stays null when that list is null or empty.
	 */
	private String[] categoryArray;
	private View viewSource;
	private View viewDefault;
	private ListView listDefault;
	private ListView listSource;
	private PopupWindow popDefault;
	private PopupWindow popSource;
	private ImageView iv_catt_left;
	private ImageButton img_list_back_top;
	private PullToRefreshListView pullToRefreshListView;

	private ImageView img_default_jiantou;
	private ImageView img_source_jiantou;
	private TextView tv_source;
	private TextView tv_defalut;
	private LinearLayout layout1;
	private LinearLayout layout2;
	private ImageButton img_list_footprint;
	private TextView tv_no;// 没有数据提示

	/** 获取商家活动列表 */
	private final int GET_LOTTERY_LIST = 1001;
	/** 获取活动详情网址 */
	private final int GETLOTTERYINFO = 1002;
	/** 浏览次数加1 */
	private final int SETLOTTERYVIEW = 1003;

	/**
	 * When false, the next list reply replaces lotteryList; when true, the reply is appended to
	 * it.
	 */
	private boolean isappend = true;
	/**
	 * Offset of the next page sent to the server, advanced by 10 for each non-empty reply. For
	 * example, after two loaded pages it is 20.
	 */
	private int currentPage = 0;
	private ArrayList<LotteryListInfo> lotteryList = new ArrayList<LotteryListInfo>();
	private LotteryPopDefaultAdapter defaultAdapter;
	private LotteryPopSourceAdapter sourceAdapter;
	private BusinessCampaignAdapter businessCampaignAdapter;
	private String campaignID = "";// 活动ID
	private String label = "";// 活动名称
	private String lotteryID = "";
	/**
	 * Selected rows in the category popup (flag1) and the sort popup (flag2), passed to the
	 * adapters' notifyData.
	 */
	private int flag1 = 0;
	private int flag2 = 0;
	/**
	 * Together with ascordec, this is the sort sent to the server; listenerSou sets both from the
	 * tapped label, and "00"/"1" is the default.
	 */
	private String orderField = "00"; // 排序字段
	private String ascordec = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_campaign);

		// getStringExtra returns null for a missing extra; a null campaignID matches no branch in
		// initData and leaves sequenceArray null.
		Intent data = this.getIntent();
		if (data != null) {
			campaignID = data.getStringExtra("campaignID");
			label = data.getStringExtra("label");

			initData(campaignID);
		}
		// 分类
		initCategoryArray();
		// init relies on sequenceArray and categoryArray already being set, since initPopupWindow
		// hands them to the adapters.
		init();
	}

	/** 按活动类型初始化排序选项 */
	private void initData(String campaignID) {
		// Reset first so an ID outside "08" to "14" leaves no stale options. For example, "09"
		// gets five options, adding price high and low to the three time options.
		sequenceArray = null;
		if ("08".equals(campaignID)) {
			String[] sequenceArrayTemp = { "默认排序", "剩余时间最多", "剩余时间最少" };
			sequenceArray = sequenceArrayTemp;
		} else if ("09".equals(campaignID)) {
			String[] sequenceArrayTemp = { "默认排序", "剩余时间最多", "剩余时间最少", "价格最高",
					"价格最低" };
			sequenceArray = sequenceArrayTemp;
		} else if ("10".equals(campaignID)) {
			String[] sequenceArrayTemp = { "默认排序", "剩余时间最多", "剩余时间最少" };
			sequenceArray = sequenceArrayTemp;
		} else if ("11".equals(campaignID)) {
			String[] sequenceArrayTemp = { "默认排序", "剩余时间最多", "剩余时间最少" };
			sequenceArray = sequenceArrayTemp;
		} else if ("12".equals(campaignID)) {
			String[] sequenceArrayTemp = { "默认排序", "剩余时间最多", "剩余时间最少" };
			sequenceArray = sequenceArrayTemp;
		} else if ("13".equals(campaignID)) {
			String[] sequenceArrayTemp = { "默认排序", "剩余时间最多", "剩余时间最少" };
			sequenceArray = sequenceArrayTemp;
		} else if ("14".equals(campaignID)) {
			String[] sequenceArrayTemp = { "默认排序", "剩余时间最多", "剩余时间最少" };
			sequenceArray = sequenceArrayTemp;
		}
	}

	private void initCategoryArray() {
		if (HomeActivity.campaignTypeListTemp != null
				&& HomeActivity.campaignTypeListTemp.size() > 0) {
			String[] categoryArrayTemp = new String[HomeActivity.campaignTypeListTemp
					.size()];
			for (int i = 0; i < HomeActivity.campaignTypeListTemp.size(); i++) {
				categoryArrayTemp[i] = HomeActivity.campaignTypeListTemp.get(i)
						.getCampaignName();
			}
			categoryArray = categoryArrayTemp;
		}
	}

	private void init() {
		tv_title = (TextView) findViewById(R.id.tv_catt_title);
		iv_catt_left = (ImageView) findViewById(R.id.iv_catt_left);
		iv_catt_left.setVisibility(View.VISIBLE);
		tv_no = (TextView) findViewById(R.id.tv_no);
		tv_source = (TextView) findViewById(R.id.tv_source);
		tv_defalut = (TextView) findViewById(R.id.tv_defalut);
		img_default_jiantou = (ImageView) findViewById(R.id.img_default_jiantou);
		img_source_jiantou = (ImageView) findViewById(R.id.img_source_jiantou);
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		img_list_back_top = (ImageButton) findViewById(R.id.img_list_back_top);
		img_list_footprint = (ImageButton) findViewById(R.id.img_list_footprint);
		tv_title.setTextColor(this.getResources().getColor(R.color.title_color));
		img_list_back_top = (ImageButton) findViewById(R.id.img_list_back_top);
		img_list_back_top.setOnClickListener(this);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		businessCampaignAdapter = new BusinessCampaignAdapter(this,
				lotteryList, campaignID);
		pullToRefreshListView.setAdapter(businessCampaignAdapter);
		pullToRefreshListView.setOnRefreshListener(onRefrListener2);

		ListView actualListView = pullToRefreshListView.getRefreshableView();
		// BOTH enables pull-down and pull-up, which call onPullDownToRefresh and onPullUpToRefresh
		// in onRefrListener2.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		tv_title.setText(label);
		tv_defalut.setText(label);
		initPopupWindow(R.layout.popwindow_default,
				R.layout.popwindow_source);

		pullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// The refreshable list has a header row ahead of the data, so position 1
						// maps to lotteryList index 0. The ID is kept in the field because
						// setLotteryView needs it once the info reply arrives.
						lotteryID = lotteryList.get(position - 1)
								.getLotteryID();
						getLotteryInfo(lotteryID);
					}

				});

		// Restores the down arrow however the popup closes, whether by an outside touch or by a
		// selection in defDismiss.
		popDefault.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				img_default_jiantou
						.setBackgroundResource(R.drawable.jiatou_xiala);
			}
		});
		popSource.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				img_source_jiantou
						.setBackgroundResource(R.drawable.jiatou_xiala);
			}
		});
		// 监听listview滑动状态
		actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The back-to-top button appears once eight or more rows have scrolled above the
				// top.
				if (firstVisibleItem >= 8) {
					img_list_back_top.setVisibility(View.VISIBLE);
				} else {
					img_list_back_top.setVisibility(View.INVISIBLE);
				}
			}
		});
		// Initial load of the first page, at offset 0 with the default sort. isappend starts true,
		// but the list is still empty, so appending gives the same result as replacing.
		getLotteryListOrder(orderField, ascordec, 0);
	}

	private void initPopupWindow(int resId1, int resId2) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		viewDefault = inflater.inflate(resId1, null);
		viewSource = inflater.inflate(resId2, null);
		// Both popups fill the parent in width and height.
		popDefault = new PopupWindow(viewDefault,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popSource = new PopupWindow(viewSource, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// 0x80000000 as ARGB is half-transparent black. A background drawable is needed for outside
		// touches to dismiss the popup.
		ColorDrawable dw = new ColorDrawable(0x80000000);

		// 点击外部区域 ContractPop消失
		popDefault.setBackgroundDrawable(dw);
		popDefault.setOutsideTouchable(true);
		popDefault.setAnimationStyle(android.R.style.Animation_Dialog);
		popDefault.update();
		popDefault.setTouchable(true);
		// Focusable, so the popup takes key input and the back key closes it.
		popDefault.setFocusable(true);

		// Both popups share the same translucent drawable instance.
		popSource.setBackgroundDrawable(dw);
		popSource.setOutsideTouchable(true);
		popSource.setAnimationStyle(android.R.style.Animation_Dialog);
		popSource.update();
		popSource.setTouchable(true);
		popSource.setFocusable(true);

		listDefault = (ListView) viewDefault.findViewById(R.id.list_default);
		listSource = (ListView) viewSource.findViewById(R.id.list_source);
		// Both adapters start with row 0 selected. The category adapter is never rebuilt, while
		// the sort adapter is rebuilt in listenerDef whenever sequenceArray changes.
		defaultAdapter = new LotteryPopDefaultAdapter(categoryArray, this, 0);
		sourceAdapter = new LotteryPopSourceAdapter(sequenceArray, this, 0);
		listDefault.setAdapter(defaultAdapter);
		listSource.setAdapter(sourceAdapter);
		listDefault.setOnItemClickListener(listenerDef);
		listSource.setOnItemClickListener(listenerSou);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		iv_catt_left.setOnClickListener(this);
		img_list_back_top.setOnClickListener(this);
		img_list_footprint.setOnClickListener(this);
	}

	AdapterView.OnItemClickListener listenerDef = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// position indexes both campaignTypeListTemp and categoryArray, because
			// initCategoryArray copied the names in list order.
			flag1 = position;
			defaultAdapter.notifyData(flag1);
			defDismiss();
			campaignID= HomeActivity.campaignTypeListTemp.get(position).getCampaignID();
			businessCampaignAdapter.setCampaignID(campaignID);
			label = HomeActivity.campaignTypeListTemp.get(position)
					.getCampaignName();
			tv_title.setText(label);
			// 初始化数据
			initData(campaignID);
			orderField = "00";
			ascordec = "1";
			tv_source.setText("默认排序");
			sourceAdapter = new LotteryPopSourceAdapter(sequenceArray,
					BusinessCampaignActivity.this, 0);
			listSource.setAdapter(sourceAdapter);
			
			// Restart paging so the reply replaces the old category's rows instead of appending to
			// them.
			isappend = false;
			currentPage = 0;
			tv_defalut.setText(categoryArray[position]);
			getLotteryListOrder(orderField, ascordec, currentPage);
		}
	};
	AdapterView.OnItemClickListener listenerSou = new AdapterView.OnItemClickListener() {
		

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			flag2 = position;
			sourceAdapter.notifyData(flag2);
			srcDismiss();
			// The sort is chosen from the row's text, not its position. Text matching no branch
			// keeps the previous orderField and ascordec. For example, "剩余时间最少" gives orderField
			// "01" and ascordec "0".
			TextView tv = (TextView) view.findViewById(R.id.tv_content);
			String content = tv.getText().toString().trim();
			if ("默认排序".equals(content)) {
				orderField = "00";
				ascordec = "1";
			} else if ("剩余时间最多".equals(content)) {
				orderField = "01";
				ascordec = "1";
			} else if ("剩余时间最少".equals(content)) {
				orderField = "01";
				ascordec = "0";
			} else if ("价格最高".equals(content)) {
				orderField = "03";
				ascordec = "1";
			} else if ("价格最低".equals(content)) {
				orderField = "03";
				ascordec = "0";
			}
			isappend = false;
			currentPage = 0;
			tv_source.setText(sequenceArray[position]);
			getLotteryListOrder(orderField, ascordec, currentPage);
		}
	};

	// 下拉刷新 上拉加载
	PullToRefreshBase.OnRefreshListener2<ListView> onRefrListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		// 下拉刷新
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down reloads from offset 0 and replaces the list.
			isappend = false;
			currentPage = 0;
			getLotteryListOrder(orderField, ascordec, 0);
		}

		// 上拉加载
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up asks for the next page at the current offset and appends it.
			isappend = true;
			getLotteryListOrder(orderField, ascordec, currentPage);
		}
	};

	private void defDismiss() {
		if (popDefault.isShowing()) {
			popDefault.dismiss();
		}
	}

	private void srcDismiss() {
		if (popSource != null) {
			if (popSource.isShowing()) {
				popSource.dismiss();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_catt_left:
			finish();
			break;
		case R.id.layout1:
			// Before showing the popup, marks the row whose name equals the current label. If no
			// row matches, flag1 keeps its previous value.
			if (!TextUtils.isEmpty(label) && categoryArray != null
					&& categoryArray.length > 0) {
				for (int i = 0; i < categoryArray.length; i++) {
					if (label.equals(categoryArray[i])) {
						flag1 = i;
						defaultAdapter.notifyData(flag1);
					}
				}
			}
			showPopDefult(layout1);
			break;
		case R.id.layout2:
			showPopSource(layout2);
			break;
		case R.id.img_list_back_top:
			ListView mlist = pullToRefreshListView.getRefreshableView();
			if (!mlist.isStackFromBottom()) {
				mlist.setStackFromBottom(true);
			}
			mlist.setStackFromBottom(false);
			break;
		case R.id.img_list_footprint:
			startActivity(new Intent(this, MyFootprintsActivity.class));
			break;
		default:
			break;
		}
	}

	private void showPopDefult(View view) {
		// Only opens a popup that is not already showing. It swaps in the up arrow, which the
		// dismiss listener set in init restores.
		if (popDefault != null && !popDefault.isShowing()) {
			img_default_jiantou.setBackgroundResource(R.drawable.jiatou_huitan);
			popDefault.showAsDropDown(view, 0, 0);
		}
	}

	private void showPopSource(View view) {
		if (popSource != null && !popSource.isShowing()) {
			img_source_jiantou.setBackgroundResource(R.drawable.jiatou_huitan);
			popSource.showAsDropDown(view, 0, 0);
		}
	}

	@Override
	public String setPageName() {
		return "商家活动页面";
	}

	/**
	 * Shared by all three requests, which are told apart by requestTpye. SETLOTTERYVIEW falls to
	 * default, so its reply is ignored.
	 */
	OnPostListener onPostListener = new OnPostListener() {
		@Override
		public void onSuccess(String result, int requestTpye) {

			switch (requestTpye) {
			case GET_LOTTERY_LIST:
				if (!isappend) {
					lotteryList.clear();
				}
				List<LotteryListInfo> lotteryListTemp = JSONArray.parseArray(
						result, LotteryListInfo.class);
				if (lotteryListTemp != null && lotteryListTemp.size() > 0) {
					// The offset advances by the page size only when rows arrive. An empty page
					// shows the all-complete toast and leaves the offset unchanged, so the next
					// pull-up asks for the same offset.
					currentPage += 10;
					lotteryList.addAll(lotteryListTemp);
				} else {
					CommonUtil.showToast(R.string.tip_all_complete,
							Toast.LENGTH_SHORT);
				}
				// Shows the no-data hint only when the list is empty after the merge.
				if (lotteryList != null && lotteryList.size() > 0) {
					tv_no.setVisibility(View.GONE);
				} else {
					tv_no.setVisibility(View.VISIBLE);
				}
				businessCampaignAdapter.notifyDataSetChanged();
				// Ends the pull-to-refresh animation for both the pull-down and pull-up cases.
				pullToRefreshListView.onRefreshComplete();
				break;
			case GETLOTTERYINFO:
				// The reply is read as a JSON object, and its ContentURL is handed to WebActivity
				// as the "adTargetURL" extra.
				JSONObject resultobj = JSONObject.parseObject(result);
				String contentURL = resultobj.getString("ContentURL");
				Intent intent = new Intent();
				intent.setClass(BusinessCampaignActivity.this,
						WebActivity.class);
				intent.putExtra("adTargetURL", contentURL);
				startActivity(intent);
				// 浏览次数加1,静默调用
				setLotteryView(lotteryID);
				break;

			default:
				break;
			}
		}
	};

	// 获取活动详情网址
	private void getLotteryInfo(String lotteryID) {
		// With an empty ID, no request is sent and the click does nothing.
		if (!TextUtils.isEmpty(lotteryID)) {
			NetWorkUtils.getResultDoPost(BusinessCampaignActivity.this,
					"GetLotteryInfo", new String[] { "LotteryID" },
					new Object[] { lotteryID }, onPostListener, GETLOTTERYINFO);
		}
	}

	/** 获取商家活动列表 */
	private void getLotteryListOrder(String orderField, String ascordec,
			int currentPage) {
		// The values are positional against MyConst.argNameGetList: campaign ID, a fixed "00",
		// sort field, direction, offset as a string, and page size "10". The page size matches the
		// +10 step in onPostListener.
		NetWorkUtils.getResultDoPost(BusinessCampaignActivity.this,
				"GetLotteryListOrder", MyConst.argNameGetList,
				new Object[] { campaignID, "00", orderField, ascordec,
						currentPage + "", "10" }, onPostListener,
				GET_LOTTERY_LIST);
	}

	/** 浏览次数加1 */
	private void setLotteryView(String lotteryID) {
		// "0" is sent as the user ID when none is stored.
		final String userid = SP.getStringSP(this, "userID", "0");
		NetWorkUtils.getResultDoPost(this, "SetLotteryView",
				MyConst.argSetLotteryView,
				new Object[] { userid, lotteryID }, onPostListener,
				SETLOTTERYVIEW);

	}
}
