/*
 * Shows a paged, sortable list of lotteries for one campaign, whose ID and title label come from
 * the intent. onCreate binds the views and the sort popup through initTextView, then loads the
 * first rows. Every load goes through getLotteryListOrder, which asks the "GetLotteryListOrder"
 * service for 10 rows, and onPostListener merges the reply into lotteryListInfo, the list that
 * HomeAdapter displays. The methods share currentPage (a row offset), isappend (keep or drop
 * existing rows) and orderField/ascordec (set by the popup). Pull-down reloads from offset 0,
 * pull-up appends from the current offset, and picking a sort replaces the rows.
 */
package com.solretec.luckdraw.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.adapter.HomeAdapter;
import com.solretec.luckdraw.adapter.LotteryPopDefaultAdapter;
import com.solretec.luckdraw.domain.LotteryListInfo;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.AppCache;
import com.solretec.luckdraw.utils.CommonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor") public class WeiboCampaignActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Request types come back as requestTpye in onSuccess and choose how the reply is merged.
	 */
	private static final int GET_LOTTERY_COUNT =100;//加载抽奖列表
	private static final int GET_LOTTERY_COUNT_SELCET =101;//筛选后加载抽奖列表
	private Context context=this;
	private TextView tv_title,tv_defalut,tv_no;
	/**
	 * The same list instance is given to HomeAdapter; replies update it in place with clear and
	 * addAll before the adapter is notified.
	 */
	private List<LotteryListInfo> lotteryListInfo=new ArrayList<LotteryListInfo>();
	private PullToRefreshListView pullToRefreshListView;
	private HomeAdapter myAdapter;
	
	private ImageView iv_catt_left;//左边按钮
	private ImageButton img_list_back_top,img_list_footprint;//中部右边按钮  
	
	private ListView listDefault;
	private View viewDefault;//popupWindow 点击View
	private PopupWindow popDefault;
	
	private LinearLayout layout;//默认排序
	private ImageView img_default_jiantou;
	/**
	 * Indexed by popup position; listenerDef maps the same positions 0 to 4 to orderField and
	 * ascordec.
	 */
	private String[] defaultStr = new String[] { "默认排序", "最火热", "最冷清","剩余时间最多","剩余时间最少"};
	private LotteryPopDefaultAdapter defaultAdapter;//默认排序适配器	
	/**
	 * Last chosen popup position, passed to defaultAdapter.notifyData to mark the selected row.
	 */
	private int flag1 =0; //标记
	

	private String campaignID,label;//传递过来的参数
	
	private boolean isappend=true; //刷新的标识
	/**
	 * Counts rows, not pages: it goes 0, 10, 20 and is sent as the start position.
	 */
	private int currentPage = 0;
	
	/**
	 * No code in this class changes it, so every request asks for source "00".
	 */
	private String lotterySourceID="00";//要列出的抽奖活动来源id（Type=0《默认全部》）
	private String orderField="00"; //排序字段: 00：默认排序 02：抽奖参与次数（火热程度）01：抽奖剩余时间长短
	private String ascordec="1";//升序降序标识1升序 0降序

	@SuppressLint("HandlerLeak") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_campaign);
	
		Intent in=getIntent();
		if(in!=null){
			campaignID=in.getStringExtra("campaignID");
			label=in.getStringExtra("label");
		}
	
		initTextView();
		
		// Both onSuccess and onFailure dismiss this indicator.
		progressUtil.showProgress(context, getString(R.string.txt_loading) );
		
		getLotteryListOrder(lotterySourceID,orderField,ascordec,currentPage,GET_LOTTERY_COUNT);
	}

	/**
	 * 获取抽奖列表
	 * @param lotterySourceID 要列出的抽奖活动来源id
	 * @param orderField 排序字段: 00：默认排序 02：抽奖参与次数（火热程度）01：抽奖剩余时间长短
	 * @param ascordec 升序，降序
	 * @param currentPage 起始位置
	 * @param postion 请求类型
	 */	
	private void getLotteryListOrder(String lotterySourceID,String orderField,String ascordec,int currentPage,int postion){
		// Arguments are campaign ID, source, sort field, direction, start offset as text and page
		// size "10", in that order; postion comes back as requestTpye.
		NetWorkUtils.getResultDoPost(context, 
				 "GetLotteryListOrder", 
				 MyConst.argNameGetList,
				 new Object[] {campaignID,lotterySourceID, orderField,ascordec,currentPage+"", "10"},
				 onPostListener,postion);
	}
	OnPostListener onPostListener=new OnPostListener() {
		
		@Override
		public void onSuccess(String result, int requestTpye) {
			progressUtil.dismissProgress();
			switch (requestTpye) {
			case GET_LOTTERY_COUNT:
				// Rows are dropped only on a pull-down reload. Example: after two pull-ups the
				// offset is 20 and the list holds 30 rows; pull-down sets the offset to 0 and
				// isappend to false, so the reply replaces all rows and the offset becomes 10.
				if (!isappend) {
					lotteryListInfo.clear();// 清空之前的数组
				}
				List<LotteryListInfo> lotteryList = JSONArray.parseArray(result,
						LotteryListInfo.class);
				if (lotteryList != null && lotteryList.size() > 0) {// 不等于空
					// The offset moves only when rows arrive; an empty reply shows the "all
					// complete" toast and leaves the offset, so the next pull-up asks for the same
					// rows again.
					currentPage = currentPage + 10;
					lotteryListInfo.addAll(lotteryList);
				} else {
					CommonUtil.showToast(R.string.tip_all_complete, Toast.LENGTH_SHORT);
				}
				// tv_no is the empty-list message, shown only while no rows are held.
				if(lotteryListInfo!=null&&lotteryListInfo.size()>0){
					tv_no.setVisibility(View.GONE);
				}else {
					tv_no.setVisibility(View.VISIBLE);
				}
				myAdapter.notifyDataSetChanged();
				// Ends the pull animation; onFailure does the same so the list never stays stuck
				// refreshing.
				pullToRefreshListView.onRefreshComplete();
				break;
			case GET_LOTTERY_COUNT_SELCET:
				// A sort change always clears the rows, whatever isappend holds.
				lotteryListInfo.clear();
				lotteryList = JSONArray.parseArray(result,
						LotteryListInfo.class);
				if (lotteryList != null && lotteryList.size() > 0) {// 不等于空
					currentPage = currentPage + 10;
					lotteryListInfo.addAll(lotteryList);
				} else {
					CommonUtil.showToast(R.string.tip_all_complete, Toast.LENGTH_SHORT);
				}
				if(lotteryListInfo!=null&&lotteryListInfo.size()>0){
					tv_no.setVisibility(View.GONE);
				}else {
					tv_no.setVisibility(View.VISIBLE);
				}
				myAdapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
				
				break;
			}
		}
		
		@Override
		public void onFailure(String result, int requestTpye) {
			// On failure the existing rows and offset are kept.
			progressUtil.dismissProgress();
			pullToRefreshListView.onRefreshComplete();
		}
	};
	
	/**
	 * 筛选
	 * */
	AdapterView.OnItemClickListener listenerDef = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			flag1 = position;
			defaultAdapter.notifyData(flag1);
			if (popDefault.isShowing()) {
				popDefault.dismiss();
			}
			// Positions map as 0 to "00"/"1", 1 to "02"/"1", 2 to "02"/"0", 3 to "01"/"1" and 4 to
			// "01"/"0"; a position outside 0 to 4 keeps the previous sort.
			switch (position) {
			case 0://默认排序
				orderField="00";
				ascordec="1";
				break;
			case 1://最火热
				orderField="02";
				ascordec="1";
				break;
			case 2://最冷清
				orderField="02";
				ascordec="0";
				break;
			case 3://剩余最多时间
				orderField="01";
				ascordec="1";
				break;
			case 4://剩余最少时间
				orderField="01";
				ascordec="0";
				break;
			
			}
			//点击某项后刷新数据
			isappend=false;
			// Resetting the offset makes the sorted list start from its first row; after this
			// reply the offset is 10.
			currentPage=0;//重置页数
			tv_defalut.setText(defaultStr[position]);
			getLotteryListOrder(lotterySourceID,orderField,ascordec,currentPage,GET_LOTTERY_COUNT_SELCET);//条件筛选后的数据
		}
	};
	
	PullToRefreshBase.OnRefreshListener2<ListView> onRefrListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			isappend = false;// 重新加载
			currentPage = 0;// 加载第一页
			getLotteryListOrder(lotterySourceID,orderField,ascordec,currentPage,GET_LOTTERY_COUNT);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up keeps currentPage, so it asks for the rows after those already loaded.
			isappend = true;// 追加数据
			getLotteryListOrder(lotterySourceID,orderField,ascordec,currentPage,GET_LOTTERY_COUNT);
		}

	};
	
	/**
	 * 初始化TextView控件
	 */
	private void initTextView(){
		findViewById(R.id.layout_title).setBackgroundResource(R.color.white);//title 背景白色
		tv_title=(TextView)findViewById(R.id.tv_catt_title);
       	
		tv_defalut=(TextView)findViewById(R.id.tv_defalut);
		tv_no=(TextView)findViewById(R.id.tv_no);
		
		iv_catt_left=(ImageView)findViewById(R.id.iv_catt_left);

		img_list_back_top=(ImageButton)findViewById(R.id.img_list_back_top);
		img_list_footprint=(ImageButton)findViewById(R.id.img_list_footprint);
		
		iv_catt_left.setVisibility(View.VISIBLE);//显示左键
		layout=(LinearLayout)findViewById(R.id.layout);
		img_default_jiantou=(ImageView)findViewById(R.id.img_default_jiantou);
		
		tv_title.setTextColor(getResources().getColor(R.color.title_color));//标题颜色
		tv_title.setText(label);//名称
		
		initPopupWindow(R.layout.popwindow_weibo);//默认排序
		
		pullToRefreshListView =  (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
    	// The cast holds because the field is created as an ArrayList.
    	myAdapter = new HomeAdapter(context,(ArrayList<LotteryListInfo>) lotteryListInfo,"WeiboCampaignActivity");
    	pullToRefreshListView.setAdapter(myAdapter);
    	pullToRefreshListView.setOnItemClickListener(this);
    	pullToRefreshListView.setOnRefreshListener(onRefrListener2);
        
        ListView actualListView = pullToRefreshListView.getRefreshableView();
        // BOTH enables pull-down and pull-up, the two callbacks of onRefrListener2.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        registerForContextMenu(actualListView);//注册
        
        // All four views share onClick, which tells them apart by view ID.
        layout.setOnClickListener(this);
        iv_catt_left.setOnClickListener(this);
        img_list_back_top.setOnClickListener(this);
        img_list_footprint.setOnClickListener(this);
        
		actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 滚动超过8项时显示回顶部按钮
				if(firstVisibleItem>=8){
					img_list_back_top.setVisibility(View.VISIBLE);
				}else {
					img_list_back_top.setVisibility(View.INVISIBLE);
				}
			}
		});

	}
	
	 /** 弹出排序选择popupWindow */
    @SuppressLint("InflateParams") 
	@SuppressWarnings("deprecation")
	private void initPopupWindow(int resourse) {
		// 默认选择
		 LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	     viewDefault = factory.inflate(resourse, null); 
		 popDefault = new PopupWindow(viewDefault, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		 // Half-transparent black fills the full-screen popup behind the sort list.
		 ColorDrawable dw = new ColorDrawable(0x80000000);
		 popDefault.setBackgroundDrawable(dw);//设置背景
		 popDefault.setOutsideTouchable(true);//
		 popDefault.setAnimationStyle(android.R.style.Animation_Dialog);//设置动画效果
		 popDefault.update();
		 popDefault.setTouchable(true);//设置PopupWindow可触摸
		 popDefault.setFocusable(true);//设置PopupWindow可获得焦点
         listDefault = (ListView) viewDefault.findViewById(R.id.list_default);
         // Position 0, the default sort, starts out marked.
         defaultAdapter = new LotteryPopDefaultAdapter(defaultStr,context, 0);
         listDefault.setAdapter(defaultAdapter);
         listDefault.setOnItemClickListener(listenerDef);
         // Closing the popup, by a choice or by touching outside, restores the down arrow that
         // showPopDefult swapped out.
         popDefault.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				img_default_jiantou.setBackgroundResource(R.drawable.jiatou_xiala);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout://默认筛选筛选
			showPopDefult(layout);
			break;
		case R.id.img_list_footprint://足迹
			Intent intent=new Intent();
			intent.setClass(this, MyFootprintsActivity.class);
			startActivity(intent);
			break;
		case R.id.img_list_back_top: // 回顶部
			ListView mlist = pullToRefreshListView.getRefreshableView();
			// Turning stack-from-bottom on and then off makes the list lay out again from its
			// first row, which brings it back to the top.
			if (!mlist.isStackFromBottom()) {
				mlist.setStackFromBottom(true);
			}
			mlist.setStackFromBottom(false);
			break;
		case R.id.iv_catt_left://返回
			finish();
			break;
		}
	}
	/**
	 * 显示默认排序
	 */
	private void showPopDefult(View v){
		// The guard keeps a repeat tap from showing the popup a second time or swapping the arrow
		// again.
		if (!popDefault.isShowing()) {
			img_default_jiantou.setBackgroundResource(R.drawable.jiatou_huitan);
			popDefault.showAsDropDown(v, 0, 0);
		}
	}
	@Override
	public String setPageName() {
		return label;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the parent's adapter rather than lotteryListInfo, so the position is
		// read against the same adapter that reported the click; rows without an item open
		// nothing.
		LotteryListInfo listInfo = (LotteryListInfo) parent.getAdapter()
				.getItem(position);
		if (listInfo != null) {
			Intent webIntent = new Intent(context,HomeDetailsActivity.class);
			webIntent.putExtra("lotteryID", listInfo.getLotteryID());//id
			webIntent.putExtra("lotterySourceID", listInfo.getLotterySourceID());//类型
			startActivity(webIntent);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen reloads the static participate data from AppCache and redraws
		// the rows; the null check skips this when the adapter was never created.
		if(myAdapter!=null){
			HomeAdapter.participate = AppCache.getParticipate(context);//判断是否参与抽奖；
			myAdapter.notifyDataSetChanged();
		}
	}
	
}
