/*
 * Shows the signed-in user's winning draws as a paged pull-to-refresh list and opens a detail
 * screen for a tapped row. Each load posts GetLotteryListByUser with the stored user ID and token,
 * the current offset and a page size of 10, and the shared onPostListener handles the result.
 * isappend and currentPage are shared state: a refresh clears both and rebuilds the list, while a
 * pull-up appends the next page. onResume starts a fresh load each time the screen returns to the
 * front. Leaving by the back arrow or back key may first open the screen named by the optional
 * "pageName" extra.
 */
package com.solretec.luckdraw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.adapter.HomeAdapter;
import com.solretec.luckdraw.domain.LotteryListInfo;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.LogUtil;
import com.solretec.luckdraw.utils.SP;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyPrizeListActivity extends BaseActivity {

    private Context context = this;
    private ImageView iv_catt_left;
    private TextView tv_catt_title, tv_no;
    private PullToRefreshListView pullToRefreshListView;
    //回到顶部按钮
    private ImageButton img_list_back_top;

    //列表接口使用的分页偏移，每次加载10条
    private int currentPage = 0;
    /**
     * Owned by this activity but handed to HomeAdapter as its backing list, so rows change only
     * when this list is edited and notifyDataSetChanged is called.
     */
    private ArrayList<LotteryListInfo> lotteryListInfo = new ArrayList<>();
    private HomeAdapter myAdapter;
    /**
     * False makes the next successful response replace the list; true makes it append to the list.
     */
    private boolean isappend = true;
    private String pageName;

    /**
     * Tag passed with the request and matched again in onSuccess to tell which call returned.
     */
    private static final int GETLOTTERYLISTBYUSER = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_lottery_page);
        initView();
        // Shown before onResume sends the first request; onSuccess and onFailure both dismiss it.
        progressUtil.showProgress(context, getString(R.string.txt_loading));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here means every return to this screen reloads from offset 0, so changes made
        // in the detail screen show up.
        isappend = false;
        currentPage = 0;
        getLotteryListByUser();
    }

    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            pageName = intent.getStringExtra("pageName");
        }
        LogUtil.info("pageName:" + pageName);
        iv_catt_left = (ImageView) findViewById(R.id.iv_catt_left);
        tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
        tv_no = (TextView) findViewById(R.id.tv_no);
        img_list_back_top = (ImageButton) findViewById(R.id.img_list_back_top);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        tv_catt_title.setText("我的中奖单");

        //返回
        iv_catt_left.setVisibility(View.VISIBLE);
        iv_catt_left.setOnClickListener(this);
        img_list_back_top.setOnClickListener(this);

        //切换刷新模式并设置监听器，开启下拉刷新上拉加载的功能。
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // The adapter shares lotteryListInfo, so onSuccess only has to edit that list and notify
        // the adapter.
        myAdapter = new HomeAdapter(getApplicationContext(), lotteryListInfo, "MyPrizeListActivity");
        pullToRefreshListView.setAdapter(myAdapter);
        pullToRefreshListView.setOnRefreshListener(onRefrListener2);
        // BOTH turns on pull-down refresh and pull-up load together, and both go to
        // onRefrListener2.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        ListView actualListView = pullToRefreshListView.getRefreshableView();
        actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The back-to-top button shows once the first visible row index reaches 8, and
                // hides again above that.
                if (firstVisibleItem >= 8) {
                    img_list_back_top.setVisibility(View.VISIBLE);
                } else {
                    img_list_back_top.setVisibility(View.INVISIBLE);
                }
            }
        });


        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // The clicked position is one past the data index, as this list counts one leading
                // row before the data rows.
                LotteryListInfo listInfo = lotteryListInfo.get(position - 1);
                if (listInfo != null) {
                    Intent intent = new Intent(MyPrizeListActivity.this, HomeDetailsActivity.class);
                    intent.putExtra("lotteryID", listInfo.getLotteryID());
                    intent.putExtra("activityName", "MyPrizeListActivity");
                    intent.putExtra("lotterySourceID", listInfo.getLotterySourceID());
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_catt_left:
                // Opens the caller named in pageName if there is one, then closes this screen.
                backPage();
                finish();
                break;

            case R.id.img_list_back_top:
                ListView mlist = pullToRefreshListView.getRefreshableView();
                // Turns stack-from-bottom on and then off, and relies on the relayout this causes
                // to bring the list back to its first row.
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
        return "我的中奖单";
    }

    //上下拉刷新的监听
    PullToRefreshBase.OnRefreshListener2 onRefrListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        //下拉刷新
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down starts over: offset 0, and the response replaces the whole list.
            isappend = false;
            currentPage = 0;
            getLotteryListByUser();
        }

        //上拉加载
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up keeps currentPage as it is, so the request asks for the rows after those
            // already shown.
            isappend = true;
            getLotteryListByUser();
        }
    };

    private void getLotteryListByUser() {
        // With no saved login the user ID falls back to "0" and the token to an empty string.
        String userId = SP.getStringSP(context, "userID", "0");
        String Token = SP.getStringSP(context, "token", "");
        // Sends user ID, a fixed "03", offset currentPage, page size 10 and token, in the order
        // given by MyConst.argGetLotteryListByUser.
        NetWorkUtils.getResultDoPost(context, "GetLotteryListByUser", MyConst.argGetLotteryListByUser, new Object[]{userId, "03", currentPage, 10, Token}, onPostListener, GETLOTTERYLISTBYUSER);
    }


    OnPostListener onPostListener = new OnPostListener() {
        @Override
        public void onSuccess(String result, int requestTpye) {
            super.onSuccess(result, requestTpye);
            progressUtil.dismissProgress();
            switch (requestTpye) {
                case GETLOTTERYLISTBYUSER:
                    // A refresh clears the old rows only once the reply arrives, so the old list
                    // stays on screen until then.
                    if (!isappend) {
                        lotteryListInfo.clear();
                    }
                    List<LotteryListInfo> lotteryList = JSONArray.parseArray(result, LotteryListInfo.class);
                    if (lotteryList != null && lotteryList.size() > 0) {
                        // The offset only advances on a non-empty page, by the page size. For
                        // example, 0 becomes 10 after the first page, so the next pull-up asks
                        // from row 10.
                        currentPage = currentPage + 10;
                        lotteryListInfo.addAll(lotteryList);
                    } else {
                        // An empty or unparsable page leaves the offset as it is and shows the
                        // all-loaded toast.
                        CommonUtil.showToast(R.string.tip_all_complete, Toast.LENGTH_SHORT);
                    }
                    // The empty-state text tracks the whole list, not the last page, so an empty
                    // append still hides it when rows exist.
                    if (lotteryListInfo != null && lotteryListInfo.size() > 0) {
                        tv_no.setVisibility(View.GONE);
                    } else {
                        tv_no.setVisibility(View.VISIBLE);
                    }
                    myAdapter.notifyDataSetChanged();
                    // Ends the pull animation. onFailure calls it too, so the pull-to-refresh
                    // header does not stay stuck.
                    pullToRefreshListView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(String result, int requestTpye) {
            super.onFailure(result, requestTpye);
            progressUtil.dismissProgress();
            pullToRefreshListView.onRefreshComplete();
        }
    };

    private void backPage() {
        // pageName must be a full class name within this app's package; when it is empty nothing
        // is started.
        if (!TextUtils.isEmpty(pageName)) {
            Intent intent = new Intent();
            intent.setClassName(MyPrizeListActivity.this, pageName);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // After backPage, super.onKeyDown still runs the default back handling, which closes
            // this screen.
            backPage();
        }
        return super.onKeyDown(keyCode, event);
    }

}
