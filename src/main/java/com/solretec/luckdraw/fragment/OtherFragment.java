/*
 * Shows a paged list of lottery activities picked by one of four filters (a hot keyword, a
 * participation type, a prize type or a typed search key) and offers keyword suggestions while the
 * user searches. onActivityCreated binds the views, reads the filter from the host intent or
 * GameActivity.SEARCH_KEY, and getPageData sends one of four POST requests for it. Every request
 * hands onPostListener as its callback, and the request code it passes back selects how the
 * response is handled. Pull-down reloads from offset 0 and pull-up appends, while tapping a row
 * fetches its content URL, opens it in WebActivity and then records a view. A Timer posts to a
 * main-thread Handler so the list refreshes every four hours.
 */
package com.solretec.luckdraw.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.activity.GameActivity;
import com.solretec.luckdraw.activity.MyFootprintsActivity;
import com.solretec.luckdraw.activity.WebActivity;
import com.solretec.luckdraw.adapter.GameListAdapter;
import com.solretec.luckdraw.adapter.SearchAdapter;
import com.solretec.luckdraw.domain.HotKeyword;
import com.solretec.luckdraw.domain.LotteryListInfo;
import com.solretec.luckdraw.domain.LotteryType;
import com.solretec.luckdraw.domain.ParticipateType;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.AppCache;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.SP;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ValidFragment")
public class OtherFragment extends BaseFragment {

	/**
	 * Request codes passed to NetWorkUtils and echoed back to onSuccess, where these three go
	 * through notifyData; hot-keyword and typed searches both use the keyword code.
	 */
	private static final  int LOTTERYLISTBYKEYWORD = 0;
	
	private static final  int LOTTERYLISTBYTYPE = 1;
	
	private static final  int LOTTERYLISTBYWAY = 2;
	
	/**
	 * onSuccess treats this code as a replace-only load; the list methods take it as their last
	 * argument but send one of the three codes above instead.
	 */
	private static final  int GET_LOTTERY_COUNT_SELCET= 101;
	
	/**
	 * Response to this code carries the ContentURL of a tapped row.
	 */
	private final int GETLOTTERYINFO = 1002;
	
	/**
	 * Responses to this code are received and ignored.
	 */
	private final int SETLOTTERYVIEW = 1003;
	
	private GameListAdapter gameListAdapter;
	
	/**
	 * Same instance is given to gameListAdapter and changed in place, so assigning a new list here
	 * would leave the adapter showing the old one.
	 */
	private ArrayList<LotteryListInfo> lotteryListInfo = new ArrayList<LotteryListInfo>();

	private TextView tv_title;

	private TextView tv_no;

	private TextView tv_history;
	
	/**
	 * Row offset sent as the page argument; every list request asks for "10" rows, and each
	 * non-empty page adds 10.
	 */
	private int currentPage = 0;

	/**
	 * When true, notifyData keeps the shown rows and appends; pull-up sets it, while pull-down and
	 * new searches clear it.
	 */
	private boolean isappend;

	private PullToRefreshListView pullToRefreshListView;
	
	private ImageButton img_list_back_top;

	private ImageButton img_list_footprint;
	
	private String lotteryID = "";
	
	/**
	 * Sent unchanged as the source argument of every list request.
	 */
	private String lotterySourceID = "92";
	
	/**
	 * Order field and direction (next field) are sent as they are with every list request.
	 */
	private String orderField = "00";
	
	private String ascordec = "1";
	
	//通过GameActivity获取的热门关键字、玩法类型和奖品类型
	private HotKeyword hotKeyword = null;
	
	/**
	 * getPageData uses only the first non-null of hotKeyword, participateType and lotteryType,
	 * checked in that order.
	 */
	private ParticipateType participateType = null;
	
	private LotteryType lotteryType = null;
	
	//搜索关键字
	private String search_key = "";
	
	private EditText et_search;
	
	private ListView lv_search;

	// 缓存搜索的关键字
	private ArrayList<String> keywordsCaches = new ArrayList<String>();;

	// 输入法管理
	private InputMethodManager imm;
	
	/**
	 * Renders keywordsCaches, whose entries may carry font tags that highlight the matched text.
	 */
	private SearchAdapter searchAdapter;

	private TextView tv_cancel;
	
	private RelativeLayout title_layout;
	
	private LinearLayout search_layout;

	private ImageView img_delete;

	/**定时器对象*/
	Timer timer = new Timer();
	
	public OtherFragment() {
		// Starts with replace mode, so the first loaded page is not appended to anything.
		isappend = false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Only inflates; views are bound in onActivityCreated because most of them live in the
		// host activity's layout.
		View rootView = inflater.inflate(R.layout.other_fragment, container,
				false);
		return rootView;
	}
	
	/**
	 * 初始化
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// Runs only while no rows are loaded, so a view rebuilt with its rows still in memory does
		// not refetch or schedule a second timer.
		if (lotteryListInfo != null && lotteryListInfo.size() == 0) {
			progressUtil.showProgress(getActivity(),
					getString(R.string.txt_loading));
			// Must run before getPageData, since it sets the filter that getPageData chooses from.
			getIntentData();
			getPageData();
			setRefresh();
			search();
		}
		lv_search.setVisibility(View.GONE);
		tv_cancel.setVisibility(View.GONE);
		tv_history.setVisibility(View.GONE);
	}




	/**
	 * 参数初始化
	 */
	private void initView() {

		// These views are looked up on the activity, not on this fragment's view, so the host
		// layout must contain these ids; only the pull-to-refresh list comes from getView().
		tv_title = (TextView) getActivity().findViewById(R.id.tv_catt_title);
		tv_cancel =  (TextView) getActivity().findViewById(R.id.tv_cancel);
		tv_history =  (TextView) getActivity().findViewById(R.id.tv_history);
		tv_no =  (TextView) getActivity().findViewById(R.id.tv_no);
		tv_no.setVisibility(View.GONE);
		et_search = (EditText) getActivity().findViewById(R.id.et_search);
		title_layout = (RelativeLayout) getActivity().findViewById(R.id.title_layout);
		search_layout = (LinearLayout) getActivity().findViewById(R.id.search_layout);
		img_delete = (ImageView) getActivity().findViewById(R.id.img_delete);
		
		img_list_back_top = (ImageButton) getActivity().findViewById(
				R.id.img_list_back_top);
		img_list_footprint = (ImageButton) getActivity().findViewById(
				R.id.img_list_footprint);
		
		// 设置Adapter

		pullToRefreshListView = (PullToRefreshListView) getView().findViewById(
				R.id.pull_refresh_list);

		gameListAdapter = new GameListAdapter(getActivity(),
				lotteryListInfo, "OtherFragment");
		
		pullToRefreshListView.setAdapter(gameListAdapter);
		
		pullToRefreshListView.setOnRefreshListener(onRefrListener2);
		
		pullToRefreshListView.setOnItemClickListener(onItemClickListener);
		
		img_list_back_top.setOnClickListener(this);

		img_list_footprint.setOnClickListener(this);
		
		img_delete.setOnClickListener(this);
		
		tv_cancel.setOnClickListener(this);
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		et_search = (EditText) getActivity().findViewById(R.id.et_search);
		lv_search = (ListView) getActivity().findViewById(R.id.lv_search);
		
		searchAdapter = new SearchAdapter(getActivity(), keywordsCaches);
		
		lv_search.setAdapter(searchAdapter);
		
		et_search.setOnClickListener(this);

		ListView actualListView = pullToRefreshListView.getRefreshableView();

		// BOTH enables pull-down and pull-up, and the library reports each to onRefrListener2.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		registerForContextMenu(actualListView);
		
		actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Back-to-top appears once the first visible position reaches 8 and hides again
				// above that.
				if(firstVisibleItem >7){
					img_list_back_top.setVisibility(View.VISIBLE);
				}else{
					img_list_back_top.setVisibility(View.GONE);
				}	
			}
		});
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int size = keywordsCaches.size();
				if(position < size){
					// Suggestions may be highlighted, so the font tags are stripped to get the
					// plain key.
					search_key = keywordsCaches.get(position).replace("<font color='#ea4426'>", "").replace("</font>", "");
					// The key is added to local history only when missing from it; a null or empty
					// history always gets it.
					ArrayList<String> nativeKeywordsCache = (ArrayList<String>) AppCache.getKeywordsCache(getActivity(), true);
					//判断已缓存的本地搜索记录中是否有当前关键词，如果有则不添加
					if(nativeKeywordsCache != null && nativeKeywordsCache.size()>0){
						if(!nativeKeywordsCache.contains(search_key)){
							AppCache.setKeywordsNativeCache(getActivity(), search_key);
						}
					}else{
						AppCache.setKeywordsNativeCache(getActivity(), search_key);
					}
					et_search.setText(search_key);
					Editable etext = et_search.getText();  
					Selection.setSelection(etext, etext.length()); 
					// Saved on GameActivity because getIntentData reads it back on the next load.
					GameActivity.SEARCH_KEY = search_key;
					// A chosen suggestion starts a fresh search: replace mode from offset 0.
					isappend = false;
					currentPage = 0;
					getLotteryListBySearch_key(orderField,
							ascordec, currentPage, GET_LOTTERY_COUNT_SELCET);
				}
				
				// setText above fires the TextWatcher, which shows the suggestion list again, so
				// these hides must come after it.
				tv_history.setVisibility(View.GONE);
				lv_search.setVisibility(View.GONE);
				tv_cancel.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 界面点击事件的处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_search:
			String content = et_search.getText().toString().trim();
			// Tapping an empty box opens the local search history; with text present the
			// suggestions stay as they are.
			if (TextUtils.isEmpty(content)) {
				lv_search.setVisibility(View.VISIBLE);
				tv_cancel.setVisibility(View.VISIBLE);
				getkeyWords("", true);
			}
			search();
			break;
		case R.id.tv_cancel:
			
			et_search.setText("");
			tv_history.setVisibility(View.GONE);
			lv_search.setVisibility(View.GONE);
			tv_cancel.setVisibility(View.GONE);
			
			break;
		case R.id.img_list_footprint:
			// 跳转到我的足迹界面
			Intent intent = new Intent();
			intent.setClass(getActivity(), MyFootprintsActivity.class);
			startActivity(intent);
			break;
		case R.id.img_list_back_top:
			// 返回顶部
			ListView mlist = pullToRefreshListView.getRefreshableView();
            // Turning stackFromBottom on and then off again makes the ListView lay out anew from
            // its first row.
            if (!mlist.isStackFromBottom()) {
            	mlist.setStackFromBottom(true);
            }
			mlist.setStackFromBottom(false);
			break;
		case R.id.img_delete:
			et_search.setText("");
			break;
		}
	}

	@Override
	public String setPageName() {
		return null;
	}
	
	/**
	 * 设置4小时刷新一次
	 */
	private void setRefresh() {
		TimerTask task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// Delay and period are both 3600*4*1000 = 14,400,000 ms, so the first refresh comes four
		// hours after the first load, not at once.
		timer.schedule(task, 3600*4*1000, 3600*4*1000);
	}

	/**
	 * Created on the main thread, so views can be touched here; the TimerTask runs on the Timer's
	 * own thread and only posts what=1.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				// Puts the list into its refreshing state.
				pullToRefreshListView.setRefreshing();
			}
			super.handleMessage(msg);
		}

	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer so no refresh message is posted after the fragment is destroyed.
		if(timer != null){
			timer.cancel();
		}
	}
	
	/**
	 * listView的点击事件
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Position 0 belongs to the pull-to-refresh header, so data rows start at 1: position
			// 1 maps to index 0.
			lotteryID = lotteryListInfo.get(position-1).getLotteryID();
			getLotteryInfo(lotteryID);
		}
	};
	
	/**
	 * 上下拉刷新
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> onRefrListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down reloads the first page and replaces the shown rows.
			isappend = false;
			currentPage = 0;
			getPageData();

		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up fetches from the current offset and keeps the shown rows.
			isappend = true;
			getPageData();
		}
	};
	
	/**
	 * 通过关键字搜索抽奖活动
	 */
	private void getLotteryListBySearch_key(String orderField, String ascordec,
			int currentPage, final int postion) {
		// Sends the typed search_key; postion is not sent, and the keyword code routes the reply
		// through notifyData, which honours isappend.
		NetWorkUtils.getResultDoPost(getActivity(), "GetLotteryListByKeyword", MyConst.argGetLotteryListByKeyword,
				new Object[] { search_key, lotterySourceID, orderField, ascordec, currentPage + "", "10" },
				onPostListener, LOTTERYLISTBYKEYWORD);
	}
	
	/**
	 * 通过热门关键字搜索抽奖
	 */
	private void getLotteryListByKeyword(String orderField, String ascordec,
			int currentPage, final int postion) {
		// Needs hotKeyword set; getPageData calls this only when it is.
		NetWorkUtils.getResultDoPost(getActivity(), "GetLotteryListByKeyword", MyConst.argGetLotteryListByKeyword,
				new Object[] { hotKeyword.getKeyword(), lotterySourceID, orderField, ascordec, currentPage + "", "10" },
				onPostListener, LOTTERYLISTBYKEYWORD);
	}
	
	/**
	 * 通过奖品类型搜索抽奖
	 */
	private void getLotteryListByType(String orderField, String ascordec,
			int currentPage, final int postion) {
		// Needs lotteryType set; getPageData calls this only when it is.
		NetWorkUtils.getResultDoPost(getActivity(), "GetLotteryListByType", MyConst.argGetLotteryListByType,
				new Object[] { lotteryType.getPrizeTypeID(), lotterySourceID, orderField, ascordec, currentPage + "", "10"},
				onPostListener, LOTTERYLISTBYTYPE);
	}
	
	/**
	 * 通过参与方式搜索抽奖活动
	 */
	private void getLotteryListByWay(String orderField, String ascordec,
			int currentPage, final int postion) {
		// Needs participateType set; getPageData calls this only when it is.
		NetWorkUtils.getResultDoPost(getActivity(), "GetLotteryListByWay", MyConst.argGetLotteryListByWay,
				new Object[] { participateType.getParticipateTypeID(), lotterySourceID, orderField, ascordec, currentPage + "", "10" },
				onPostListener, LOTTERYLISTBYWAY);
	}

	/**
	 * 获取intent传递过来的信息
	 */
	private void getIntentData() {
		// A missing extras bundle throws NullPointerException, which is caught, leaving all three
		// filter objects null.
		try {
			Intent data = getActivity().getIntent();
			//跳转搜索功能页面时候使用。
			search_key = GameActivity.SEARCH_KEY;
			// A non-empty search key shows the search bar instead of the title and leaves the
			// filter objects null, so getPageData falls through to the search-key branch.
			if(!TextUtils.isEmpty(search_key)){
				title_layout.setVisibility(View.INVISIBLE);
				search_layout.setVisibility(View.VISIBLE);
				// On first load search() has not yet added its TextWatcher, so this setText does
				// not open the suggestion list.
				et_search.setText(search_key);
				Editable etext = et_search.getText();  
				Selection.setSelection(etext, etext.length());  
			}else{
				hotKeyword = (HotKeyword) data.getExtras().getSerializable("hotkeyword");
				participateType = (ParticipateType) data.getExtras().getSerializable("producttypeprizeinfo");
				lotteryType = (LotteryType) data.getExtras().getSerializable("lotteryTypePrizeInfo");
			}
		} catch (NullPointerException e) {
			
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 获取数据
	 */
	private void getPageData(){
		// If no filter is set and search_key is empty, no request is sent.
		if(hotKeyword != null){
			title_layout.setVisibility(View.INVISIBLE);
			search_layout.setVisibility(View.VISIBLE);
			// On later refreshes the TextWatcher is attached, so a non-empty key here also opens
			// the suggestion list.
			et_search.setText(GameActivity.SEARCH_KEY);
			getLotteryListByKeyword(orderField,
					ascordec, currentPage, GET_LOTTERY_COUNT_SELCET);
		}else if(participateType != null){
			tv_title.setText(participateType.getParticipateTypeName());
			getLotteryListByWay(orderField,
					ascordec, currentPage, GET_LOTTERY_COUNT_SELCET);
		}else if(lotteryType != null){
			tv_title.setText(lotteryType.getPrizeTypeName());
			getLotteryListByType(orderField,
					ascordec, currentPage, GET_LOTTERY_COUNT_SELCET);
		}else if(!TextUtils.isEmpty(search_key)){
			getLotteryListBySearch_key(orderField,
					ascordec, currentPage, GET_LOTTERY_COUNT_SELCET);
		}
	}
	
	/**
	 * 返回信息处理成功时候调用
	 */
	OnPostListener onPostListener = new OnPostListener() {
		@Override
		public void onFailure(String result, int requestTpye) {
			progressUtil.dismissProgress();
			pullToRefreshListView.onRefreshComplete();
		}

		@Override
		public void onSuccess(String result, int requestTpye) {

		    List<LotteryListInfo> lotteryList = null;
			progressUtil.dismissProgress();
			switch (requestTpye) {
			case GET_LOTTERY_COUNT_SELCET:
				// This path always replaces the list, whatever isappend holds.
				lotteryListInfo.clear();
				lotteryList = JSONArray.parseArray(result,
						LotteryListInfo.class);
				if (lotteryList != null && lotteryList.size() > 0) {
					// From offset 0, a non-empty page moves the next request to offset 10.
					currentPage = currentPage + 10;
					lotteryListInfo.addAll(lotteryList);
				} else {
					CommonUtil.showToast(R.string.tip_all_complete, Toast.LENGTH_SHORT);
				}
				if (lotteryListInfo != null && lotteryListInfo.size() > 0) {
					tv_no.setVisibility(View.GONE);
				} else {
					tv_no.setVisibility(View.VISIBLE);
				}
				gameListAdapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
				break;
			case LOTTERYLISTBYKEYWORD:
				notifyData(result,lotteryList);
				break;
			case LOTTERYLISTBYTYPE:
				notifyData(result,lotteryList);
				break;
			case LOTTERYLISTBYWAY:
				notifyData(result,lotteryList);
				break;
			case SETLOTTERYVIEW:
				
				break;
			case GETLOTTERYINFO:
				// The reply is a JSON object whose ContentURL opens in WebActivity as extra
				// "adTargetURL"; the view is then recorded for the lotteryID saved when the row
				// was tapped.
				String contentURL = JSONObject.parseObject(result).getString("ContentURL");
				Intent intent=new Intent();
				intent.setClass(getActivity(), WebActivity.class);
				intent.putExtra("adTargetURL",contentURL);
				startActivity(intent);
				//记录一次抽奖活动浏览
				setLotteryView(lotteryID);
				break;
			default:
			}
		}
	};
	
	/**
	 * 刷新数据
	 */
	private void notifyData(String result, List<LotteryListInfo> lotteryList) {
		// In append mode the current rows stay; otherwise the list is cleared before the new page
		// is added.
		if (!isappend) {
			lotteryListInfo.clear();
		}

		// The passed lotteryList is ignored and replaced by the parsed result; for example,
		// appending with currentPage 10 and 10 rows returned gives 20 rows and currentPage 20.
		lotteryList = JSONArray.parseArray(result,
				LotteryListInfo.class);
		if (lotteryList != null && lotteryList.size() > 0) {
			currentPage = currentPage + 10;
			lotteryListInfo.addAll(lotteryList);
		} else {
			// An empty page keeps the shown rows and the offset, and shows the all-loaded toast.
			CommonUtil.showToast(R.string.tip_all_complete, Toast.LENGTH_SHORT);
		}
		// tv_no appears only when no rows are left to show.
		if (lotteryListInfo != null && lotteryListInfo.size() > 0) {
			tv_no.setVisibility(View.GONE);
		} else {
			tv_no.setVisibility(View.VISIBLE);
		}
		gameListAdapter.notifyDataSetChanged();
		pullToRefreshListView.onRefreshComplete();
	}
	
	private void search(){
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is handled; returning false for others leaves
				// them to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) { // 搜索键
					lv_search.setVisibility(View.GONE);
					tv_cancel.setVisibility(View.GONE);
					search_key = et_search.getText().toString().trim();
					// An empty trimmed key sends no request; the suggestion list is still hidden
					// and the keyboard toggled.
					if (!TextUtils.isEmpty(search_key)) {
						
						// Stores the box's text in local history unless already present, the same
						// rule used when a suggestion is chosen.
						ArrayList<String> nativeKeywordsCache = (ArrayList)AppCache.getKeywordsCache(getActivity(), true);
						
						if(nativeKeywordsCache != null && nativeKeywordsCache.size()>0){
							
							if(!nativeKeywordsCache.contains(v.getText().toString())){
								AppCache.setKeywordsNativeCache(getActivity(), v.getText().toString());
							}
						}else{
							AppCache.setKeywordsNativeCache(getActivity(), v.getText().toString());
						}
						getkeyWords(search_key, false);
						// A new search clears the rows and restarts from offset 0.
						lotteryListInfo.clear();
						currentPage = 0;
						getLotteryListBySearch_key(orderField,
								ascordec, currentPage, GET_LOTTERY_COUNT_SELCET);
					}
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 收起键盘
					return true;
				}
				return false;
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each non-empty edit updates GameActivity.SEARCH_KEY and filters suggestions;
				// clearing the text leaves the list unchanged.
				if(!TextUtils.isEmpty(s)){
					lv_search.setVisibility(View.VISIBLE);
					tv_cancel.setVisibility(View.VISIBLE);
					GameActivity.SEARCH_KEY = s.toString().trim();
					getkeyWords(s.toString().trim(), false);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	
	
	/**
	 * 搜索的关键字
	 */
	private void getkeyWords(String s,Boolean isNative) {
		// Emptied first, so the adapter shows only this call's results.
		keywordsCaches.clear();
		ArrayList<String> keywordsCache = (ArrayList<String>) AppCache
					.getKeywordsCache(getActivity(), isNative);
		if (keywordsCache != null) {
			if(isNative){
				// Empty local history falls back to the other cache; that call passes false, so
				// the recursion stops after one level.
				if (keywordsCache.size() == 0) {
					getkeyWords(s, false);
				} else {
					tv_history.setVisibility(View.VISIBLE);
					
					keywordsCaches.addAll(keywordsCache);
					
					searchAdapter.notifyDataSetChanged();
					
				}
				return;
			}else{
				// Keeps at most 5 entries; an empty s takes the first five, else only entries
				// containing s.
				for (int i = 0; i < keywordsCache.size(); i++) {
					tv_history.setVisibility(View.GONE);
					if(keywordsCaches != null && keywordsCaches.size() >= 5){
						break;
					}
					if (TextUtils.isEmpty(s)) {
						keywordsCaches.add(keywordsCache.get(i));
					} else if (keywordsCache.get(i).contains(s)) {
						// Every occurrence of s is wrapped in a font tag, e.g. s "ab" turns
						// "cabin" into c<font color='#ea4426'>ab</font>in.
						String str = keywordsCache.get(i).replace(
								s,
								"<font color='#ea4426'>"
										+ s
										+ "</font>");
						keywordsCaches.add(str);
					}
				}
			}
		}
		// Runs even when the cache is null, so the cleared list is shown empty.
		searchAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 根据活动LotteryID获取点击后跳转URL
	 */
	private void getLotteryInfo(String lotteryID){
		// An empty ID sends nothing, so the tap has no effect.
		if(!TextUtils.isEmpty(lotteryID)){
			NetWorkUtils.getResultDoPost(getActivity(),
				"GetLotteryInfo", new String[] { "LotteryID" },
				new Object[] { lotteryID}, onPostListener,
				GETLOTTERYINFO);
		}
	}
	
	/**
	 * 记录抽奖活动浏览
	 */
	private void setLotteryView(String lotteryID){
		// "0" is sent as the user when no userID is stored; the reply is handled by the ignored
		// SETLOTTERYVIEW case.
		String userid = SP.getStringSP(getActivity(), "userID",
				"0");
		NetWorkUtils.getResultDoPost(getActivity(), "SetLotteryView", MyConst.argSetLotteryView, new Object[]{userid, lotteryID}, onPostListener, SETLOTTERYVIEW);
	}
	
}
