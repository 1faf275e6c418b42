/*
 * Builds the app's home screen: a pull-to-refresh lottery list whose head view holds a banner
 * gallery, a campaign-type grid and a scrolling line of recent winners. On creation it fires four
 * requests (campaign types, first list page, banners, winners). The single onPostListener routes
 * every reply by its request code into the shared lists and then tells the matching adapter or
 * widget to redraw. Campaign types and banners come from AppCache instead of the network when
 * AppCache.isGetBannerData says no fetch is needed. A Timer posts to a Handler every four hours to
 * trigger a list refresh on the UI thread, and back must be pressed twice within two seconds to
 * leave.
 */
package com.solretec.luckdraw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.adapter.HomeAdapter;
import com.solretec.luckdraw.domain.BannerInfo;
import com.solretec.luckdraw.domain.CampaignType;
import com.solretec.luckdraw.domain.LotteryDetailInfo;
import com.solretec.luckdraw.domain.LotteryListInfo;
import com.solretec.luckdraw.domain.PrizeWinnerInfo;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.AppCache;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.NetTracking;
import com.solretec.luckdraw.utils.SP;
import com.solretec.luckdraw.view.MarqueeTextview;
import com.solretec.luckdraw.widget.FlowGallery;
import com.solretec.luckdraw.widget.HorizontalAdapter;
import com.solretec.luckdraw.wxapi.WXEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseActivity {
	/**
	 * Time of the last back press that showed the exit toast; 0 makes the first press always show
	 * it.
	 */
	private long exitTime = 0;
	private Context context = this;

	private List<CampaignType> campaignTypeList = new ArrayList<>();
	/**
	 * Shared static list filled only by getLeftArray with the campaign types whose numeric ID is 8
	 * to 49.
	 */
	public static List<CampaignType> campaignTypeListTemp = new ArrayList<>();

	private ArrayList<LotteryListInfo> lotteryListInfo = new ArrayList<LotteryListInfo>();
	private static final int GET_CAMPAIGN_INFO = 100;
	private static final int GET_LOTTERY_LIST_ORDER = 101;
	private static final int GET_BANNER_LIST = 102;
	private static final int GET_LOTTERY_INFO = 103;
	private static final int GET_PRIZE_WINNER = 104;
	private static final int DO_SIGN_UP_POINTS = 105;
	private ArrayList<BannerInfo> bannerinfos = new ArrayList<BannerInfo>();
	private ArrayList<BannerInfo> bannerinfosTemp = new ArrayList<BannerInfo>();

	private View headView;
	/**
	 * Row offset sent with the list request, not a page number: it grows by 10 per non-empty reply
	 * and is reset to 0 by pull-down.
	 */
	private int currentPage = 0;
	/**
	 * When false, the next list reply replaces the rows instead of appending; pull-down sets it
	 * false and pull-up sets it true.
	 */
	private boolean isappend = true;

	private FlowGallery flow;
	private LinearLayout ovalLayout;

	private PullToRefreshListView pullToRefreshListView;
	private HomeAdapter myAdapter;
	private HorizontalAdapter horizontalAdapter;
	Timer timer = new Timer();

	/**
	 * Default filter and sort values sent, in this order, as the first four arguments of each list
	 * request.
	 */
	private String CampaignID = "01";
	private String LotterySourceID = "00";
	private String OrderField = "00";
	private String ascordec = "1";
	private GridView horizontalListView;

	private Intent intent;

	private ImageButton img_list_back_top;
	private TextView tv_no;
	private ImageView img_sign;
	private ImageView img_search;

	private LinearLayout winners_list;
	private MarqueeTextview tv_winners;

	/**
	 * Lottery ID of the first winner in the last winners reply; stays empty until one arrives, and
	 * while empty a tap on the winners line does nothing.
	 */
	private String winnersLotteryID = "";
	private TextView tv_sign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initView();
		// One progress dialog covers all four startup requests; the first reply dismisses it.
		progressUtil.showProgress(context, getString(R.string.txt_loading));
		getCampaignInfo();
		getLotteryListOrder(currentPage);
		getBannerInfo();
		getPrizeWinner();
		setRefresh();
	}

	/**
	 * The last two arguments are the start offset and a fixed page size of 10, so offset 20 asks
	 * for rows 21 to 30.
	 */
	private void getLotteryListOrder(int currentPage) {
		Object[] lotteryorder = new Object[] { CampaignID, LotterySourceID,
				OrderField, ascordec, currentPage + "", "10" };
		NetWorkUtils.getResultDoPost(this, "GetLotteryListOrder",
				MyConst.argNameGetList, lotteryorder, onPostListener,
				GET_LOTTERY_LIST_ORDER);

	}

	private void getBannerInfo() {
		// Chooses between a network fetch and the cached banner list; a null cache leaves the
		// banner as it was.
		Boolean isGetBannerData = AppCache.isGetBannerData(context);
		if (isGetBannerData) {
			Object[] bannerValues = new Object[] { "05", "1" };
			NetWorkUtils.getResultDoPost(this, "GetBannerList",
					MyConst.argGetBannerList, bannerValues, onPostListener,
					GET_BANNER_LIST);
		} else {
			ArrayList<BannerInfo> bannerinfoCache = AppCache
					.getBannerCache(context);
			if (bannerinfoCache != null) {
				bannerinfos.clear();
				bannerinfos.addAll(bannerinfoCache);
				circleimage();
			}
		}
	}

	OnPostListener onPostListener = new OnPostListener() {
		@Override
		public void onSuccess(String result, int requestTpye) {
			// Every reply, success or failure, dismisses the shared progress dialog, whichever
			// request it answers.
			progressUtil.dismissProgress();
			switch (requestTpye) {
			case GET_CAMPAIGN_INFO:
				// The whole reply replaces the list and is also cached so the next start can skip
				// the request.
				campaignTypeList.clear();
				campaignTypeList.addAll(JSONArray.parseArray(result,
						CampaignType.class));
				AppCache.setCampaignTypeCache(context, result);
				horizontalAdapter.notifyDataSetChanged();
				break;

			case GET_LOTTERY_LIST_ORDER:
				// A pull-down reply clears old rows here; an empty reply then still leaves the
				// list empty and shows the "no data" text.
				if (!isappend) {
					lotteryListInfo.clear();
				}
				List<LotteryListInfo> lotteryList = JSONArray.parseArray(
						result, LotteryListInfo.class);
				if (lotteryList != null && lotteryList.size() > 0) {
					lotteryListInfo.addAll(lotteryList);
					// Advances the offset by the page size, not by the rows received, e.g. 0
					// becomes 10 after the first page even if it held only 6 rows.
					currentPage += 10;
				} else {
					CommonUtil.showToast(R.string.tip_all_complete,
							Toast.LENGTH_SHORT);
				}
				if (lotteryListInfo != null && lotteryListInfo.size() > 0) {
					tv_no.setVisibility(View.GONE);
				} else {
					tv_no.setVisibility(View.VISIBLE);
				}
				myAdapter.notifyDataSetChanged();
				// Ends the pull animation whichever direction started it.
				pullToRefreshListView.onRefreshComplete();
				break;
			case GET_BANNER_LIST:
				// Both lists are emptied before the new reply is parsed, and the raw reply is
				// cached before parsing.
				if (bannerinfos != null && bannerinfos.size() > 0) {
					bannerinfos.clear();
				}
				if (bannerinfosTemp != null && bannerinfosTemp.size() > 0) {
					bannerinfosTemp.clear();
				}
				AppCache.setBannerCache(context, result);
				bannerinfosTemp = (ArrayList<BannerInfo>) JSONArray.parseArray(
						result, BannerInfo.class);
				bannerinfos.addAll(bannerinfosTemp);
				circleimage();
				break;
			case GET_LOTTERY_INFO:
				LotteryDetailInfo detailInfo = JSONObject.parseObject(result,
						LotteryDetailInfo.class);
				// The rule field is itself a JSON string, so it is parsed a second time to read
				// TemplateID.
				String lotteryRule = detailInfo.getLotteryRule();
				JSONObject jsonObject = JSONObject.parseObject(lotteryRule);
				String templateID = jsonObject.getString("TemplateID");
				// Template "03" opens the wheel screen with the whole detail object; any other
				// template opens the details screen with only the two IDs.
				if ("03".equals(templateID)) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("LotteryDetailInfo", detailInfo);
					intent.putExtras(bundle);
					intent.setClass(context, LotteryWheelActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.putExtra("lotteryID",
							detailInfo.getLotteryID());
					intent.putExtra("lotterySourceID",
							detailInfo.getLotterySourceID());
					intent.setClass(context, HomeDetailsActivity.class);
					startActivity(intent);
				}
				break;
			case GET_PRIZE_WINNER:
				List<PrizeWinnerInfo> prizeWinnerInfoList = JSONArray
						.parseArray(result, PrizeWinnerInfo.class);
				if (prizeWinnerInfoList != null && prizeWinnerInfoList.size() > 0) {
					winners_list.setVisibility(View.VISIBLE);
					// Grows the winners strip from half size to full size over one second.
					Animation scaleAnimation = new ScaleAnimation(0.5f, 1f,
							0.5f, 1f);
					scaleAnimation.setDuration(1000);
					winners_list.startAnimation(scaleAnimation);
					winnersLotteryID = prizeWinnerInfoList.get(0).getLotteryID();

					String prizeWinnerInfo = "";
					int prizeWinnerInfoSize = prizeWinnerInfoList.size();
					// Caps the line at 20 winners, e.g. 35 winners in the reply still give 20
					// entries.
					prizeWinnerInfoSize = prizeWinnerInfoSize >= 20 ? 20
							: prizeWinnerInfoSize;
					for (int i = 0; i < prizeWinnerInfoSize; i++) {

						// Each entry is HTML-coloured text ending with " / ", so two winners give
						// "A … / B … / ".
						prizeWinnerInfo += "<font color='#ea4426'>"
								+ prizeWinnerInfoList.get(i).getNickName()
								+ "</font>" + "<font color='#666666'> 获得"
								+ prizeWinnerInfoList.get(i).getPrizeGrade()
								+ "</font>" + " / ";
					}
					ArrayList<String> datas = new ArrayList<String>();
					// Drops the last two characters, the "/ " of the final separator; the loop
					// above has run at least once, so the string is long enough.
					datas.add(prizeWinnerInfo.substring(0,
							prizeWinnerInfo.length() - 2));
					tv_winners.setData(datas);

				} else {
					winners_list.setVisibility(View.GONE);
				}
				break;

			case DO_SIGN_UP_POINTS:
				JSONObject json = JSONObject.parseObject(result);
				String todayPoints = json.getString("todayPoints");
				String tomorrowPoints = json.getString("tomorrowPoints");
				Intent intent = new Intent();
				// Both point values are read as strings and parsed as ints, so a missing or
				// non-numeric value throws here.
				intent.putExtra("todayScore", Integer.parseInt(todayPoints));
				intent.putExtra("tommoScore", Integer.parseInt(tomorrowPoints));
				intent.setClass(context, SignUpActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}

		@Override
		public void onFailure(String result, int requestTpye) {
			progressUtil.dismissProgress();
			// Only the list request needs its pull animation ended on failure; other failures just
			// dismiss the dialog.
			if (requestTpye == GET_LOTTERY_LIST_ORDER) {
				pullToRefreshListView.onRefreshComplete();
			}
		}
	};

	private void initView() {
		tv_no = (TextView) findViewById(R.id.tv_no);
		img_sign = (ImageView) findViewById(R.id.img_sign);
		img_search = (ImageView) findViewById(R.id.img_search);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		img_sign.setOnClickListener(this);
		tv_sign.setOnClickListener(this);
		img_search.setOnClickListener(this);

		// The head view is inflated detached and later added as a list header, so the winners
		// strip, grid and banner scroll with the rows.
		headView = View.inflate(context, R.layout.layout_home_head, null);

		tv_winners = (MarqueeTextview) headView.findViewById(R.id.tv_winners);
		winners_list = (LinearLayout) headView
				.findViewById(R.id.winners_list);
		tv_winners.setOnClickListener(this);

		img_list_back_top = (ImageButton) findViewById(R.id.img_list_back_top);
		img_list_back_top.setOnClickListener(this);
		horizontalListView = (GridView) headView
				.findViewById(R.id.catt_hor_list);
		horizontalAdapter = new HorizontalAdapter(campaignTypeList, this);
		horizontalListView.setAdapter(horizontalAdapter);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		myAdapter = new HomeAdapter(context, lotteryListInfo, "HomeActivity");
		pullToRefreshListView.setAdapter(myAdapter);
		pullToRefreshListView.setOnItemClickListener(vocl);
		pullToRefreshListView.setOnRefreshListener(onRefrListener2);
		ListView listView = pullToRefreshListView.getRefreshableView();
		// BOTH lets pull-down reload from offset 0 and pull-up load the next page.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.addHeaderView(headView);
		registerForContextMenu(listView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The back-to-top button shows only once the first visible position is 8 or more.
				if (firstVisibleItem > 7) {
					img_list_back_top.setVisibility(View.VISIBLE);
				} else {
					img_list_back_top.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private void circleimage() {
		// Views are looked up again on every call; runs both after a banner reply and after a
		// cache load.
		flow = (FlowGallery) headView.findViewById(R.id.flow);
		ovalLayout = (LinearLayout) headView.findViewById(R.id.ovalLayout);
		if (bannerinfos != null && bannerinfos.size() > 0) {
			// Starts the gallery with a 3000 ms interval and the two dot drawables for the
			// indicator row.
			flow.start(context, 3000, ovalLayout,
					R.drawable.index_banner_dot_o,
					R.drawable.index_banner_dot_g, bannerinfos);
		} else {
			// With no banners a static banner image stands in.
			flow.setBackgroundResource(R.drawable.index_banner);
		}
	}

	AdapterView.OnItemClickListener vocl = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The head view was added without data, so tapping it yields null here and is ignored.
			LotteryListInfo listInfo = (LotteryListInfo) parent.getAdapter()
					.getItem(position);
			if (listInfo != null) {
				String lotterySourceID = listInfo.getLotterySourceID();
				String lotteryID = listInfo.getLotteryID();
				intent = new Intent();
				intent.putExtra("lotteryID", lotteryID);
				intent.putExtra("lotterySourceID", lotterySourceID);
				// Source "11" needs the lottery's details first; the GET_LOTTERY_INFO reply then
				// opens the screen, so the intent set up here is not started.
				if ("11".equals(lotterySourceID)) {
					progressUtil
							.showProgress(context, getString(R.string.txt_loading));
					intent.setClass(context, LotteryWheelActivity.class);
					getLotteryInfo(lotteryID);
				} else {
					intent.setClass(context, HomeDetailsActivity.class);
					startActivity(intent);
				}
			}
		}

	};

	private void getCampaignInfo() {
		// Reuses the banner cache test to decide whether campaign types are fetched or read from
		// the cache.
		Boolean isGetCampaignTypeData = AppCache.isGetBannerData(context);
		if (isGetCampaignTypeData) {
			NetWorkUtils.getResultDoPost(context,
					"GetCampaignInfo", new String[] {},
					new Object[] {}, onPostListener, GET_CAMPAIGN_INFO);
		} else {
			ArrayList<CampaignType> campaignTypesCache = AppCache
					.getCampaignTypeCache(context);
			if (campaignTypesCache != null) {
				campaignTypeList.clear();
				campaignTypeList.addAll(campaignTypesCache);
				horizontalAdapter.notifyDataSetChanged();
			}
		}
	}

	PullToRefreshBase.OnRefreshListener2 onRefrListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			isappend = false;
			currentPage = 0;
			getLotteryListOrder(currentPage);
			getBannerInfo();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			isappend = true;
			getLotteryListOrder(currentPage);
		}
	};

	public void getLotteryInfo(String lotteryID) {
		// An empty ID sends no request, so a progress dialog already shown by the caller stays up.
		if (!TextUtils.isEmpty(lotteryID)) {
			NetWorkUtils.getResultDoPost(context,
					"GetLotteryInfo",
					new String[] { "LotteryID" }, new Object[] { lotteryID },
					onPostListener, GET_LOTTERY_INFO);
		}
	}

	private void getPrizeWinner() {
		NetWorkUtils.getResultDoPost(this, "GetPrizeWinner", null,
				new Object[] {}, onPostListener, GET_PRIZE_WINNER);
	}

	@Override
	public void onClick(View v) {
		// Read once per click; only the sign-in button path uses it.
		String userID = SP.getStringSP(this, "userID", "");
		switch (v.getId()) {
		case R.id.img_list_back_top:
			ListView mlist = pullToRefreshListView.getRefreshableView();
			// Switches the list to stack-from-bottom if it is not already and then straight back
			// to the default top-anchored mode.
			if (!mlist.isStackFromBottom()) {
				mlist.setStackFromBottom(true);
			}
			mlist.setStackFromBottom(false);
			break;
		case R.id.img_sign:
			Intent intent = new Intent();
			// Without a stored user ID the sign-in icon opens login; otherwise it opens the
			// sign-up screen directly without fetching points, unlike the sign-up text.
			if (TextUtils.isEmpty(userID)) {
				intent.setClass(this, LoginActivity.class);
			} else {
				intent.setClass(this, SignUpActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.tv_sign:
			nextSignUp();
			break;
		case R.id.img_search:
			Intent intent2 = new Intent();
			intent2.setClass(this, TabHostActivity.class);
			intent2.putExtra("pageTag", "game");
			startActivity(intent2);
			break;
		case R.id.tv_winners:
			if (!TextUtils.isEmpty(winnersLotteryID)) {
				progressUtil.showProgress(context,
						getString(R.string.txt_loading));
				getLotteryInfo(winnersLotteryID);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public String setPageName() {
		return getResources().getString(R.string.title_home);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so the activity only closes through exit.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			exit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void exit() {
		// Back presses more than 2000 ms apart only show the toast, e.g. a press at 5000 ms after
		// one at 4000 ms submits exit tracking and finishes.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			CommonUtil.showToast(R.string.main_exit_tips, Toast.LENGTH_SHORT);
			exitTime = System.currentTimeMillis();
		} else {
			NetTracking netTracking = new NetTracking(context);
			netTracking.exitTrackingSubmit();
			finish();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 comes from the timer thread; running setRefreshing here keeps that UI call
			// on the main thread.
			if (msg.what == 1) {
				pullToRefreshListView.setRefreshing();
			}
			super.handleMessage(msg);
		};
	};

	private void setRefresh() {
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// Both delay and period are 4 × 3,600,000 ms, so the first refresh comes four hours after
		// start and one follows every four hours.
		timer.schedule(task, 4 * 3600000, 4 * 3600000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			// Cancelling the timer stops further tasks from posting to the handler after the
			// activity is gone.
			timer.cancel();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (myAdapter != null) {
			// Reloads the cached participation state into the adapter's static field on every
			// return, then redraws the rows with it.
			HomeAdapter.participate = AppCache.getParticipate(context);
			myAdapter.notifyDataSetChanged();
		}
	}
	
	public void getLeftArray() {
		// The static list is cleared first, so each call rebuilds it from the current campaign
		// types.
		campaignTypeListTemp.clear();
		if (campaignTypeList != null) {
			for (int i = 0; i < campaignTypeList.size(); i++) {
				try {
					// IDs such as "08" parse to 8 and are kept; "50" is dropped; a non-numeric ID
					// throws and that entry is skipped.
					int campaignID = Integer.valueOf(campaignTypeList.get(i)
							.getCampaignID());
					if (campaignID > 7 && campaignID< 50) {
						campaignTypeListTemp.add(campaignTypeList.get(i));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	private static final int RES_CODE_LOGIN = 106;
	/**
	 * Without a stored user ID, flags WXEntryActivity.managerLogin and opens login for a result
	 * with code 106; with one, it fetches today's and tomorrow's points before the sign-up screen
	 * opens.
	 */
	private <T> void nextSignUp() {
		String userId = SP.getStringSP(context, "userID", "");
		if (TextUtils.isEmpty(userId)) {
			Intent intent = new Intent();
			WXEntryActivity.managerLogin = true;
			intent.setClass(context, LoginActivity.class);
			startActivityForResult(intent, RES_CODE_LOGIN);
		} else {
			checkInPoints();
		}
	}
	
	/**
	 * 查询签到积分
	 */
	private void checkInPoints() {
		String userId = SP.getStringSP(context, "userID", "");
		String token = SP.getStringSP(context, "token", "");
		// Sends the fixed value "02" followed by the stored user ID and token; the reply is
		// handled under DO_SIGN_UP_POINTS.
		NetWorkUtils.getResultDoPost(
				context,
				"GetCheckInPoints",
				MyConst.argCheckInState,
				new Object[] { "02", userId,
						token }, onPostListener, DO_SIGN_UP_POINTS);

	}
	
	private void onGetResult(String result) {
	}
}
