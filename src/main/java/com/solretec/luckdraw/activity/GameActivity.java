/*
 * Hosts the game home screen: three grids of hot keywords and prize categories, a search box with
 * a drop-down of keyword suggestions, and a header button that leads to the user's column. In
 * onResume the hot-keyword and lottery-type lists are filled either from AppCache or from a
 * network request. Every response comes back through the shared onPostListener, which switches on
 * the request-type constant to pick the list to refill and the adapter to notify. A typed or
 * picked search term is first recorded in the local keyword history and then handed to
 * GameSearchActivity through the static SEARCH_KEY field before that screen starts. Back must be
 * pressed twice within two seconds to finish the activity.
 */
package com.solretec.luckdraw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.adapter.GameAdapter;
import com.solretec.luckdraw.adapter.SearchAdapter;
import com.solretec.luckdraw.domain.HotKeyword;
import com.solretec.luckdraw.domain.LotteryType;
import com.solretec.luckdraw.domain.ParticipateType;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.AppCache;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.NetTracking;
import com.solretec.luckdraw.utils.SP;
import com.solretec.luckdraw.view.MyGridView;

import java.util.ArrayList;

/**
 * 
 * @ClassName: GameActivity
 * @Description:游戏页面
 *
 */
public class GameActivity extends BaseActivity {
	/**
	 * Request-type codes passed to NetWorkUtils.getResultDoPost and handed back to onPostListener,
	 * where they select the branch that parses the reply, so each must stay distinct.
	 */
	private static final int TYPE_GETPRIZETYPE = 1;
	private static final int TYPE_GETPARTICIPATETYPE = 2;
	private static final int TYPE_GETHOTKEYWORD = 3;
	//获取栏目信息
	private static final int GET_COLUMN_INFO=4;
	/**
	 * Static search term written by toSearchPage and HotKeywordListener just before startActivity,
	 * and reset to empty in GameSearchActivity's onDestroy.
	 */
	public static String SEARCH_KEY = "";
	private EditText et_search;
	private TextView tv_catt_right,tv_cancel,tv_history;
	private ListView search_lv;//下拉搜索历史列表
	/**
	 * Backs searchAdapter and is rebuilt in place by getkeyWords; entries may carry font tags
	 * around the matched text, which the suggestion click handler strips off.
	 */
	private ArrayList<String> hitkeywordsCache = new ArrayList<String>();//搜索历史内的搜索关键词
    private TextView tv_cattTitle;
	/**
	 * Time in milliseconds of the last back press that showed the exit tip; it starts at 0, so the
	 * first press always shows the tip.
	 */
	private long exitTime = 0;
    private GameAdapter hotAdapter;
    private SearchAdapter searchAdapter;
    private GameAdapter productTypeAdapter;
    private GameAdapter lotteryTypeAdapter;
    /**
     * These lists are shared by reference with the adapters built in onCreate, so they are cleared
     * and refilled in place rather than replaced, with the adapter notified afterwards.
     */
    private ArrayList<HotKeyword> hotPrizeInfos = new ArrayList<HotKeyword>();
    private ArrayList<ParticipateType> productTypePrizeInfos = new ArrayList<ParticipateType>();//实物礼品分类：参与方式
    private ArrayList<LotteryType> lotteryTypePrizeInfos = new ArrayList<LotteryType>();//彩票乐园分类
    private MyGridView hot_grid;
    private MyGridView product_type_grid;
    private MyGridView lottery_type_grid;
    private Context context = this;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		initView();// 初始化界面
		// Each GameAdapter is given one non-null list; lotteryTypeAdapter gets
		// productTypePrizeInfos and productTypeAdapter gets lotteryTypePrizeInfos, so
		// product_type_grid shows lottery types and lottery_type_grid shows participate types.
		hotAdapter = new GameAdapter(context,hotPrizeInfos, null, null);
        lotteryTypeAdapter = new GameAdapter(context,null,productTypePrizeInfos, null);
		productTypeAdapter = new GameAdapter(context,null,null,lotteryTypePrizeInfos);
        hot_grid.setAdapter(hotAdapter);
        product_type_grid.setAdapter(productTypeAdapter);
        lottery_type_grid.setAdapter(lotteryTypeAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // Runs on every resume, so coming back from another screen reloads from the cache or the
        // network; the search box is then reset so it shows empty and collapsed.
        getHotPrizeInfoData();
        getLotteryTypeData();
		et_search.setText("");
	    et_search.setCursorVisible(false);
		search_lv.setVisibility(View.GONE);
		tv_cancel.setVisibility(View.GONE);
		tv_history.setVisibility(View.GONE);
	}
	/**
	 * Must run before the adapters are created in onCreate, because it looks up the grids they
	 * attach to and builds searchAdapter over hitkeywordsCache.
	 */
	private void initView(){
        tv_history = (TextView)findViewById(R.id.tv_history);
        tv_cancel = (TextView)findViewById(R.id.tv_cancel);
		tv_catt_right = (TextView)findViewById(R.id.tv_catt_right);
        search_lv = (ListView)findViewById(R.id.search_lv);
        tv_cattTitle = (TextView)findViewById(R.id.tv_catt_title);
        tv_catt_right.setText("我的专栏");
		tv_catt_right.setVisibility(View.VISIBLE);
		et_search = (EditText)findViewById(R.id.et_search);
        hot_grid = (MyGridView)findViewById(R.id.hot_grid);
        product_type_grid = (MyGridView)findViewById(R.id.product_type_grid);
        lottery_type_grid = (MyGridView)findViewById(R.id.lottery_type_grid);
        tv_cattTitle.setText(getResources().getString(R.string.title_game));
        hot_grid.setOnItemClickListener(new HotKeywordListener());
        et_search.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_catt_right.setOnClickListener(this);
        product_type_grid.setOnItemClickListener(new ParticipateTypeListener());
        lottery_type_grid.setOnItemClickListener(new LotteryTypeListener());
        searchAdapter = new SearchAdapter(this,hitkeywordsCache);
		search_lv.setAdapter(searchAdapter);
	}
	
	/* 获取热门搜索游戏数据 */
	private void getHotPrizeInfoData(){
		// The loading dialog is shown only on this path. onSuccess and onFailure dismiss it for every
		// request type.
		Boolean isGetHotKeywordData = AppCache.isGetHotKeywordData(context);
		// When AppCache reports that fresh data is needed, a GetHotKeyword request with no
		// arguments is sent and the TYPE_GETHOTKEYWORD branch fills the list; otherwise the cached
		// list is copied in, and a null cache leaves the grid as it was.
		if(isGetHotKeywordData){
			progressUtil.showProgress(context, getString(R.string.txt_loading));
		    /** 获取热门搜索游戏数据 */
		    NetWorkUtils.getResultDoPost(this, "GetHotKeyword", new String[0], 
		    		new Object[0], onPostListener, TYPE_GETHOTKEYWORD);
		}else{
			ArrayList<HotKeyword> hotKeywordsCache = AppCache.getHotKeywordCache(context);
			if(hotKeywordsCache != null){
			    hotPrizeInfos.clear();
			    hotPrizeInfos.addAll(hotKeywordsCache);
		        hotAdapter.notifyDataSetChanged();
			}
		}
	}
	
	//获取栏目信息
	private void getColumnInfo() {
		// Without a stored userID nothing is sent and no reply arrives; the token may be empty.
		// The GET_COLUMN_INFO reply decides which column screen opens.
		String userid=SP.getStringSP(this,"userID", "");
		String token=SP.getStringSP(this, "token","");
		if(!TextUtils.isEmpty(userid)){
			NetWorkUtils.getResultDoPost(this, "GetColumnInfo", 
			MyConst.argGetColumnInfo, new Object[]{userid,token},
			onPostListener, GET_COLUMN_INFO);
		}
	}
	
	/** 获取彩票乐园分类数据 */
	private void getLotteryTypeData(){
		Boolean isGetLotteryTypeData = AppCache.isGetLotteryTypeData(context);
		// Same cache-or-network choice as getHotPrizeInfoData, but no loading dialog is shown; the
		// GetPrizeType reply lands in the TYPE_GETPRIZETYPE branch, and the list refreshed here is
		// the one behind productTypeAdapter.
		if(isGetLotteryTypeData){
		    NetWorkUtils.getResultDoPost(this, "GetPrizeType", new String[0], 
		    		new Object[0], onPostListener, TYPE_GETPRIZETYPE);
		}else{
			ArrayList<LotteryType> lotteryTypesCaches = AppCache.getLotteryTypeCache(context);
			if(lotteryTypesCaches != null){
			    lotteryTypePrizeInfos.clear();
			    lotteryTypePrizeInfos.addAll(lotteryTypesCaches);
			    productTypeAdapter.notifyDataSetChanged();
			}
		}
	}
	
    /**
     * Attaches the text watcher, the IME search action and the suggestion-list click handler to
     * the search box; it is called from onClick when et_search is tapped, so none of these
     * handlers exist before the first tap.
     */
    private void search(){
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Each edit shows the suggestion list and filters the remote keyword cache by the
				// trimmed text; empty text lists the first five remote keywords unfiltered.
				search_lv.setVisibility(View.VISIBLE);
				tv_cancel.setVisibility(View.VISIBLE);
				getkeyWords(s.toString().trim(), false);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action is handled; returning false leaves the event
				// unconsumed, so the editor's default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String content = v.getText().toString().trim();
					if(!TextUtils.isEmpty(content)){
						search_lv.setVisibility(View.GONE);
						tv_cancel.setVisibility(View.GONE);
						// The term is added to the local history when that history is null, empty
						// or lacks it, so repeating a search stores no duplicate.
						ArrayList<String> nativeKeywordsCache = 
								(ArrayList<String>) AppCache.getKeywordsCache(GameActivity.this, true);
						if(nativeKeywordsCache==null || nativeKeywordsCache.size()<=0){
						    AppCache.setKeywordsNativeCache(GameActivity.this, content);
						}else{
							if(!nativeKeywordsCache.contains(content)){
							    AppCache.setKeywordsNativeCache(GameActivity.this, content);
							}
						}
						toSearchPage(content);
					}else{
						CommonUtil.showToast("请输入您要搜索的内容", Toast.LENGTH_SHORT);
					}
				}
				return false;
			}
		});
		search_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tv_history.setVisibility(View.GONE);
				search_lv.setVisibility(View.GONE);
				tv_cancel.setVisibility(View.GONE);
				// The position is checked against the list size before reading. The highlight
				// markup added by getkeyWords is removed, so the plain term is stored and
				// searched, e.g. a suggestion where abc is wrapped in the font tags followed by d
				// becomes abcd.
				int size = hitkeywordsCache.size();
				if (position < size) {
					String content = 
					    hitkeywordsCache.get(position).replace("<font color='#ea4426'>", "").replace("</font>", "");
					ArrayList<String> nativeKeywordsCache = 
							(ArrayList<String>) AppCache.getKeywordsCache(GameActivity.this, true);
					if(nativeKeywordsCache==null || nativeKeywordsCache.size()<=0){
					    AppCache.setKeywordsNativeCache(GameActivity.this, content);
					}else{
						if(!nativeKeywordsCache.contains(content)){
						    AppCache.setKeywordsNativeCache(GameActivity.this, content);
						}
					}
					toSearchPage(content);
				}
			}
		});
	}
	
	/**
	 * The term travels in the static SEARCH_KEY rather than in the intent, so it must be set
	 * before startActivity; no extras are added here.
	 */
	private void toSearchPage(String content) {
		Intent intent = new Intent();
		SEARCH_KEY = content;
		intent.setClass(this, GameSearchActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// An empty box shows the local search history, which getkeyWords swaps for remote keywords
		// when it is empty; the search listeners are attached whether or not the box is empty.
		case R.id.et_search:
			et_search.setCursorVisible(true);
			String content = et_search.getText().toString().trim();
			if(TextUtils.isEmpty(content)){
				search_lv.setVisibility(View.VISIBLE);
			    tv_cancel.setVisibility(View.VISIBLE);
				getkeyWords("",true);
			}
			search();
			break;
		case R.id.tv_cancel:
			et_search.setText("");
			search_lv.setVisibility(View.GONE);
			tv_cancel.setVisibility(View.GONE);
			// INVISIBLE keeps the history label's space in the layout, while the other paths use
			// GONE.
			tv_history.setVisibility(View.INVISIBLE);
			break;
		case R.id.tv_catt_right:
			Intent intent = new Intent();
			// A missing userID sends the user to LoginActivity; otherwise the column request runs,
			// and its reply, not this click, starts the next screen.
			String userid=SP.getStringSP(this,"userID", "");
			if(TextUtils.isEmpty(userid)){//登陆
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				getColumnInfo();
			}
			break;
		default:
			break;
		}
	}

	// 热门搜索列表项点击事件监听器
	private class HotKeywordListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
			Intent intent = new Intent();
			// The term goes through the static field and the tapped item through the extras, both
			// taken from the same position in hotPrizeInfos.
			SEARCH_KEY = hotPrizeInfos.get(position).getKeyword();
			// HotKeyword is Serializable, so it goes into the intent as a Serializable extra.
			intent.putExtra("hotkeyword", hotPrizeInfos.get(position));//带入游戏详情
			intent.setClass(context, GameSearchActivity.class);
			startActivity(intent);
		}
	}
	
	// 彩票乐园列表项点击事件监听器
	private class ParticipateTypeListener implements AdapterView.OnItemClickListener {
		/**
		 * Attached to product_type_grid, whose adapter holds lotteryTypePrizeInfos, so the
		 * position indexes that list; the chosen item is sent under the key lotteryTypePrizeInfo.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
			Intent intent = new Intent();
			intent.putExtra("lotteryTypePrizeInfo", lotteryTypePrizeInfos.get(position));//带入游戏详情
			intent.setClass(context, GameSearchActivity.class);
			startActivity(intent);
		}
	}
		
	// 实物礼品列表项点击事件监听器
	private class LotteryTypeListener implements AdapterView.OnItemClickListener {
		/**
		 * Attached to lottery_type_grid, whose adapter holds productTypePrizeInfos; the chosen
		 * item is sent under the key producttypeprizeinfo.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
			Intent intent = new Intent();
			intent.putExtra("producttypeprizeinfo", productTypePrizeInfos.get(position));//带入游戏详情
			intent.setClass(context, GameSearchActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public String setPageName() {
		return getResources().getString(R.string.title_game);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and routed to exit(), so super.onKeyDown never receives it; all
		// other keys fall through.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {// 按返回按钮
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 退出程序
	 */
	public void exit() {
		// A press more than 2000 ms after the last tip shows the tip and restarts the window; a
		// press within it submits exit tracking and finishes. E.g. presses at 10000 and 11500 ms:
		// the first shows the tip, the second, 1500 ms later, exits.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			CommonUtil.showToast(R.string.main_exit_tips, Toast.LENGTH_SHORT);
			exitTime = System.currentTimeMillis();
		} else {
			NetTracking netTracking = new NetTracking(context);
			netTracking.exitTrackingSubmit();
			this.finish();
		}
	}
	
	/**
	 * With isNative true it copies the whole local history and shows tv_history; otherwise it
	 * takes at most five remote keywords, keeping only those that contain s and wrapping each
	 * match in highlight font tags. A null cache leaves the list empty, but the adapter is still
	 * notified.
	 */
	private void getkeyWords(String s,Boolean isNative) {
		hitkeywordsCache.clear();
		ArrayList<String> keywordsCache = (ArrayList<String>) AppCache.getKeywordsCache(this, isNative);
		if (keywordsCache != null) {
			if(isNative){
				if(keywordsCache.size()==0){
					// The retry passes isNative false, so the recursion goes at most one level
					// deep.
					getkeyWords(s, false);
					return;
				}
				tv_history.setVisibility(View.VISIBLE);
				hitkeywordsCache.addAll(keywordsCache);
				searchAdapter.notifyDataSetChanged();
				return;
			}
			for (int i = 0; i < keywordsCache.size(); i++) {
				tv_history.setVisibility(View.GONE);
				// The cap is checked before adding, so at most five entries are kept; e.g. with s
				// empty and eight cached keywords, the first five are taken.
				if (hitkeywordsCache != null && hitkeywordsCache.size() >= 5) {
					break;
				}
				if (TextUtils.isEmpty(s)) {
					hitkeywordsCache.add(keywordsCache.get(i));
				} else {
					if (keywordsCache.get(i).contains(s)) {
						// String.replace swaps every occurrence, so with s equal to ab the keyword
						// abcab gets both ab parts wrapped in tags.
						String str = keywordsCache.get(i).replace(s, "<font color='#ea4426'>" + s + "</font>");
						hitkeywordsCache.add(str);
					}

				}
			}
		}
		searchAdapter.notifyDataSetChanged();
	}
	
	
	/** 异步请求回调接口实例 */
	OnPostListener onPostListener = new OnPostListener() {
		@Override
		public void onSuccess(String result, int requestTpye) {
			super.onSuccess(result, requestTpye);
			progressUtil.dismissProgress();
			switch (requestTpye) {
			//获取彩票乐园分类
			case TYPE_GETPRIZETYPE:
				lotteryTypePrizeInfos.clear();
				ArrayList<LotteryType> lotteryTypes = (ArrayList<LotteryType>) 
				    JSONArray.parseArray(result,LotteryType.class);
				lotteryTypePrizeInfos.addAll(lotteryTypes);
                // The raw JSON string is cached, and a later getLotteryTypeData call can read it
                // back instead of asking the network.
                AppCache.setLotteryTypeCache(context, result);
				productTypeAdapter.notifyDataSetChanged();
				break;
			//获取实物礼品分类
			case TYPE_GETPARTICIPATETYPE:
				ArrayList<ParticipateType> participateTypes = (ArrayList<ParticipateType>) 
				    JSONArray.parseArray(result,ParticipateType.class);
				productTypePrizeInfos.addAll(participateTypes);
				lotteryTypeAdapter.notifyDataSetChanged();
				break;
			//获取热门搜索游戏数据
			case TYPE_GETHOTKEYWORD:
				hotPrizeInfos.clear();
				ArrayList<HotKeyword> hotKeywords = (ArrayList<HotKeyword>) 
				    JSONArray.parseArray(result,HotKeyword.class);
				hotPrizeInfos.addAll(hotKeywords);
                AppCache.setHotKeywordCache(context, result);
				hotAdapter.notifyDataSetChanged();
				break;
			case GET_COLUMN_INFO:
				// An empty reply means no column: id 0 and an empty name are stored, and
				// MyColumnActivity opens.
				if(TextUtils.isEmpty(result)){
					SP.putStringSP(GameActivity.this, "column_id", "0");
					SP.putStringSP(GameActivity.this, "column_name", "");
					Intent intent = new Intent();
					intent.setClass(GameActivity.this, MyColumnActivity.class);
					startActivity(intent);
					break;
				}
				// Otherwise ColumnID and Keywords are read from the object and saved; a column
				// with no keywords opens MyColumnActivity, while one with keywords opens
				// MyColumnListActivity.
				JSONObject json = JSONObject.parseObject(result);
				String column_id = json.getString("ColumnID");
				String Keywords = json.getString("Keywords");
				SP.putStringSP(GameActivity.this,"column_id",column_id);
				SP.putStringSP(GameActivity.this,"column_name",Keywords);
				Intent intent=new Intent();
				if(TextUtils.isEmpty(Keywords)){
					intent.setClass(GameActivity.this, MyColumnActivity.class);
				}else{
					intent.setClass(GameActivity.this, MyColumnListActivity.class);
				}
				startActivity(intent);
				break;
			}
		}
		
		@Override
		public void onFailure(String result,int requestType) {
			super.onFailure(result,requestType);
			// A failure only closes the dialog; each list keeps whatever it held before.
			progressUtil.dismissProgress();
		}
	};
}
