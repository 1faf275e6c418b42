/*
 * Shows one campaign's ended lotteries as a paged, pull-to-refresh list that the user can sort and
 * filter through two drop-down popups. Every list load goes through getLotteryListOrder, and
 * onPostListener handles the reply by its request code. GET_LOTTERY_COUNT appends to or replaces
 * the rows depending on isappend, and GET_LOTTERY_COUNT_SELCET always replaces them. The fields
 * currentPage, lotterySourceID, orderField and ascordec are shared by the popups, the pull
 * handlers and the reply handler, and each request is built from them. Tapping a row opens a
 * details screen; for source "11" it first fetches live info to choose between the wheel screen
 * and the details screen.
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 已结束活动
 */
@SuppressLint("ResourceAsColor") public class EndCampaignActivity extends BaseActivity implements OnItemClickListener {
   
	private TextView tv_title;
	private ImageView iv_catt_left;
	private ImageButton img_list_back_top;
	private ImageButton img_list_footprint;
	
	private Intent intent;
	/**
	 * Read from the launching intent and sent as the first argument of every list request.
	 */
	private String campaignID;// 大活动ID
	private String label;
	private PullToRefreshListView pullToRefreshListView;
	private HomeAdapter myAdapter;
	/**
	 * Rows on screen; onSuccess clears or extends this list and then calls notifyDataSetChanged on
	 * myAdapter.
	 */
	private List<LotteryListInfo> lotteryListInfo=new ArrayList<LotteryListInfo>();
	
	private PopupWindow popDefault;	//默认
	private PopupWindow popSource;	//来源
	private ListView listDefault;
	private ListView listSource;
	private View viewDefault;
	private View viewSource;
	private LinearLayout layout1;
	private LinearLayout layout2;
	private ImageView img_default_jiantou;
	private ImageView img_source_jiantou;
	private TextView tv_no,tv_source,tv_defalut;
	private String[] defaultStr=new String[]{"默认排序","最火热","最冷清"};
	private String[] sourceStr=new String[]{"全部来源","来自微信","来自微博","来自找抽"};
	private LotteryPopDefaultAdapter defaultAdapter;
	private LotteryPopSourceAdapter sourceAdapter;
	private int flag1=0;	//popwindow第一组
	private int flag2=0;	//popwindow第二组
	
	/**
	 * Request codes: each request passes one of these to NetWorkUtils, and onSuccess switches on
	 * the code it gets back to decide how to treat the reply.
	 */
	private static final int GET_LOTTERY_COUNT = 100;
	private static final int GET_LOTTERY_COUNT_SELCET = 101;
	private static final int GET_LOTTERY_INFO = 103;
	private boolean isappend=true;	//是否追加数据，true为上拉追加
	/**
	 * Used as a row offset rather than a page number: it grows by 10 after each non-empty reply
	 * and goes back to 0 when the list is reloaded from the start.
	 */
	private int currentPage=0;
	private String lotterySourceID="00";	//活动来源，默认00
	private String orderField="00";	//排序字段，默认00
	private String ascordec="1";	//排序方向，默认1
	private Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery_campaign);
		
		// If the extras are missing, campaignID and label stay null; the null label then becomes
		// the title and the page name.
		Intent data=getIntent();
		if (data!=null) {
			campaignID = data.getStringExtra("campaignID");
			label = data.getStringExtra("label");
		}
		initTextView();
		// Dismissed in onSuccess or onFailure of the first list request.
		progressUtil.showProgress(context, getString(R.string.txt_loading));
		getLotteryListOrder(lotterySourceID,orderField,ascordec,currentPage,GET_LOTTERY_COUNT);
		setRefresh();
	}

	/**
	 * Sends the current filter, the sort and the offset; postion is the request code that selects
	 * the branch in onSuccess.
	 */
	private void getLotteryListOrder(String lotterySourceID,String orderField,String ascordec,int currentPage,int postion)
	{
		// The values must stay in the order of MyConst.argNameGetList; the page size is fixed at
		// "10", which matches the step of 10 added to currentPage.
		NetWorkUtils.getResultDoPost(context, "GetLotteryListOrder",
				MyConst.argNameGetList,
				new Object[] {campaignID, lotterySourceID,orderField,ascordec,currentPage+"","10" }, onPostListener,
				postion);
	}
	/**
	 * 获取抽奖实时信息
	 * @param lotteryID：小活动ID
	 */
	private void getLotteryInfo(String lotteryID)
	{
		// For an empty id no request is sent, so the GET_LOTTERY_INFO branch never runs for that
		// tap.
		if (!TextUtils.isEmpty(lotteryID)) {
			NetWorkUtils.getResultDoPost(context, "GetLotteryInfo",
					new String[]{"LotteryID"},
					new Object[]{lotteryID},
					onPostListener,GET_LOTTERY_INFO);
		}
	}
	
	
	private void initTextView(){
		tv_title = (TextView) findViewById(R.id.tv_catt_title);
		iv_catt_left = (ImageView)findViewById(R.id.iv_catt_left);
		iv_catt_left.setVisibility(View.VISIBLE);
		tv_no=(TextView)findViewById(R.id.tv_no);
		tv_source=(TextView)findViewById(R.id.tv_source);
		tv_defalut=(TextView)findViewById(R.id.tv_defalut);
		img_default_jiantou=(ImageView)findViewById(R.id.img_default_jiantou);
		img_source_jiantou=(ImageView)findViewById(R.id.img_source_jiantou);
		layout1=(LinearLayout)findViewById(R.id.layout1);
		layout2=(LinearLayout)findViewById(R.id.layout2);
		img_list_back_top = (ImageButton)findViewById(R.id.img_list_back_top);
		img_list_footprint = (ImageButton)findViewById(R.id.img_list_footprint);
		
		tv_title.setText(label);
		tv_title.setTextColor(getResources().getColor(R.color.title_color));
		
		// Must come before the setOnDismissListener calls below, which use popDefault and
		// popSource.
		initPopupWindow(R.layout.popwindow_default,R.layout.popwindow_source);
	    
		pullToRefreshListView=(PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		
		myAdapter = new HomeAdapter(context,(ArrayList)lotteryListInfo,"EndCampaignActivity");
		pullToRefreshListView.setAdapter(myAdapter);
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.setOnRefreshListener(onRefrListener2);
		ListView actualListView=pullToRefreshListView.getRefreshableView();
		// BOTH enables pull-down (reload from offset 0) and pull-up (next page), handled by
		// onRefrListener2.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		registerForContextMenu(actualListView);//注册上下文菜单
		
		
		// These clicks go to onClick below, which branches on the view id.
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		iv_catt_left.setOnClickListener(this);
		img_list_back_top.setOnClickListener(this);
		img_list_footprint.setOnClickListener(this);
		
		popDefault.setOnDismissListener(new PopupWindow.OnDismissListener() { 
	        // 关闭时恢复箭头图标  
	        public void onDismiss() { 
				img_default_jiantou.setBackgroundResource(R.drawable.jiatou_xiala);
	        }  
	    }); 
		
		popSource.setOnDismissListener(new PopupWindow.OnDismissListener() { 
	        // 关闭时恢复箭头图标  
	        public void onDismiss() { 
				img_source_jiantou.setBackgroundResource(R.drawable.jiatou_xiala);
	        }  
	    }); 
		actualListView.setOnScrollListener(new OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The back-to-top button appears once the first visible row index reaches 8; for
				// example, index 7 hides it and index 8 shows it.
				if (firstVisibleItem>=8) {
					img_list_back_top.setVisibility(View.VISIBLE);
				}else {
					img_list_back_top.setVisibility(View.INVISIBLE);
				}
			}
		});
		
	}

	private void initPopupWindow(int defaultId,int sourceId){
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewDefault =inflater.inflate(defaultId, null);
		viewSource=inflater.inflate(sourceId,null);
		
		// Both popups fill the screen, so the half-transparent background dims everything below
		// the anchor.
		popDefault=new PopupWindow(viewDefault, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popSource=new PopupWindow(viewSource, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		//弹出框背景的透明度
		ColorDrawable dw = new ColorDrawable(0x80000000);

		// Alpha 0x80 is 128 of 255, about half-opaque black; the two popups share this one
		// drawable.
		popDefault.setBackgroundDrawable(dw);
		popDefault.setOutsideTouchable(true);//允许外部触摸
		popDefault.setAnimationStyle(android.R.style.Animation_Dialog);// 设置动画  
		popDefault.update(); 
		
		popDefault.setTouchable(true); // 设置popupwindow可点击  
		// Being focusable and touchable outside lets a tap outside or the back key close the
		// popup, and that triggers the onDismiss listeners that reset the arrows.
		popDefault.setFocusable(true);
		
		popSource.setBackgroundDrawable(dw);
		popSource.setOutsideTouchable(true);//允许外部触摸
		popSource.setAnimationStyle(android.R.style.Animation_Dialog);// 设置动画  
		popSource.update(); 
		
		popSource.setTouchable(true); // 设置popupwindow可点击  
		popSource.setFocusable(true);
	
		listDefault=(ListView)viewDefault.findViewById(R.id.list_default);
		listSource=(ListView)viewSource.findViewById(R.id.list_source);
		
		// A starting selection of 0 matches the defaults orderField "00", ascordec "1" and
		// lotterySourceID "00".
		defaultAdapter=new LotteryPopDefaultAdapter(defaultStr, context,0);
		sourceAdapter=new LotteryPopSourceAdapter(sourceStr, context,0);
		
		listDefault.setAdapter(defaultAdapter);
		listSource.setAdapter(sourceAdapter);
		listDefault.setOnItemClickListener(listenerDef);
		listSource.setOnItemClickListener(listenerSou);
	}
	
	AdapterView.OnItemClickListener listenerDef=new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// flag1 marks the chosen row in the sort popup so that it is highlighted the next time
			// the popup opens.
			flag1=position;
			defaultAdapter.notifyData(flag1);
			defDismiss();
			
			// Maps each row to the codes that are sent: row 1 gives orderField "02" with ascordec
			// "1", and row 2 keeps "02" but flips ascordec to "0", so the same field is sorted the
			// other way.
			switch (position) {
			case 0:
				//默认排序
				orderField="00";
				ascordec="1";
				break;
			case 1:
				//最火热
				orderField="02";
				ascordec="1";
				break;
			case 2:
				//最冷清
				orderField="02";
				ascordec="0";
				break;
			}
			// A new sort starts again at offset 0; the SELCET code makes onSuccess clear the old
			// rows before adding the new ones.
			isappend=false;
			currentPage=0;
			tv_defalut.setText(defaultStr[position]);
			getLotteryListOrder(lotterySourceID, orderField, ascordec, currentPage, GET_LOTTERY_COUNT_SELCET);
		}
	};
	
	AdapterView.OnItemClickListener listenerSou=new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Works like listenerDef, but for the source filter; the sort choice already held in
			// orderField and ascordec is kept.
			flag2=position;
			sourceAdapter.notifyData(flag2);
			srcDismiss();
			// Row order and code order differ: row 1 sends "02" and row 2 sends "01".
			switch (position) {
			case 0:
				//全部来源
				lotterySourceID="00";
				break;
			case 1:
				//来自微信
				lotterySourceID="02";
				break;
			case 2:
				//来自微博
				lotterySourceID="01";
				break;
			case 3:
				//来自找抽
				lotterySourceID="11";
				break;
			}
			isappend=false;
			currentPage=0;
			tv_source.setText(sourceStr[position]);
			getLotteryListOrder(lotterySourceID, orderField, ascordec, currentPage, GET_LOTTERY_COUNT_SELCET);
		}
	};

	private void defDismiss(){
		// Guarded so that dismiss is called only when the popup is open.
		if (popDefault.isShowing()) {
			popDefault.dismiss();
		}
	}
	private void srcDismiss(){
		if (popSource!=null&&popSource.isShowing()) {
			popSource.dismiss();
		}
	}
	
	@Override
	public void onClick(View view){
		// Click handler for the views registered in initTextView.
		switch (view.getId()) {
		case R.id.layout1:
			showPopDefult(layout1);
			break;
		case R.id.layout2:
			showPopSource(layout2);
			break;
		case R.id.img_list_footprint:
			Intent intent=new Intent();
			intent.setClass(this, MyFootprintsActivity.class);
			startActivity(intent);
			break;
		case R.id.img_list_back_top:
			ListView mlist=pullToRefreshListView.getRefreshableView();
			// Switching stackFromBottom on and then off again is the step used here to bring the
			// list back to its first row.
			if (!mlist.isStackFromBottom()) {
				mlist.setStackFromBottom(true);
			}
			mlist.setStackFromBottom(false);
			break;
		case R.id.iv_catt_left:
			finish();
			break;
		}
	}
	
	private void showPopDefult(View view){
		// Opening only when not already shown keeps a second tap on the anchor from re-showing it;
		// the arrow icon flips and is reset by onDismiss.
		if (popDefault!=null&&!popDefault.isShowing()) {
			img_default_jiantou.setBackgroundResource(R.drawable.jiatou_huitan);
			popDefault.showAsDropDown(view,0,0);
		}
	}
	
	private void showPopSource(View view){
		if (popSource!=null&&!popSource.isShowing()) {
			img_source_jiantou.setBackgroundResource(R.drawable.jiatou_huitan);
			popSource.showAsDropDown(view, 0, 0);
			
		}
	}
	
	@Override
	public String setPageName() {
		return label;
	}
	

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,long arg3) {
		// The row is read through the list's own adapter, so the position is resolved against what
		// the ListView actually holds.
		LotteryListInfo listInfo=(LotteryListInfo)adapterView.getAdapter().getItem(position);
		if (listInfo!=null) {
			String lotterySourceID=listInfo.getLotterySourceID();
			String lotteryID=listInfo.getLotteryID();
			intent = new Intent();
			intent.putExtra("lotteryID", lotteryID);
			intent.putExtra("lotterySourceID", lotterySourceID);
			// For source "11" the activity isn't started here: the intent is kept in the intent
			// field, and the GET_LOTTERY_INFO reply picks the target and starts it.
			if ("11".equals(lotterySourceID)) {
				progressUtil.showProgress(context, getString(R.string.txt_loading));
				intent.setClass(context, LotteryWheelActivity.class);
				getLotteryInfo(lotteryID);
			}else {
				intent.setClass(context, HomeDetailsActivity.class);
				startActivity(intent);
			}
		}
	}
	OnPostListener onPostListener=new OnPostListener()
	{
		@Override
		public void onSuccess(String result, int requestTpye) {
			// Each reply first closes any loading dialog shown by onCreate or onItemClick.
			progressUtil.dismissProgress();
			List<LotteryListInfo> lotteryList;
			switch (requestTpye) {
			case GET_LOTTERY_COUNT:
				// Pull-down sets isappend to false, so the rows are replaced; on pull-up and on
				// the first load the new page is appended.
				if (!isappend) {
					lotteryListInfo.clear();
				}
				lotteryList=JSONArray.parseArray(result, LotteryListInfo.class);
				if (lotteryList!=null&&lotteryList.size()>0) {
					// Example: a first page of rows moves the offset from 0 to 10, so the next
					// pull-up asks for rows from offset 10; an empty reply leaves the offset as it
					// is and shows the all-loaded toast.
					currentPage+=10;
					lotteryListInfo.addAll(lotteryList);
				}else {
					CommonUtil.showToast(R.string.tip_all_complete, Toast.LENGTH_SHORT);
				}
				//判断为空时，为显示相应的提示信息
				if (lotteryListInfo!=null&&lotteryListInfo.size()>0) {
					tv_no.setVisibility(View.GONE);
				}else {
					tv_no.setVisibility(View.VISIBLE);
				}
				myAdapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
				break;
			case GET_LOTTERY_COUNT_SELCET:
				// A filter or sort change always replaces the list, whatever isappend holds.
				lotteryListInfo.clear();
				lotteryList=JSONArray.parseArray(result, LotteryListInfo.class);
				if (lotteryList!=null&&lotteryList.size()>0) {
					currentPage+=10;
					lotteryListInfo.addAll(lotteryList);
				}else {
					CommonUtil.showToast(R.string.tip_all_complete, Toast.LENGTH_SHORT);
				}
				//判断为空时，为显示相应的提示信息
				if (lotteryListInfo!=null&&lotteryListInfo.size()>0) {
					tv_no.setVisibility(View.GONE);
				}else {
					tv_no.setVisibility(View.VISIBLE);
				}
				myAdapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
				break;
			case GET_LOTTERY_INFO:
				// LotteryRule arrives as a JSON string inside the detail object and is parsed a
				// second time to read TemplateID.
				LotteryDetailInfo detailInfo = JSONObject.parseObject(result,LotteryDetailInfo.class);
				String lotteryRule = detailInfo.getLotteryRule();
				JSONObject jsonObject = JSONObject.parseObject(lotteryRule);
				String templateID = jsonObject.getString("TemplateID");
				// Template "03" opens the wheel screen with the whole detail object attached; any
				// other template opens the details screen with only the id extras set in
				// onItemClick.
				if ("03".equals(templateID)) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("LotteryDetailInfo", detailInfo);
					intent.putExtras(bundle);
					intent.setClass(context, LotteryWheelActivity.class);
					startActivity(intent);
				}else {
					intent.setClass(context, HomeDetailsActivity.class);
					startActivity(intent);
				}
				break;
			}
		}

		@Override
		public void onFailure(String result, int requestTpye) {
			// Ending the refresh here keeps the pull header from staying in its loading state
			// after an error.
			progressUtil.dismissProgress();
			pullToRefreshListView.onRefreshComplete();
		}
	};

	private void setRefresh() {
		// TimerTask runs on the Timer's own thread, so it only posts a message and the handler
		// touches the views on the thread that created the handler.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// 1000 * 60 * 60 * 4 = 14,400,000 ms, or four hours, used both as the first delay and as
		// the period, so no refresh fires right after start.
		timer.schedule(task, 1000 * 60 * 60 * 4, 1000 * 60 * 60 * 4); // 设置自动刷新频率，开启自动刷新为4个小时
	}

	/**
	 * Field initializers run at construction, before onCreate, so the timer exists when setRefresh
	 * uses it.
	 */
	Timer timer = new Timer();

	/**
	 * Created during construction, so it is bound to the main thread's looper, and setRefreshing
	 * runs on the UI thread.
	 */
	Handler handler = new Handler() { // 定义接受刷新消息的handler
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				pullToRefreshListView.setRefreshing();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the four-hour task so that it doesn't keep posting to a destroyed
		// activity.
		if (timer != null) {
			timer.cancel();
		}
	}
	// 下拉刷新与上拉加载更多
	OnRefreshListener2<ListView> onRefrListener2 = new OnRefreshListener2<ListView>() {
		
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Reload from offset 0 with the current filter and sort, replacing the rows.
			isappend=false;
			currentPage=0;
			getLotteryListOrder(lotterySourceID, orderField, ascordec, currentPage, GET_LOTTERY_COUNT);
		}
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// currentPage is not reset, so this asks for the rows after those already loaded.
			isappend=true;
			getLotteryListOrder(lotterySourceID, orderField, ascordec, currentPage, GET_LOTTERY_COUNT);
		}
	   };

	@Override
	protected void onResume() {
		super.onResume();
		if (myAdapter!=null) {
			// participate is a static field of HomeAdapter; it is reloaded from AppCache on each
			// resume, so the rows show any change made while another screen was in front.
			HomeAdapter.participate = AppCache.getParticipate(context);
			myAdapter.notifyDataSetChanged();
		}
	}
}
