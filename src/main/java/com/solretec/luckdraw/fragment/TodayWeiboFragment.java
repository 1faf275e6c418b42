/*
 * Shows one campaign's lottery rows from source "01" in a pull-to-refresh list, loading ten rows
 * per request through NetWorkUtils, with every reply routed to onPostListener by its request code.
 * Pulling down reloads from offset 0 and refreshes the tab counts, while pulling up appends the
 * next ten rows. Tapping a row always opens the details screen. A timer asks the list to show its
 * refreshing state every four hours until the fragment is destroyed.
 */
package com.solretec.luckdraw.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.activity.HomeDetailsActivity;
import com.solretec.luckdraw.activity.MyFootprintsActivity;
import com.solretec.luckdraw.adapter.HomeAdapter;
import com.solretec.luckdraw.adapter.TodayCampaignAdapter;
import com.solretec.luckdraw.domain.LotteryCount;
import com.solretec.luckdraw.domain.LotteryListInfo;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.AppCache;
import com.solretec.luckdraw.utils.CommonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lint's ValidFragment check is suppressed because a constructor takes the campaign ID and label.
 * It also stores them as the fragment's arguments, which onCreate reads, so a fragment the system
 * recreates through the no-argument constructor gets them back.
 */
@SuppressLint("ValidFragment")
public class TodayWeiboFragment extends BaseFragment {

	/**
	 * Request codes handed back to onPostListener so each reply can be matched to its call; they
	 * only need to differ from each other.
	 */
	private final static int GET_LOTTERY_COUNT = 100;
	private final static int GET_LOTTERY_LIST_ORDER = 101;
	private PullToRefreshListView pullToRefreshListView;
	private ImageButton img_list_back_top, img_list_footprint;
	/**
	 * Shared by reference with the adapter, so replies edit it in place and then notify; it stays
	 * on the fragment instance when the view is recreated.
	 */
	private List<LotteryListInfo> lotteryListInfo = new ArrayList<LotteryListInfo>();
	private TodayCampaignAdapter myAdapter;
	private TextView tabAll, tabWeibo, tabWeixin;
	private TextView tv_no;
	private String campaignID;
	/**
	 * Offset of the next page: 0, then grows by 10 after each non-empty list reply.
	 */
	private int currentPage = 0;
	/**
	 * Starts true, so the first reply adds to the still empty list; pull-down sets false so its
	 * reply clears the rows first.
	 */
	private boolean isappend = true;
	private String label;

	public TodayWeiboFragment() {
	}

	public TodayWeiboFragment(String campaignID, String label) {
		this.campaignID = campaignID;
		this.label = label;
		Bundle arguments = new Bundle();
		arguments.putString("campaignID", campaignID);
		arguments.putString("label", label);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, which takes the page name from label.
		campaignID = getArguments().getString("campaignID");
		label = getArguments().getString("label");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_today_all, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// Rows already held by this instance are kept when the view is recreated, so no request is
		// sent.
		if (lotteryListInfo != null && lotteryListInfo.size() == 0) {
			progressUtil.showProgress(getActivity(), getString(R.string.txt_loading));
			getLotteryListOrder(currentPage);
		} else {
			tv_no.setVisibility(View.GONE);
		}
		setRefresh();
	}

	private void initView() {
		// The tab labels, empty hint and buttons come from the host activity's layout; only the
		// list comes from this fragment's view.
		tabAll = (TextView) getActivity().findViewById(R.id.text1);
		tabWeibo = (TextView) getActivity().findViewById(R.id.text2);
		tabWeixin = (TextView) getActivity().findViewById(R.id.text3);
		tv_no = (TextView) getActivity().findViewById(R.id.tv_no);
		img_list_back_top = (ImageButton) getActivity().findViewById(
				R.id.img_list_back_top);
		img_list_footprint = (ImageButton) getActivity().findViewById(
				R.id.img_list_footprint);
		pullToRefreshListView = (PullToRefreshListView) getView()
				.findViewById(R.id.pull_refresh_list);
		myAdapter = new TodayCampaignAdapter(lotteryListInfo, getActivity());
		pullToRefreshListView.setAdapter(myAdapter);
		pullToRefreshListView.setOnItemClickListener(vocl);
		pullToRefreshListView.setOnRefreshListener(onRefrListener2);
		img_list_back_top.setOnClickListener(this);
		img_list_footprint.setOnClickListener(this);
		final ListView mlist = pullToRefreshListView.getRefreshableView();
		// BOTH lets pull-down reload and pull-up page, through the two callbacks of
		// onRefrListener2.
		pullToRefreshListView.setMode(Mode.BOTH);
		registerForContextMenu(mlist);

		mlist.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The back-to-top button shows once the first visible row index passes 7;
				// INVISIBLE hides it but keeps its space in the layout.
				if (firstVisibleItem > 7) {
					img_list_back_top.setVisibility(View.VISIBLE);
				} else {
					img_list_back_top.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	OnItemClickListener vocl = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
			// The row is taken from the view's own adapter because position counts any header
			// rows; a null item does nothing.
			LotteryListInfo listInfo = (LotteryListInfo) adapterView.getAdapter().getItem(position);
			if (listInfo != null) {
				Intent intent = new Intent(getActivity(), HomeDetailsActivity.class);
				intent.putExtra("lotteryID", listInfo.getLotteryID());
				intent.putExtra("lotterySourceID", listInfo.getLotterySourceID());
				startActivity(intent);
			}
		}
	};

	/**
	 * The argument is a row offset that grows by 10 per filled page. "01" is this tab's source
	 * code.
	 */
	private void getLotteryListOrder(int currentPage) {
		// Uses the same layout, page size and offset scheme as the all-sources tab; only the
		// source value differs.
		NetWorkUtils.getResultDoPost(getActivity(), "GetLotteryListOrder",
				MyConst.argNameGetList, new Object[] { campaignID, "01", "00",
				"1", currentPage + "", "10" }, onPostListener, GET_LOTTERY_LIST_ORDER);
	}

	/**
	 * Requests the per-source counts for the tab labels.
	 */
	private void getLotteryCount() {
		NetWorkUtils.getResultDoPost(getActivity(), "GetLotteryCount",
				new String[] { "CampaignID" }, new Object[] { campaignID },
				onPostListener, GET_LOTTERY_COUNT);
	}

	OnPostListener onPostListener = new OnPostListener() {

		@Override
		public void onSuccess(String result, int requestTpye) {
			// Dismisses the progress indicator for every reply type, whether or not one was shown.
			progressUtil.dismissProgress();
			switch (requestTpye) {
			case GET_LOTTERY_COUNT:
				// Only source IDs 00, 01 and 02 update a label; other entries are skipped.
				JSONArray array = JSONArray.parseArray(result);
				if (array != null && array.size() > 0) {
					for (int i = 0; i < array.size(); i++) {
						JSONObject json = array.getJSONObject(i);
						LotteryCount lotteryCount = JSONObject.parseObject(
								json.toJSONString(), LotteryCount.class);
						if ("00".equals(lotteryCount.getLotterySourceID())) {
							tabAll.setText("全部( " + lotteryCount.getLotteryCount()
									+ " )");
						} else if ("01".equals(lotteryCount.getLotterySourceID())) {
							tabWeibo.setText("微博( " + lotteryCount.getLotteryCount()
									+ " )");
						} else if ("02".equals(lotteryCount.getLotterySourceID())) {
							tabWeixin.setText("微信( " + lotteryCount.getLotteryCount()
									+ " )");
						}
					}
				}
				break;
			case GET_LOTTERY_LIST_ORDER:
				// Example: after a pull-down the offset is 0 and the rows are cleared; a reply of
				// 10 rows moves the offset to 10. An empty reply keeps the offset and shows the
				// all-loaded toast.
				if (!isappend) {
					lotteryListInfo.clear();
				}
				List<LotteryListInfo> list = JSONArray.parseArray(result,
						LotteryListInfo.class);
				if (list != null && list.size() > 0) {
					currentPage = currentPage + 10;
					lotteryListInfo.addAll(list);
				} else {
					CommonUtil.showToast(R.string.tip_all_complete,Toast.LENGTH_SHORT);
				}
				// The empty hint depends on the whole list, so a final empty page leaves the
				// loaded rows shown.
				if (lotteryListInfo != null && lotteryListInfo.size() > 0) {
					tv_no.setVisibility(View.GONE);
				} else {
					tv_no.setVisibility(View.VISIBLE);
				}
				myAdapter.notifyDataSetChanged();
				// Ends the pull animation of either gesture.
				pullToRefreshListView.onRefreshComplete();
				break;

			default:
				break;
			}
		}

		@Override
		public void onFailure(String result, int requestTpye) {
			progressUtil.dismissProgress();
			// Only list requests end the pull animation; a failed count call just dismisses the
			// progress indicator.
			if (requestTpye == GET_LOTTERY_LIST_ORDER)
				pullToRefreshListView.onRefreshComplete();
		}
	};

	OnRefreshListener2<ListView> onRefrListener2 = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			isappend = false;// 刷新...
			currentPage = 0;
			getLotteryListOrder(currentPage);
			getLotteryCount();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up keeps the rows and uses the offset left by the last non-empty reply.
			isappend = true;// 添加下一页
			getLotteryListOrder(currentPage);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_list_footprint:
			Intent intent = new Intent();
			intent.setClass(getActivity(), MyFootprintsActivity.class);
			startActivity(intent);
			break;

		case R.id.img_list_back_top:
			ListView mlist = pullToRefreshListView.getRefreshableView();
			if (!mlist.isStackFromBottom()) {
				mlist.setStackFromBottom(true);
			}
			// The list always ends with stackFromBottom false, whatever its state before.
			mlist.setStackFromBottom(false);
			break;
		}
	}

	@Override
	public String setPageName() {
		// Campaign label plus this tab's suffix; label is set from the arguments in onCreate.
		return label + "（微博）";
	}

	Timer timer = new Timer();
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Handled on the handler's thread, so the timer thread touches the list only through
			// this message.
			if (msg.what == 1)
				pullToRefreshListView.setRefreshing();
			super.handleMessage(msg);
		}
	};

	/** The repeating refresh task; a view made again replaces it instead of adding another. */
	private TimerTask task;

	private void setRefresh() {
		if (task != null)
			task.cancel();
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// Both delay and period are 14,400,000 ms (4 × 60 × 60 × 1000), so the first run comes
		// four hours after setup.
		timer.schedule(task, 4 * 60 * 60 * 1000, 4 * 60 * 60 * 1000); // 每4小时自动刷新一次
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the Timer ends its thread and discards the scheduled refresh task.
		if (timer != null)
			timer.cancel();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (myAdapter != null) {
			// Copies the participation data from AppCache into HomeAdapter's static field, then
			// redraws the rows; this is skipped until initView has built the adapter.
			HomeAdapter.participate = AppCache.getParticipate(getActivity());
			myAdapter.notifyDataSetChanged();
		}
	}
}
