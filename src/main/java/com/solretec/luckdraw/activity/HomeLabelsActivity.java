/*
 * Shows a pull-to-refresh list of lottery entries for one campaign, loaded ten records at a time
 * from the GetLotteryListOrder service and opening the detail screen for a tapped row. Both pull
 * gestures and a four-hour timer call getLotteryListOrder, and every reply comes back to
 * onPostListener, which reads isappend and currentPage to decide whether to replace or extend
 * lotteryListInfo. That list is the only store MyAdapter reads from, so it has to change before
 * notifyDataSetChanged is called. Row images come from BitmapLruCache first and fall back to a
 * network fetch through MyVolley.
 */
package com.solretec.luckdraw.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.domain.LotteryListInfo;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.BitmapLruCache;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.ImgLoadListener;
import com.solretec.luckdraw.utils.RoundImgLoadListener;
import com.solretec.luckdraw.volley.MyVolley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeLabelsActivity extends BaseActivity{

	private PullToRefreshListView pullToRefreshListView;
	private MyAdapter myAdapter;
	private TextView tv_title;
	/**
	 * Taken from the launching intent; it is sent with every request and also picks the source ID
	 * in onCreate.
	 */
	private String campaignID;
	private List<LotteryListInfo> lotteryListInfo=new ArrayList<LotteryListInfo>();
	private static final int GETLOTTERYLISTORDER = 101;
	/**
	 * Despite the name this is a record offset, not a page number: it goes out as RecordBeginIndex
	 * and grows by 10 after each non-empty reply (0, 10, 20, ...).
	 */
	private int currentPage=0;
	private boolean isappend=true;//上啦（true）、下拉（false）刷新
	/**
	 * Sent as LotterySourceID; it stays "00" unless campaignID is "02", in which case onCreate
	 * sets it to "01".
	 */
	private String lotterySourceID="00";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_labels);
		campaignID = getIntent().getStringExtra("campaignID");
		
		// Writing the constant first means a missing campaignID extra (null) simply keeps the
		// default source instead of throwing.
		if("02".equals(campaignID)){
			lotterySourceID="01";
		}

		initView();
		// The first load runs with isappend still true, so the reply is appended to the empty
		// list.
		getLotteryListOrder(currentPage,lotterySourceID,"01","1");

		setRefresh();
	}



	private void initView() {
		tv_title=(TextView) this.findViewById(R.id.tv_catt_title);
		this.findViewById(R.id.tv_catt_right).setVisibility(View.GONE);
		this.findViewById(R.id.tv_catt_left).setOnClickListener(this);
		tv_title.setText(getIntent().getStringExtra("label"));
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		myAdapter = new MyAdapter();
		pullToRefreshListView.setAdapter(myAdapter);
		pullToRefreshListView.setOnItemClickListener(vocl);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resets the offset so the reload starts at record 0; the old rows are cleared
				// only when the reply succeeds, so they stay visible if it fails.
				isappend=false;
				currentPage=0;
				getLotteryListOrder(currentPage, lotterySourceID, "01", "1");
			}


			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Continues from the offset left by the last non-empty reply, so an empty or
				// failed reply makes the next pull ask for the same records again.
				isappend=true;
				getLotteryListOrder(currentPage, lotterySourceID, "01", "1");
			}
		});
		ListView actualListView = pullToRefreshListView.getRefreshableView();
		// BOTH turns on the two gestures that feed the OnRefreshListener2 above.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		registerForContextMenu(actualListView);

	}

	private void getLotteryListOrder(int currentPage,String LotterySourceID,String OrderField,String ascordec ){
		// Sort field "01", direction "1" and page size "10" are fixed strings, and the offset is
		// converted to a string to match the other values.
		NetWorkUtils.getResultDoPost(this,"GetLotteryListOrder",  new String[]{"CampaignID","LotterySourceID","OrderField","ascordec","RecordBeginIndex","PageSize"}, new Object[]{campaignID,LotterySourceID,OrderField,ascordec,currentPage+"","10"},onPostListener, GETLOTTERYLISTORDER);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_catt_left:
			this.finish();
			break;
		default:
			break;
		}

	}



	@Override
	public String setPageName() {
		return null;
	}
	class MyAdapter extends BaseAdapter{


		@Override
		public int getCount() {
			return lotteryListInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return lotteryListInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			// Inflates and caches the row's views only for new rows; recycled rows reuse the
			// ViewHolder stored in the tag.
			if(convertView==null){
				convertView=LayoutInflater.from(HomeLabelsActivity.this).inflate(R.layout.activity_home_item, null);
				viewHolder=new ViewHolder();
				viewHolder.iv_catt_img=(ImageView) convertView.findViewById(R.id.iv_catt_img);
				viewHolder.iv_catt_photo=(ImageView) convertView.findViewById(R.id.iv_catt_photo);
				viewHolder.tv_catt_title=(TextView) convertView.findViewById(R.id.tv_catt_title);
				viewHolder.tv_catt_name=(TextView) convertView.findViewById(R.id.tv_catt_name);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}

			LotteryListInfo listInfo = lotteryListInfo.get(position);
			viewHolder.tv_catt_name.setText(listInfo.getAuthorNickName());
			viewHolder.tv_catt_title.setText(listInfo.getLotteryTitle());

			//加载头像
			String authorIconUrl=listInfo.getAuthorIconUrl();
			// Every branch sets an image so a recycled row never keeps the picture of the entry it
			// showed before.
			if(!TextUtils.isEmpty(authorIconUrl)){
				loadHeadImg(authorIconUrl,viewHolder.iv_catt_photo);
			}else{
				viewHolder.iv_catt_photo.setImageDrawable(getResources().getDrawable(R.drawable.list_head));
			}

			String ImageUrl=listInfo.getImageUrl();
			if(!TextUtils.isEmpty(ImageUrl)){
				loadListImg(ImageUrl,viewHolder.iv_catt_img);
			}else{
				viewHolder.iv_catt_img.setImageDrawable(getResources().getDrawable(R.drawable.list_img_loading));
			}


			return convertView;
		}

		class ViewHolder{
			ImageView iv_catt_img;
			ImageView iv_catt_photo;
			TextView tv_catt_title;
			TextView tv_catt_name;
		}
	}

	AdapterView.OnItemClickListener vocl= new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reads the item through the adapter the list actually holds, which can differ from
			// myAdapter when header views are present; the null check skips positions that carry
			// no lottery entry.
			LotteryListInfo listInfo = (LotteryListInfo) parent.getAdapter().getItem(position);
			if (listInfo != null) {
				Intent intent=new Intent(HomeLabelsActivity.this,HomeDetailsActivity.class);
				intent.putExtra("lotteryID",listInfo.getLotteryID());
				startActivity(intent);
			}
		}
	};

	OnPostListener onPostListener = new OnPostListener() {

		@Override
		public void onSuccess(String result, int requestType) {
			switch (requestType) {
			case GETLOTTERYLISTORDER:
				// Clearing happens only for a pull-down reply and only here on success, so on that
				// path an empty reply leaves the list empty.
				if(!isappend){
					lotteryListInfo.clear();
				}
				List<LotteryListInfo> lotteryList = JSONArray.parseArray(result, LotteryListInfo.class);
				if(lotteryList!=null&&lotteryList.size()>0){
					// Advances by the page size, not by lotteryList.size(), so a short last page
					// of 3 still moves the offset from 20 to 30.
					currentPage=currentPage+10;
					lotteryListInfo.addAll(lotteryList);
				}else{
					CommonUtil.showToast("没有更多记录", Toast.LENGTH_SHORT);
				}
				myAdapter.notifyDataSetChanged();
				// Ends the spinner on both the data and the empty path; onFailure below does the
				// same, so the list never stays stuck refreshing.
				pullToRefreshListView.onRefreshComplete();
				break;
			}
		}

		@Override
		public void onFailure(String result, int requestType) {
			pullToRefreshListView.onRefreshComplete();
		}
	};
	private void loadListImg(String imgUrl,ImageView img) {
		// A recycled bitmap cannot be drawn, so only a live cached bitmap is shown directly;
		// anything else is fetched again.
		Bitmap listBmp = BitmapLruCache.getBitmapLruCache().get(imgUrl);
		if(listBmp != null && !listBmp.isRecycled()) {
			//bitmap在图集里已经存在时，则直接加载显示
			img.setImageBitmap(listBmp);
		} else {
			// ImgLoadListener gets list_img_loading, the same placeholder used when the URL is
			// empty.
			MyVolley.getImageLoader().get(imgUrl, new ImgLoadListener(this, img,imgUrl,R.drawable.list_img_loading));
		}
	}
	/**
	 * 加载头像
	 * @param imgUrl
	 * @param img
	 */
	private void loadHeadImg(String imgUrl,ImageView img) {
		Bitmap listBmp = BitmapLruCache.getBitmapLruCache().get(imgUrl);
		if(listBmp != null && !listBmp.isRecycled()) {
			//bitmap在图集里已经存在时，则直接加载显示
			img.setImageBitmap(listBmp);
		} else {
			// Avatars go through RoundImgLoadListener with list_head, matching the empty-URL
			// fallback in getView.
			MyVolley.getImageLoader().get(imgUrl, new RoundImgLoadListener(imgUrl, img, R.drawable.list_head));
		}
	}

	/**
	 * Created on the main thread with the activity, so the refresh call it makes runs on the UI
	 * thread even though the message comes from the Timer thread.
	 */
	Handler handler = new Handler(){  
		@Override  
		public void handleMessage(Message msg) {  
			if (msg.what == 1) {  
				// Puts the list into its refreshing state as if the user had pulled.
				pullToRefreshListView.setRefreshing();
			}  
			super.handleMessage(msg);  
		}
	};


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
		// 4*60*60*1000 = 14,400,000 ms, four hours, which still fits in an int; the first run
		// waits the full period too.
		timer.schedule(task, 4*60*60*1000, 4*60*60*1000); // 4小时后首次刷新，之后每4小时刷新一次
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Cancelling stops later runs, but a message already posted to the handler can still be
		// delivered.
		if (timer != null) {  
			timer.cancel();
		}
	}
}
