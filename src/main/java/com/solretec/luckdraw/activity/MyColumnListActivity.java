/*
 * Shows the lottery items of the user's column a page at a time and opens each one. onCreate reads
 * the saved column name for the title and loads the first page. Pulling down reloads from offset 0
 * and replaces the list; pulling up fetches the next offset and appends. All server replies go
 * through onPostListener, which dispatches on request code: the column list fills lotteryList and
 * the adapter, while a tapped item's detail picks a target screen by its source ID and template.
 * The header edit button opens MyColumnActivity, and a back-to-top button appears once the list
 * scrolls past eight rows.
 */
package com.solretec.luckdraw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.solretec.luckdraw.adapter.MyColumnListAdapter;
import com.solretec.luckdraw.domain.LotteryDetailInfo;
import com.solretec.luckdraw.domain.LotteryListInfo;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.SP;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyColumnListActivity extends BaseActivity {
	/**
	 * Request codes handed back to onPostListener; the three values are distinct, so each reply
	 * reaches exactly one branch.
	 */
	private final int GETLOTTERYINFO = 1002;
	private final int SETLOTTERYVIEW = 1003;
	// 获取专栏红包
	private static final int GET_LOTTRY_INFO_BY_COLUMN_ID = 10001;
	private ImageView iv_catt_left;
	private TextView tv_catt_title;
	private TextView tv_catt_right;
	private PullToRefreshListView pullToRefreshListView;
	private TextView tv_no;
	private ImageButton img_list_back_top;
	private MyColumnListAdapter myColumnListAdapter;
	/**
	 * ID of the last tapped item. It is set on click and reused by onPostListener when building
	 * the detail intent and when counting a view.
	 */
	private String lotteryID = "";
	private String column_name = "";
	/**
	 * When true, the next list reply is appended to lotteryList; when false, the list is cleared
	 * first. It starts true for the initial load, where the list is empty anyway.
	 */
	private boolean isappend = true;
	/**
	 * Row offset for the next request rather than a page number; it grows by 10 after each
	 * non-empty reply.
	 */
	private int currentPage = 0;
	private ArrayList<LotteryListInfo> lotteryList = new ArrayList<LotteryListInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycolumnlistactivity);
		column_name = SP.getStringSP(MyColumnListActivity.this,
				MyColumnActivity.COLUMN_NAME, "");
		initView();
		getLottryInfoByColumnID(currentPage);
	}

	private void initView() {
		tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
		iv_catt_left = (ImageView) findViewById(R.id.iv_catt_left);
		tv_catt_right = (TextView) findViewById(R.id.tv_catt_right);
		tv_no = (TextView) findViewById(R.id.tv_no);
		img_list_back_top = (ImageButton) findViewById(R.id.img_list_back_top);
		iv_catt_left.setVisibility(View.VISIBLE);
		tv_catt_title.setText(column_name);
		tv_catt_right.setText("编辑");
		tv_catt_right.setVisibility(View.VISIBLE);
		iv_catt_left.setOnClickListener(this);
		tv_catt_right.setOnClickListener(this);
		img_list_back_top.setOnClickListener(this);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// The adapter is given lotteryList itself, so changing that list and then calling
		// notifyDataSetChanged updates the view.
		myColumnListAdapter = new MyColumnListAdapter(MyColumnListActivity.this, lotteryList);
		pullToRefreshListView.setAdapter(myColumnListAdapter);
		pullToRefreshListView.setOnRefreshListener(onRefrListener2);
		ListView actualListView = pullToRefreshListView.getRefreshableView();
		// BOTH enables pull-down refresh and pull-up load-more, which are handled by
		// onRefrListener2.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions run one ahead of lotteryList indices, so position 1 maps to the
				// first item.
				lotteryID = lotteryList.get(position - 1).getLotteryID();
				getLotteryInfo(lotteryID);

			}
		});

		actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The back-to-top button shows once the first visible row is at index 8 or beyond.
				// Otherwise it is hidden but keeps its space.
				if (firstVisibleItem >= 8) {
					img_list_back_top.setVisibility(View.VISIBLE);
				} else {
					img_list_back_top.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * 获取红包详情信息
	 */
	private void getLotteryInfo(String lotteryID) {
		// An empty ID sends no request.
		if (!TextUtils.isEmpty(lotteryID)) {
			String[] args = { "LotteryID" };
			Object[] value = { lotteryID };
			NetWorkUtils.getResultDoPost(MyColumnListActivity.this,
					"GetLotteryInfo", args, value, onPostListener,
					GETLOTTERYINFO);
		}
	}

	/**
	 * 阅读计数
	 */
	private void setLotteryView(String lotteryID) {

		// Without a login, the view is counted under userID "0".
		String userid = SP.getStringSP(MyColumnListActivity.this, "userID",
				"0");
		NetWorkUtils.getResultDoPost(MyColumnListActivity.this,
				"SetLotteryView", MyConst.argSetLotteryView,
				new Object[] { userid, lotteryID }, onPostListener, SETLOTTERYVIEW);
	}

	/**
	 * 获取专栏红包
	 */
	private void getLottryInfoByColumnID(int currentPage) {
		String userid = SP.getStringSP(MyColumnListActivity.this, "userID",
				"");
		String token = SP.getStringSP(MyColumnListActivity.this, "token", "");
		if (!TextUtils.isEmpty(userid)) {
			String columnID = SP.getStringSP(MyColumnListActivity.this,
					MyColumnActivity.COLUMN_ID, "0");
			// Positional values: column ID (default "0"), user, token, the fixed values "01" and
			// "1", the row offset and a page size of 10. Their order must match
			// MyConst.argGetLotteryInfoByColumnID.
			NetWorkUtils.getResultDoPost(MyColumnListActivity.this,
					"GetLotteryInfoByColumnID",
					MyConst.argGetLotteryInfoByColumnID, new Object[] {
							columnID, userid, token, "01", "1", currentPage,
							10 }, onPostListener, GET_LOTTRY_INFO_BY_COLUMN_ID);
		}
	}

	OnPostListener onPostListener = new OnPostListener() {

		@Override
		public void onSuccess(String result, int requestTpye) {
			switch (requestTpye) {
			case SETLOTTERYVIEW:

				break;
			case GETLOTTERYINFO:
				// 跳转详情页
				LotteryDetailInfo detailInfo = JSONObject.parseObject(result,LotteryDetailInfo.class);
				String lotterySourceID = detailInfo.getLotterySourceID();
				// Source "11" reads TemplateID from the LotteryRule JSON string. Template "03"
				// opens the wheel screen with the whole detail object; any other template opens
				// the detail screen with the ID and source.
				if ("11".equals(lotterySourceID)) {
					String lotteryRule = detailInfo.getLotteryRule();
					String templateID = JSONObject.parseObject(lotteryRule).getString("TemplateID");
					if ("03".equals(templateID)) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("LotteryDetailInfo", detailInfo);
						intent.putExtras(bundle);
						intent.setClass(MyColumnListActivity.this,
								LotteryWheelActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.putExtra("lotteryID", detailInfo.getLotteryID());
						intent.putExtra("lotterySourceID",
								detailInfo.getLotterySourceID());
						intent.setClass(MyColumnListActivity.this,
								HomeDetailsActivity.class);
						startActivity(intent);
					}
				} else if ("01".equals(lotterySourceID)
						|| "02".equals(lotterySourceID)) {
					Intent intent = new Intent();
					intent.putExtra("lotteryID", lotteryID);
					intent.putExtra("lotterySourceID", lotterySourceID);
					intent.setClass(MyColumnListActivity.this,
							HomeDetailsActivity.class);
					startActivity(intent);
				} else {
					// Any other source opens as a web page from the reply's ContentURL. Only this
					// path reports a view through setLotteryView, and that reply is ignored.
					String contentURL = JSONObject.parseObject(result).getString("ContentURL");
					Intent intent = new Intent();
					intent.setClass(MyColumnListActivity.this,
							WebActivity.class);
					intent.putExtra("adTargetURL", contentURL);
					startActivity(intent);
					setLotteryView(lotteryID);
				}
				break;
			case GET_LOTTRY_INFO_BY_COLUMN_ID:

				// A pull-down reply replaces the list; any other reply is appended.
				if (!isappend) {
					lotteryList.clear();
				}

				List<LotteryListInfo> lotteryListTemp = JSONArray.parseArray(
						result, LotteryListInfo.class);
				// For example, a first reply with 10 rows moves currentPage from 0 to 10, so the
				// next pull-up asks for offset 10. A null or empty reply leaves the offset
				// unchanged and shows the all-loaded toast.
				if (lotteryListTemp != null && lotteryListTemp.size() > 0) {
					currentPage += 10;
					lotteryList.addAll(lotteryListTemp);
				} else {
					CommonUtil.showToast(R.string.tip_all_complete, Toast.LENGTH_SHORT);
				}

				// tv_no shows only when no rows are held after this reply.
				if (lotteryList != null && lotteryList.size() > 0) {
					tv_no.setVisibility(View.GONE);
				} else {
					tv_no.setVisibility(View.VISIBLE);
				}
				myColumnListAdapter.notifyDataSetChanged();
				// Ends the pull indicator whichever way the request was started.
				pullToRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}
		}

		@Override
		public void onFailure(String result, int requestTpye) {
			// A failure keeps the current rows, offset and isappend; only the pull indicator is
			// stopped.
			pullToRefreshListView.onRefreshComplete();
		}
	};

	PullToRefreshBase.OnRefreshListener2<ListView> onRefrListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			isappend = false;
			// The offset resets before the request, so the first page is fetched again and then
			// replaces the list.
			currentPage = 0;
			getLottryInfoByColumnID(currentPage);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			isappend = true;
			getLottryInfoByColumnID(currentPage);
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_catt_left:
			finish();
			break;
		case R.id.tv_catt_right:
			// 点击编辑
			Intent intent = new Intent();
			intent.setClass(MyColumnListActivity.this, MyColumnActivity.class);
			startActivity(intent);
			break;
		case R.id.img_list_back_top:
			ListView mlist = pullToRefreshListView.getRefreshableView();
			if (!mlist.isStackFromBottom()) {
				mlist.setStackFromBottom(true);
			}
			mlist.setStackFromBottom(false);
			break;
		default:
			break;
		}
	}

	@Override
	public String setPageName() {
		return "我的专栏列表页面";
	}
}
