/*
 * Shows a paged list of lotteries chosen by a hot keyword, participation type, prize type or typed
 * search key, and a search box whose suggestion list draws on locally saved history or another
 * keyword list kept by AppCache. Queries go through NetWorkUtils with one shared onPostListener.
 * The listener tells replies apart by request code, and list replies are merged into
 * lotteryListInfo, which is the same list the adapter displays. currentPage is a row offset that
 * grows by 10 for each non-empty page. Pull-down restarts at offset 0, pull-up appends the next
 * page, and a timer asks for a refresh every four hours.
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
import com.solretec.luckdraw.activity.HomeDetailsActivity;
import com.solretec.luckdraw.activity.LotteryWheelActivity;
import com.solretec.luckdraw.activity.MyFootprintsActivity;
import com.solretec.luckdraw.adapter.GameListAdapter;
import com.solretec.luckdraw.adapter.SearchAdapter;
import com.solretec.luckdraw.domain.HotKeyword;
import com.solretec.luckdraw.domain.LotteryDetailInfo;
import com.solretec.luckdraw.domain.LotteryListInfo;
import com.solretec.luckdraw.domain.LotteryType;
import com.solretec.luckdraw.domain.ParticipateType;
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

@SuppressLint("ValidFragment")
public class LotteryFragment extends BaseFragment {
    /**
     * Request codes handed back to onPostListener.onSuccess; they share one switch with the three
     * codes below, so all five values must differ.
     */
    private static final int GET_LOTTERY_COUNT_SELCET = 101;
    private static final int GET_LOTTERY_INFO = 103;

    private static final int LOTTERYLISTBYKEYWORD = 0;
    private static final int LOTTERYLISTBYTYPE = 1;
    private static final int LOTTERYLISTBYWAY = 2;
    private RelativeLayout title_layout;
    private LinearLayout search_layout;
    private EditText et_search;
    private InputMethodManager imm;

    private GameListAdapter gameListAdapter;
    /**
     * Backs gameListAdapter directly, so it is cleared and refilled in place and never reassigned.
     */
    private ArrayList<LotteryListInfo> lotteryListInfo = new ArrayList<LotteryListInfo>();
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Row offset sent to the server, not a page index: it goes 0, 10, 20 as non-empty pages of
     * size 10 arrive.
     */
    private int currentPage = 0;
    /**
     * True only for pull-up loads; tells notifyData to add rows instead of replacing them.
     */
    private boolean isappend = false;
    /**
     * Fixed query values sent unchanged with every list request.
     */
    private String lotterySourceID = "91";
    private String orderField = "00";
    private String ascordec = "1";
    private ListView lv_search;
    private SearchAdapter searchAdapter;

    private HotKeyword hotKeyword = null;
    private ParticipateType participateType = null;
    private LotteryType lotteryType = null;
    private String search_key = "";// 搜索关键字
    /**
     * Backs searchAdapter; entries may carry the highlight font tags that getkeyWords inserts.
     */
    private ArrayList<String> keywordsCaches = new ArrayList<String>();;

    private TextView tv_cancel;

    private TextView tv_no;
    private TextView tv_title;
    private ImageButton img_list_back_top;
    private ImageButton img_list_footprint;
    private ImageView img_delete;
    /**
     * Navigation intent built on an item click and finished later in onSuccess once the lottery
     * detail arrives.
     */
    private Intent intent;
    private TextView tv_history;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lottery_fragment, container,
                false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // Loads data only when the list is still empty, so a fragment that keeps its rows does not
        // query again; search() runs last, so the setText calls in getIntentData and getPageData
        // happen before the text watcher exists.
        if (lotteryListInfo != null && lotteryListInfo.size() == 0) {
            progressUtil.showProgress(getActivity(), getString(R.string.txt_loading));
            getIntentData();
            getPageData();
            setRefresh();
            search();
        }
        // Suggestions, cancel and history views start hidden whether or not a load was started.
        lv_search.setVisibility(View.GONE);
        tv_cancel.setVisibility(View.GONE);
        tv_history.setVisibility(View.GONE);
    }

    private void initView() {
        tv_title = (TextView) getActivity().findViewById(R.id.tv_catt_title);
        tv_cancel = (TextView) getActivity().findViewById(R.id.tv_cancel);
        tv_no = (TextView) getActivity().findViewById(R.id.tv_no);
        tv_history = (TextView) getActivity().findViewById(R.id.tv_history);
        tv_no.setVisibility(View.GONE);

        et_search = (EditText) getActivity().findViewById(R.id.et_search);
        title_layout = (RelativeLayout) getActivity().findViewById(
                R.id.title_layout);
        search_layout = (LinearLayout) getActivity().findViewById(
                R.id.search_layout);

        img_delete = (ImageView) getActivity().findViewById(R.id.img_delete);
        img_list_back_top = (ImageButton) getActivity().findViewById(
                R.id.img_list_back_top);
        img_list_footprint = (ImageButton) getActivity().findViewById(
                R.id.img_list_footprint);

        pullToRefreshListView = (PullToRefreshListView) getView()
                .findViewById(R.id.pull_refresh_list);
        gameListAdapter = new GameListAdapter(getActivity(), lotteryListInfo,
                "LotteryFragment");
        pullToRefreshListView.setAdapter(gameListAdapter);
        pullToRefreshListView.setOnRefreshListener(onRefrListener2);
        pullToRefreshListView.setOnItemClickListener(onItemClickListener);

        img_list_back_top.setOnClickListener(this);
        img_list_footprint.setOnClickListener(this);
        img_delete.setOnClickListener(this);

        imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        et_search = (EditText) getActivity().findViewById(R.id.et_search);
        lv_search = (ListView) getActivity().findViewById(R.id.lv_search);
        searchAdapter = new SearchAdapter(getActivity(), keywordsCaches);
        lv_search.setAdapter(searchAdapter);
        et_search.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

        ListView actualListView = pullToRefreshListView.getRefreshableView();
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        registerForContextMenu(actualListView);

        actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The back-to-top button appears once the first visible row index passes 7,
                // meaning the ninth row or later is at the top.
                if (firstVisibleItem > 7) {
                    img_list_back_top.setVisibility(View.VISIBLE);
                } else {
                    img_list_back_top.setVisibility(View.GONE);
                }

            }
        });

        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                    int size = keywordsCaches.size();
                    if (position <size) {
                                           // Removes the highlight tags that getkeyWords wraps
                                           // around matches, recovering the plain keyword.
                                           search_key = keywordsCaches.get(position).replace("<font color='#ea4426'>", "").replace("</font>", "");
                        // The tapped keyword is added to the local history only if it is not
                        // already there, so history has no duplicates.
                        ArrayList<String> nativeKeywordsCache = (ArrayList<String>) AppCache
                                .getKeywordsCache(getActivity(), true);
                        if (nativeKeywordsCache != null
                                && nativeKeywordsCache.size() > 0) {
                            if (!nativeKeywordsCache.contains(search_key)) {
                                AppCache.setKeywordsNativeCache(getActivity(),
                                        search_key);
                            }
                        } else {
                            AppCache.setKeywordsNativeCache(getActivity(),
                                    search_key);
                        }
                        // The static key is what getIntentData reads when the fragment is created
                        // again.
                        GameActivity.SEARCH_KEY = search_key;

                                           // setText fires the text watcher, which shows the
                                           // suggestion views again; the hides after this block
                                           // must stay after it.
                                           et_search.setText(search_key);
                        Editable etext = et_search.getText();
                        Selection.setSelection(etext, etext.length());

                        // A picked keyword starts a fresh result set at offset 0.
                        isappend = false;
                        currentPage = 0;
                        getLotteryListBySearch_key(orderField, ascordec, currentPage, GET_LOTTERY_COUNT_SELCET);
                }
                                   tv_history.setVisibility(View.GONE);
                    lv_search.setVisibility(View.GONE);
                tv_cancel.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_search:
                // An empty box shows the saved history (native list) instead of filtered
                // suggestions.
                String content = et_search.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    lv_search.setVisibility(View.VISIBLE);
                    tv_cancel.setVisibility(View.VISIBLE);
                    getkeyWords("",true);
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
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyFootprintsActivity.class);
                startActivity(intent);
                break;
            case R.id.img_list_back_top:
                ListView mlist = pullToRefreshListView.getRefreshableView();
                // Switching stack-from-bottom on and then off forces the list to lay out again
                // anchored at its top, which is how this button returns to the first row.
                if (!mlist.isStackFromBottom()) {
                    mlist.setStackFromBottom(true);
                }
                mlist.setStackFromBottom(false);
                break;
            case R.id.img_delete:
                et_search.setText("");
                break;

            default:
                break;
        }

    }

    /**
     * One timer per fragment; once onDestroy cancels it, it cannot schedule tasks again.
     */
    Timer timer = new Timer();

    @Override
    public String setPageName() {

        return null;
    }

    private void setRefresh() {
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // TimerTask runs on the timer's thread, so it posts a message instead of touching
                // the list view itself.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // 4 * 60 * 60 * 1000 = 14,400,000 ms, so the first refresh comes four hours after start
        // and then every four hours.
        timer.schedule(task, 4 * 60 * 60 * 1000, 4 * 60 * 60 * 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
    }

    PullToRefreshBase.OnRefreshListener2 onRefrListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down resets to the first page and replaces the rows.
            isappend = false;
            currentPage = 0;
            getPageData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up keeps currentPage, which notifyData already moved past the last page
            // received, and appends.
            isappend = true;
            getPageData();
        }

    };

    /**
     * Built with the no-argument Handler constructor, so handleMessage runs on the thread that
     * created the fragment; message 1 comes from the refresh timer.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                pullToRefreshListView.setRefreshing();
            }
            super.handleMessage(msg);
        };
    };

    OnPostListener onPostListener = new OnPostListener() {

        @Override
        public void onSuccess(String result, int requestTpye) {
            List<LotteryListInfo> lotteryList = null;
            // The loading indicator is dismissed for every reply code before the reply is handled.
            progressUtil.dismissProgress();
            switch (requestTpye) {
                case LOTTERYLISTBYKEYWORD:
                    // All three list queries share notifyData; lotteryList is still null here, and
                    // notifyData parses the result itself.
                    notifyData(result, lotteryList);
                    break;
                case LOTTERYLISTBYTYPE:
                    notifyData(result, lotteryList);
                    break;
                case LOTTERYLISTBYWAY:
                    notifyData(result, lotteryList);
                    break;
                case GET_LOTTERY_COUNT_SELCET:
                    lotteryListInfo.clear();
                    lotteryList = JSONArray.parseArray(result,
                            LotteryListInfo.class);
                    if (lotteryList != null && lotteryList.size() > 0) {
                        currentPage = currentPage + 10;
                        lotteryListInfo.addAll(lotteryList);
                    } else {
                        CommonUtil.showToast(R.string.tip_all_complete,
                                Toast.LENGTH_SHORT);
                    }
                    if (lotteryListInfo != null && lotteryListInfo.size() > 0) {
                        tv_no.setVisibility(View.GONE);
                    } else {
                        tv_no.setVisibility(View.VISIBLE);
                    }
                    gameListAdapter.notifyDataSetChanged();
                    pullToRefreshListView.onRefreshComplete();
                    break;
                case GET_LOTTERY_INFO:
                    LotteryDetailInfo detailInfo = JSONObject.parseObject(result,
                            LotteryDetailInfo.class);
                    // LotteryRule is itself a JSON string, so it is parsed a second time to read
                    // TemplateID.
                    String lotteryRule = detailInfo.getLotteryRule();

                    String templateID = JSONObject.parseObject(lotteryRule).getString(
                            "TemplateID");
                    // Template "03" opens the wheel screen with the whole detail object; any other
                    // template opens the details screen. Both reuse the intent from the item
                    // click, which already carries lotteryID and lotterySourceID.
                    if ("03".equals(templateID)) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("LotteryDetailInfo", detailInfo);
                        intent.putExtras(bundle);
                        intent.setClass(getActivity(), LotteryWheelActivity.class);
                        startActivity(intent);
                    } else {
                        intent.setClass(getActivity(), HomeDetailsActivity.class);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(String result, int requestTpye) {
            // On failure the rows stay as they were; only the progress and refresh animations
            // stop.
            progressUtil.dismissProgress();
            pullToRefreshListView.onRefreshComplete();
        }
    };

    private void getLotteryInfo(String lotteryID) {
        // The detail request is sent only for a non-empty lottery ID.
        if (!TextUtils.isEmpty(lotteryID)) {
            NetWorkUtils.getResultDoPost(getActivity(), "GetLotteryInfo",
                    new String[]{"LotteryID"}, new Object[]{lotteryID},
                    onPostListener, GET_LOTTERY_INFO);
        }
    }

    /**
     * Searches with the typed search_key; values follow the keys in
     * MyConst.argGetLotteryListByKeyword: keyword, source ID, order field, order flag, row offset
     * as text, and page size "10".
     */
    private void getLotteryListBySearch_key(String orderField, String ascordec,
                                            int currentPage, int postion) {
        NetWorkUtils.getResultDoPost(getActivity(),
                "GetLotteryListByKeyword",
                MyConst.argGetLotteryListByKeyword, new Object[]{search_key,
                        lotterySourceID, orderField, ascordec, currentPage + "",
                        "10"}, onPostListener, LOTTERYLISTBYKEYWORD);
    }

    /**
     * Same endpoint and reply code as the typed search, but the keyword comes from hotKeyword,
     * which must be non-null; getPageData checks this.
     */
    private void getLotteryListByKeyword(String orderField, String ascordec,
                                         int currentPage, int postion) {
        NetWorkUtils.getResultDoPost(getActivity(),
                "GetLotteryListByKeyword",
                MyConst.argGetLotteryListByKeyword, new Object[]{hotKeyword.getKeyword(),
                        lotterySourceID, orderField, ascordec, currentPage + "", "10"},
                onPostListener, LOTTERYLISTBYKEYWORD);
    }

    /**
     * Requires lotteryType to be non-null; the reply comes back under LOTTERYLISTBYTYPE.
     */
    private void getLotteryListByType(String orderField, String ascordec,
                                      int currentPage, int postion) {
        NetWorkUtils
                .getResultDoPost(getActivity(),
                        "GetLotteryListByType",
                        MyConst.argGetLotteryListByType, new Object[]{
                                lotteryType.getPrizeTypeID(), lotterySourceID, orderField,
                                ascordec, currentPage + "", "10"}, onPostListener,
                        LOTTERYLISTBYTYPE);
    }

    /**
     * Requires participateType to be non-null; the reply comes back under LOTTERYLISTBYWAY.
     */
    private void getLotteryListByWay(String orderField, String ascordec,
                                     int currentPage, int postion) {
        NetWorkUtils.getResultDoPost(getActivity(),
                "GetLotteryListByWay", MyConst.argGetLotteryListByWay,
                new Object[]{participateType.getParticipateTypeID(),
                        lotterySourceID, orderField, ascordec, currentPage + "", "10"},
                onPostListener, LOTTERYLISTBYWAY);
    }

    private void getIntentData() {
        try {
            Intent data = getActivity().getIntent();
            // A non-empty static search key takes priority: the search bar is shown and the intent
            // extras are not read, so getPageData falls through to the typed-search branch.
            search_key = GameActivity.SEARCH_KEY;
            if (!TextUtils.isEmpty(search_key)) {
                title_layout.setVisibility(View.INVISIBLE);
                search_layout.setVisibility(View.VISIBLE);
                et_search.setText(search_key);
                Editable etext = et_search.getText();
                Selection.setSelection(etext, etext.length());

            } else {
                // Each extra that is absent leaves its field null; getPageData checks these in
                // order.
                hotKeyword = (HotKeyword) data.getExtras().getSerializable(
                        "hotkeyword");
                participateType = (ParticipateType) data.getExtras()
                        .getSerializable("producttypeprizeinfo");
                lotteryType = (LotteryType) data.getExtras().getSerializable(
                        "lotteryTypePrizeInfo");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first non-null source is queried, in order: hot keyword, participation type, prize
     * type, then typed key. The current offset is used, so callers reset currentPage for a fresh
     * list.
     */
    private void getPageData() {
        if (hotKeyword != null) {
            title_layout.setVisibility(View.INVISIBLE);
            search_layout.setVisibility(View.VISIBLE);
            et_search.setText(GameActivity.SEARCH_KEY);
            getLotteryListByKeyword(orderField, ascordec, currentPage,
                    GET_LOTTERY_COUNT_SELCET);
        } else if (participateType != null) {
            tv_title.setText(participateType.getParticipateTypeName());
            getLotteryListByWay(orderField, ascordec, currentPage,
                    GET_LOTTERY_COUNT_SELCET);
        } else if (lotteryType != null) {
            tv_title.setText(lotteryType.getPrizeTypeName());
            getLotteryListByType(orderField, ascordec, currentPage,
                    GET_LOTTERY_COUNT_SELCET);
        } else if (!TextUtils.isEmpty(search_key)) {
            getLotteryListBySearch_key(orderField, ascordec, currentPage,
                    GET_LOTTERY_COUNT_SELCET);
        }
        // Moves the cursor to the end of whatever text the search box now holds.
        Editable etext = et_search.getText();
        Selection.setSelection(etext, etext.length());
    }

    private void notifyData(String result, List<LotteryListInfo> lotteryList) {
        // The list is replaced only when isappend is false. A keyword search after a pull-up
        // appends unless the caller cleared the list first or set isappend back to false.
        if (!isappend) {
            lotteryListInfo.clear();
        }
        // With page size 10, a full page moves the offset from 0 to 10; the next pull-up asks for
        // offset 10 and then moves it to 20. An empty reply leaves the offset unchanged and shows
        // the all-loaded toast.
        List list = JSONArray.parseArray(result, LotteryListInfo.class);
        if (list != null && list.size() > 0) {
            currentPage += 10;
            lotteryListInfo.addAll(list);
        } else {
            CommonUtil.showToast(R.string.tip_all_complete, Toast.LENGTH_SHORT);
        }
        // The "no results" text reflects the merged list, so an empty appended page does not hide
        // rows already shown.
        if (lotteryListInfo != null && lotteryListInfo.size() > 0) {
            tv_no.setVisibility(View.GONE);
        } else {
            tv_no.setVisibility(View.VISIBLE);
        }
        gameListAdapter.notifyDataSetChanged();
        pullToRefreshListView.onRefreshComplete();
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                                int position, long id) {
            // The row is read from the view's own adapter so that positions match any extra rows
            // the pull-to-refresh list adds; null items are ignored.
            LotteryListInfo listInfo = (LotteryListInfo) adapterView
                    .getAdapter().getItem(position);
            if (listInfo != null) {
                String lotterySourceID = listInfo.getLotterySourceID();
                String lotteryID = listInfo.getLotteryID();

                intent = new Intent();
                intent.putExtra("lotteryID", lotteryID);
                intent.putExtra("lotterySourceID", lotterySourceID);
                // Source "11" needs the lottery detail before choosing a screen, so the detail is
                // fetched with a progress indicator and onSuccess may change the target class;
                // other sources open the details screen at once.
                if ("11".equals(lotterySourceID)) {
                    progressUtil.showProgress(getActivity(), getString(R.string.txt_loading));
                    intent.setClass(getActivity(), LotteryWheelActivity.class);
                    getLotteryInfo(lotteryID);
                } else {
                    intent.setClass(getActivity(), HomeDetailsActivity.class);
                    startActivity(intent);
                }

            }
        }
    };

    /**
     * 搜索框
     */
    private void search() {
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false for other actions
                // keeps their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    lv_search.setVisibility(View.GONE);
                    tv_cancel.setVisibility(View.GONE);
                    search_key = et_search.getText().toString().trim();
                    if (!TextUtils.isEmpty(search_key)) {
                        ArrayList<String> nativeKeywordsCache = (ArrayList<String>) AppCache
                                .getKeywordsCache(getActivity(), true);
                        if (nativeKeywordsCache != null
                                && nativeKeywordsCache.size() > 0) {
                            // The history check and insert use the raw field text, while the query
                            // uses the trimmed search_key.
                            if (!nativeKeywordsCache.contains(v.getText()
                                    .toString())) {
                                AppCache.setKeywordsNativeCache(getActivity(),
                                        v.getText().toString());
                            }
                        } else {
                            AppCache.setKeywordsNativeCache(getActivity(), v.getText()
                                    .toString());
                        }
                        // Refreshes the suggestion data for the new key while the suggestion list
                        // stays hidden.
                        getkeyWords(search_key,false);
                        // The list is cleared here because isappend is not reset, so notifyData
                        // would otherwise add to the old rows.
                        lotteryListInfo.clear();
                        currentPage = 0;
                        getLotteryListBySearch_key(orderField, ascordec, currentPage, GET_LOTTERY_COUNT_SELCET);
                    }
                        // The keyboard is toggled away whether or not the box held text.
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                    return true;
                }
                return false;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Clearing the box changes nothing here; only non-empty text shows suggestions and
                // updates the static key.
                if (!TextUtils.isEmpty(s)) {
                    lv_search.setVisibility(View.VISIBLE);
                    tv_cancel.setVisibility(View.VISIBLE);
                    GameActivity.SEARCH_KEY = s.toString().trim();
                    getkeyWords(s.toString().trim(),false);
                }
            }
        });
    }

    /**
     * 获取关键字
     */
    @SuppressWarnings("unchecked")
    private void getkeyWords(String s, Boolean isNative) {
        // Always starts from an empty suggestion list and notifies the adapter, so a null cache
        // leaves the list blank.
        keywordsCaches.clear();
        ArrayList<String> keywordsCache = (ArrayList<String>) AppCache
                .getKeywordsCache(getActivity(), isNative);
        if (keywordsCache != null) {
            if (isNative) {
                // Empty history falls back to the non-native list filtered by the same text, so
                // the user still sees suggestions.
                if (keywordsCache.size() == 0) {
                    getkeyWords(s,false);
                    return;
                }
                tv_history.setVisibility(View.VISIBLE);
                keywordsCaches.addAll(keywordsCache);
                searchAdapter.notifyDataSetChanged();
                return;
            }
            for (int i = 0; i < keywordsCache.size(); i++) {
                tv_history.setVisibility(View.GONE);
                // At most five suggestions are shown; the cap is checked before each add.
                if (keywordsCaches != null && keywordsCaches.size() >= 5) {
                    break;
                }
                if (TextUtils.isEmpty(s)) {
                    keywordsCaches.add(keywordsCache.get(i));
                } else {
                    if (keywordsCache.get(i).contains(s)) {
                        // String.replace wraps every occurrence: for s "ab", "cabab" becomes
                        // "c<font color='#ea4426'>ab</font><font color='#ea4426'>ab</font>"; the
                        // click handler removes these tags again.
                        String str = keywordsCache.get(i).replace(s,
                                "<font color='#ea4426'>" + s + "</font>");
                        keywordsCaches.add(str);
                    }
                }
            }
        }
        searchAdapter.notifyDataSetChanged();

    }
}
