/*
 * Lists the user's own lottery lists, fetched with GetLotteryListByUser using type "02" and ten
 * rows per request, in a pull-to-refresh list. onResume and pull-down reset the offset to 0 and
 * replace the list; pull-up appends from the current offset. A single OnPostListener merges each
 * response into the list that the adapter shares, toggles the empty-state text and ends the pull
 * animation whether the request succeeds or fails. Tapping a row opens HomeDetailsActivity for
 * that row's lotteryID.
 */
package com.solretec.luckdraw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.solretec.luckdraw.utils.SP;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyLotteryPageActivity extends BaseActivity {
    private ImageView iv_catt_left;
    private TextView tv_catt_title;
    private TextView tv_no;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Start offset sent to the server, not a page index: it grows by 10 after each non-empty page.
     */
    private int currentPage = 0;
    private static final int GETLOTTERYLISTBYUSER = 0; //获取抽奖单列表
    private ArrayList<LotteryListInfo> lotteryListInfo = new ArrayList<>();
    private HomeAdapter myAdapter;
    /**
     * True appends the response (pull-up), false replaces the list (onResume, pull-down). It is
     * read when the response arrives.
     */
    private boolean isappend = true;//上拉加载，下拉刷新
    private Context context = this;
    private ImageButton img_list_back_top;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_lottery_page);
        initView();
        // Dismissed by the response to the first load, which onResume starts right after onCreate.
        progressUtil.showProgress(context,getString(R.string.txt_loading));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 重新加载第一页，替换已有数据
        isappend = false;
        currentPage = 0;
        getLotteryListByUser(0);
    }

    private void initView(){
        iv_catt_left = (ImageView)findViewById(R.id.iv_catt_left);
        tv_catt_title = (TextView)findViewById(R.id.tv_catt_title);
        tv_no = (TextView)findViewById(R.id.tv_no);
        img_list_back_top = (ImageButton)findViewById(R.id.img_list_back_top);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        tv_catt_title.setText("我的抽奖单");
        iv_catt_left.setVisibility(View.VISIBLE);

        iv_catt_left.setOnClickListener(this);

        img_list_back_top.setOnClickListener(this);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        myAdapter = new HomeAdapter(context, lotteryListInfo, "MyLotteryPageActivity");
        pullToRefreshListView.setAdapter(myAdapter);

        /* 点击事件 */
        pullToRefreshListView.setOnItemClickListener(vocl);

        pullToRefreshListView.setOnRefreshListener(onRefrListener2);
        // 显示上拉和下拉
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);


        ListView actualListView = pullToRefreshListView.getRefreshableView();

        actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The back-to-top button shows once the first visible row index is 8 or more, and
                // hides below that.
                if (firstVisibleItem >= 8) {
                    img_list_back_top.setVisibility(View.VISIBLE);
                } else {
                    img_list_back_top.setVisibility(View.INVISIBLE);
                }
            }
        });
    }


    AdapterView.OnItemClickListener vocl = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            // The row comes from the list's own adapter at the tapped position. A null item opens
            // nothing; otherwise its lotteryID and this screen's name are passed to the details
            // screen.
            LotteryListInfo listInfo = (LotteryListInfo)adapterView.getAdapter().getItem(position);
            if (null != listInfo){
                Intent intent = new Intent(context,HomeDetailsActivity.class);
                intent.putExtra("lotteryID", listInfo.getLotteryID());
                intent.putExtra("activityName", "MyLotteryPageActivity");
                startActivity(intent);
            }
        }
    };

    /**
     * Pull-down restarts from offset 0 and replaces the list; pull-up continues from currentPage
     * and appends.
     */
    PullToRefreshBase.OnRefreshListener2 onRefrListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView){
            isappend = false;
            currentPage = 0;
            getLotteryListByUser(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView){
            isappend = true;
            getLotteryListByUser(currentPage);
        }
    };

    OnPostListener onPostListener = new OnPostListener() {
        @Override
        public void onSuccess(String result, int requestTpye) {
            super.onSuccess(result, requestTpye);
            progressUtil.dismissProgress();
            switch (requestTpye){
                case GETLOTTERYLISTBYUSER:
                    // Replace mode clears first, so an empty first page leaves the list empty and
                    // shows the empty-state text.
                    if (!isappend){
                        lotteryListInfo.clear();
                    }
                    List<LotteryListInfo> lotteryList= JSONArray.parseArray(result, LotteryListInfo.class);
                    // Only a non-empty page advances the offset, by a fixed 10: a page of 4 rows
                    // still moves it from 10 to 20. An empty or unparsable page shows the "all
                    // complete" toast, and the offset stays where it was.
                    if (null != lotteryList && lotteryList.size() > 0) {
                        currentPage = currentPage + 10;
                        lotteryListInfo.addAll(lotteryList);
                    }else{
                        CommonUtil.showToast(R.string.tip_all_complete, Toast.LENGTH_SHORT);
                    }
                    if (null == lotteryListInfo || lotteryListInfo.size() <= 0){
                        tv_no.setVisibility(View.VISIBLE);
                    }else{
                        tv_no.setVisibility(View.GONE);
                    }
                    myAdapter.notifyDataSetChanged();
                    // This ends the pull animation. onFailure ends it too when a request fails.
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

    /**
     * 获取用户的抽奖单列表
     * @param currentPage 起始位置
     */
    private void getLotteryListByUser(int currentPage){
        // Arguments go in this order: user ID (default "0"), list type "02", start offset, page
        // size 10 and token. They are matched to MyConst.argGetLotteryListByUser.
        String userId = SP.getStringSP(MyLotteryPageActivity.this, "userID", "0");
        String Token = SP.getStringSP(MyLotteryPageActivity.this, "token", "");
        /* 请求网络数据 */
        NetWorkUtils.getResultDoPost(context, "GetLotteryListByUser",
                MyConst.argGetLotteryListByUser, new Object[] {userId, "02", currentPage, 10,Token},
                onPostListener, GETLOTTERYLISTBYUSER);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_list_back_top:
                ListView mlist = pullToRefreshListView.getRefreshableView();
                // Turning stackFromBottom on and then off makes the list lay out again from its
                // first row, which serves as "back to top".
                if(!mlist.isStackFromBottom()){
                    mlist.setStackFromBottom(true);
                }
                mlist.setStackFromBottom(false);
                break;
            case R.id.iv_catt_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public String setPageName() {
        return "我的抽奖单页面";
    }
}
