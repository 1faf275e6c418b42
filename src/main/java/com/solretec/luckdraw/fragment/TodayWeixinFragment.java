/*
 * Shows one campaign's lottery entries in a pull-to-refresh list, fetched ten at a time by offset,
 * and keeps the activity's three tab labels updated with per-source counts. The list request and
 * the count request share onPostListener, which tells their replies apart by request code; the
 * list reply fills lotteryListInfo, the same list the adapter was given. Pulling down resets the
 * offset, marks the next reply to replace the rows and refetches the counts; pulling up appends
 * from the current offset. A Timer posts to the handler every four hours so the list's refresh
 * state starts on the main thread.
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
import android.widget.AdapterView;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * campaignID and label are passed to the constructor and kept as the fragment's arguments too; both
 * feed the list request and the page name. onCreate reads them back from the arguments, so a
 * fragment the system recreates through the no-argument constructor has them as well.
 */
@SuppressLint("ValidFragment")
public class TodayWeixinFragment extends BaseFragment {
	private PullToRefreshListView pullToRefreshListView;
	private TodayCampaignAdapter myAdapter;
	private String campaignID;
	private String label;
	private static final int GET_LOTTERY_LIST_ORDER = 101;
	/**
	 * Backing list handed to TodayCampaignAdapter, so rows change only by clearing or adding to
	 * this same list and then calling notifyDataSetChanged.
	 */
	private List<LotteryListInfo> lotteryListInfo = new ArrayList<LotteryListInfo>();
	/**
	 * Item offset sent with each list request, not a page number: it grows by 10 for every
	 * non-empty reply.
	 */
	private int currentPage = 0;
	/**
	 * False only after a pull-down, so the next list reply replaces the rows instead of adding to
	 * them.
	 */
	private boolean isappend = true;
	private ImageButton img_list_footprint, img_list_back_top;
	private TextView tv_no, tabAll, tabWeixin, tabWeibo;
	private static final int GET_LOTTERY_COUNT = 100;

	public TodayWeixinFragment() {
	}

	public TodayWeixinFragment(String campaignID, String label) {
		super();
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
		View rootView = inflater.inflate(R.layout.fragment_today_all,
				container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// A list that already has rows (the view was built again while the fragment was kept) is
		// shown as it is, without a new request or the loading dialog.
		if (lotteryListInfo != null && lotteryListInfo.size() == 0) {
			progressUtil.showProgress(getActivity(),
					getString(R.string.txt_loading));
			getLotteryListOrder(currentPage);
		} else {
			tv_no.setVisibility(View.GONE);
		}
		setRefresh();
	}

	private void initView() {
		// The tab labels, empty-text view and the two image buttons are looked up in the activity,
		// not in this fragment's view.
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
		ListView actualListView = pullToRefreshListView.getRefreshableView();
		// BOTH turns on the pull-down and the pull-up gestures that onRefrListener2 handles.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		registerForContextMenu(actualListView);
		actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The back-to-top button appears once the first visible row index passes 7, that
				// is, from the ninth row on.
				if (firstVisibleItem > 7) {
					img_list_back_top.setVisibility(View.VISIBLE);
				} else {
					img_list_back_top.setVisibility(View.INVISIBLE);
				}

			}
		});
	}

	private void getLotteryListOrder(int currentPage) {
		// The argument "02" is the same source code that the count reply maps to the 微信 tab;
		// currentPage is the offset and "10" matches the step added to it per reply.
		NetWorkUtils.getResultDoPost(getActivity(), "GetLotteryListOrder",
				MyConst.argNameGetList, new Object[] { campaignID, "02", "00",
						"1", "" + currentPage,
						"10" }, onPostListener,
				GET_LOTTERY_LIST_ORDER);
	}

	/**
	 * 获取奖券数量
	 */
	private void getLotteryCount() {
		// Fetches the per-source counts for the tab labels, not list rows.
		NetWorkUtils.getResultDoPost(getActivity(), "GetLotteryCount",
				new String[] { "CampaignID" }, new Object[] { campaignID },
				onPostListener, GET_LOTTERY_COUNT);
	}

	OnPostListener onPostListener = new OnPostListener() {
		@Override
		public void onSuccess(String result, int requestTpye) {
			progressUtil.dismissProgress();
			switch (requestTpye) {
			case GET_LOTTERY_LIST_ORDER:
				// Clearing here, not when the pull starts, keeps the old rows on screen until the
				// new first page has arrived.
				if (!isappend) {
					lotteryListInfo.clear();
				}
				List<LotteryListInfo> list = JSONArray.parseArray(result,
						LotteryListInfo.class);
				if (list != null && list.size() > 0) {
					// Grows by 10 even when the reply has fewer rows: offset 0 and a 10-row reply
					// give 10, so the next pull-up asks from offset 10; an empty reply leaves it
					// and shows the all-loaded toast.
					currentPage = currentPage + 10;
					lotteryListInfo.addAll(list);
				} else {
					CommonUtil.showToast(R.string.tip_all_complete, Toast.LENGTH_SHORT);
				}
				// The empty-text view follows the whole list, so a later empty page does not hide
				// rows already loaded.
				if (lotteryListInfo != null && lotteryListInfo.size() > 0) {
					tv_no.setVisibility(View.GONE);
				} else {
					tv_no.setVisibility(View.VISIBLE);
				}
				myAdapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
				break;
			case GET_LOTTERY_COUNT:
				// Each array entry is turned back into JSON text and parsed as a LotteryCount; for
				// example an entry with source ID "02" and count 5 sets the 微信 tab to "微信( 5 )",
				// and IDs other than "00", "01" and "02" change nothing.
				JSONArray array = JSONArray.parseArray(result);
				if (array != null && array.size() > 0) {
					for (int i = 0; i < array.size(); i++) {
						LotteryCount lotteryCount = JSONObject
								.parseObject(array.getJSONObject(i)
										.toJSONString(),
										LotteryCount.class);
						if ("00".equals(lotteryCount.getLotterySourceID())) {
							tabAll.setText("全部( " + lotteryCount.getLotteryCount()
									+ " )");
						} else if ("01".equals(lotteryCount
								.getLotterySourceID())) {
							tabWeibo.setText("微博( " + lotteryCount.getLotteryCount()
									+ " )");
						} else if ("02".equals(lotteryCount
								.getLotterySourceID())) {
							tabWeixin.setText("微信( " + lotteryCount.getLotteryCount()
									+ " )");
						}
					}
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onFailure(String result, int requestTpye) {
			progressUtil.dismissProgress();
			// Only the list request ends the pull animation; a failed count request just leaves
			// the tab labels as they were.
			if (requestTpye == GET_LOTTERY_LIST_ORDER) {
				pullToRefreshListView.onRefreshComplete();
			}
		}
	};

	AdapterView.OnItemClickListener vocl = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Looks the row up through the adapter the list view actually holds, so the position
			// matches it; a null item opens nothing.
			LotteryListInfo listInfo = (LotteryListInfo) parent.getAdapter()
					.getItem(position);
			if (listInfo != null) {
				Intent intent = new Intent(getActivity(),
						HomeDetailsActivity.class);
				intent.putExtra("lotteryID",
						listInfo.getLotteryID());
				intent.putExtra("lotterySourceID",
						listInfo.getLotterySourceID());
				startActivity(intent);
			}
		}
	};
	PullToRefreshBase.OnRefreshListener2<ListView> onRefrListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			isappend = false;
			// Resetting the offset to 0 together with isappend false makes this a reload of the
			// first ten rows.
			currentPage = 0;
			getLotteryListOrder(currentPage);
			getLotteryCount();//获取奖券数
		}

		// 刷新
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			isappend = true;
			// Asks from the offset left by the last non-empty reply.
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
			// Back-to-top: switches stack-from-bottom on and then off, so the list always ends
			// with it off.
			ListView mlist = pullToRefreshListView.getRefreshableView();
			if (!mlist.isStackFromBottom()) {
				mlist.setStackFromBottom(true);
			}
			mlist.setStackFromBottom(false);
			break;
		}
	}

	@Override
	public String setPageName() {
		return label + "（微信）";
	}

	Timer timer = new Timer();

	/** The repeating refresh task; a view made again replaces it instead of adding another. */
	private TimerTask task;

	/**
	 * Called from onActivityCreated each time the view is built; cancelling the old task first
	 * keeps one repeating task per fragment.
	 */
	private void setRefresh() {
		if (task != null) {
			task.cancel();
		}
		task = new TimerTask() {
			public void run() {
				// run() executes on the Timer's own thread, so it only posts a message and lets
				// the handler touch the list view.
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// 14400000 ms is four hours, used both as the first delay and as the repeat period.
		timer.schedule(task, 14400000, 14400000);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pullToRefreshListView.setRefreshing();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the Timer stops its thread and the four-hour task, so no message reaches the
		// handler after the fragment is gone.
		if (timer != null) {
			timer.cancel();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (myAdapter != null) {
			// Refreshes the static HomeAdapter.participate from AppCache before the rows are
			// redrawn.
			HomeAdapter.participate = AppCache.getParticipate(getActivity());
			myAdapter.notifyDataSetChanged();
		}
	}
}
