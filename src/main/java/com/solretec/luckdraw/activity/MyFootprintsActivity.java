/*
 * Shows the user's browsing history of lottery lists in a pull-to-refresh list and lets the user
 * tick rows and delete them from the server. Rows load ten at a time through the
 * GetLotteryListByUser request with type "01". Deletion goes through DeleteViewHistory. One
 * OnPostListener handles both requests and tells them apart by request code 0 or 1. The selection
 * state is kept in static HomeAdapter fields (isShowDelete, isAllDelete, deleteLottery), which
 * this activity sets, reads and resets after a delete succeeds, on cancel and in onDestroy.
 */
package com.solretec.luckdraw.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.solretec.luckdraw.widget.SignOutDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyFootprintsActivity extends BaseActivity  {
    private ImageView iv_catt_left;
    private TextView tv_catt_title;
    private TextView tv_catt_right;
    private TextView tv_delete;
    private TextView tv_cancle;
    private TextView tv_no;
    private PullToRefreshListView pullToRefreshListView;
    private RelativeLayout footer_lay;
    /**
     * Start offset sent to the server, not a page index: it grows by 10 after each non-empty page,
     * so after two loads it is 20.
     */
    private int currentPage = 0;
    private static final int GETLOTTERYLISTBYUSER = 0; //获取抽奖单列表
    private static final int DELETEVIEWHISTORY = 1; //删除浏览历史
    private ArrayList<LotteryListInfo> lotteryListInfo = new ArrayList<>();
    private HomeAdapter myAdapter;
    /**
     * True appends the next response to the list (pull-up); false replaces the list (onResume,
     * pull-down). It is read when the response arrives, so it reflects the most recent request
     * started.
     */
    private boolean isappend = true;//上拉加载，下拉刷新
    private Context context = this;
    private ImageButton img_list_back_top; //返回顶部
    private CheckBox chk_all_select;//全选checkbox

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_footprints);
        initView();
        // Dismissed by onSuccess or onFailure of the first load, which onResume starts right after
        // onCreate.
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
        tv_catt_right = (TextView)findViewById(R.id.tv_catt_right);
        tv_delete = (TextView)findViewById(R.id.tv_delete);
        tv_cancle = (TextView)findViewById(R.id.tv_cancle);
        tv_no = (TextView)findViewById(R.id.tv_no);
        chk_all_select = (CheckBox)findViewById(R.id.chk_all_select);
        footer_lay = (RelativeLayout)findViewById(R.id.footer_lay);
        img_list_back_top = (ImageButton)findViewById(R.id.img_list_back_top);

        tv_catt_title.setText("查看足迹");
        tv_catt_right.setText("删除");
        iv_catt_left.setVisibility(View.VISIBLE);
        tv_catt_right.setVisibility(View.VISIBLE);

        tv_delete.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        img_list_back_top.setOnClickListener(this);
        iv_catt_left.setOnClickListener(this);
        tv_catt_right.setOnClickListener(this);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        // The adapter gets the same list instance, so adding to or removing from lotteryListInfo
        // shows once notifyDataSetChanged is called.
        myAdapter = new HomeAdapter(context, lotteryListInfo, "MyFootprintsActivity");
        pullToRefreshListView.setAdapter(myAdapter);

        ListView actualListView = pullToRefreshListView.getRefreshableView();
        pullToRefreshListView.setOnRefreshListener(onRefrListener2);
        // 显示上拉和下拉
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        chk_all_select.setOnCheckedChangeListener(chkAllSelect);

        actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The back-to-top button shows once the first visible row index reaches 8; at
                // index 7 or less it is hidden again.
                if (firstVisibleItem >= 8) {
                    img_list_back_top.setVisibility(View.VISIBLE);
                } else {
                    img_list_back_top.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Checking sets the static all-delete flag. Unchecking also empties the ticked-row set, so no
     * earlier ticks survive. Rows are then rebound so the adapter can redraw them with the new
     * state.
     */
    CompoundButton.OnCheckedChangeListener chkAllSelect = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked){
                HomeAdapter.isAllDelete = true;
            }else{
                HomeAdapter.isAllDelete = false;
                HomeAdapter.deleteLottery.clear();
            }
            myAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Pull-down resets the offset to 0 and replaces the list. Pull-up requests from the current
     * offset and appends to the list.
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
                    // Clearing before parsing means an empty first page leaves the list empty, and
                    // the empty-state text is then shown.
                    if (!isappend){
                        lotteryListInfo.clear();
                    }
                    List<LotteryListInfo> lotteryList= JSONArray.parseArray(result, LotteryListInfo.class);
                    // The offset only advances when rows come back. An empty or unparsable page
                    // shows the "all complete" toast and leaves the offset unchanged, so the next
                    // pull-up asks for the same offset again.
                    if (null != lotteryList && lotteryList.size() > 0) {
                        // Adds a fixed 10, not the number of rows received; a page of 7 rows still
                        // moves the offset from 20 to 30.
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
                case DELETEVIEWHISTORY://删除
                    // After the server confirms, all-delete empties the local list. Otherwise
                    // removeAll drops each row equal, by LotteryListInfo.equals, to one in the
                    // ticked set.
                    if (HomeAdapter.isAllDelete){
                        lotteryListInfo.clear();
                    }else{
                        lotteryListInfo.removeAll(HomeAdapter.deleteLottery);
                    }
                    myAdapter.notifyDataSetChanged();
                    // Leaves delete mode: the selection is cleared, the footer is hidden and the
                    // header's delete button is restored.
                    HomeAdapter.deleteLottery.clear();
                    HomeAdapter.isAllDelete = false;
                    HomeAdapter.isShowDelete = false;
                    footer_lay.setVisibility(View.GONE);
                    tv_catt_right.setVisibility(View.VISIBLE);
                    if (null != lotteryListInfo && lotteryListInfo.size() > 0){
                        tv_no.setVisibility(View.GONE);
                    }else{
                        tv_no.setVisibility(View.VISIBLE);
                    }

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
        // Arguments go in this order: user ID (default "0"), list type "01", start offset, page
        // size 10 and token. The response is routed back with code GETLOTTERYLISTBYUSER.
        String userId = SP.getStringSP(MyFootprintsActivity.this, "userID", "0");
        String Token = SP.getStringSP(MyFootprintsActivity.this, "token", "");
        /* 请求网络数据 */
        NetWorkUtils.getResultDoPost(context, "GetLotteryListByUser",
                MyConst.argGetLotteryListByUser, new Object[] {userId, "01", currentPage, 10,Token},
                onPostListener, GETLOTTERYLISTBYUSER);
    }

    @Override
    public void onClick(View v) {
       switch (v.getId()){
           case R.id.img_list_back_top:
               ListView mlist = pullToRefreshListView.getRefreshableView();
               // Turning stackFromBottom on and then off makes the list lay itself out again from
               // its first row, which serves as "back to top".
               if(!mlist.isStackFromBottom()){
                   mlist.setStackFromBottom(true);
               }
               mlist.setStackFromBottom(false);
               break;
           case R.id.tv_delete://删除
               // A non-empty ticked set opens the confirm dialog; an empty set only shows a toast
               // asking the user to pick a row.
               if (HomeAdapter.deleteLottery == null || HomeAdapter.deleteLottery.size() != 0){
                   deleteDilog();
               }else{
                   CommonUtil.showToast(R.string.select_lottery_info, Toast.LENGTH_SHORT);
               }
               break;
           case R.id.tv_cancle://取消
               tv_catt_right.setVisibility(View.VISIBLE);
               footer_lay.setVisibility(View.GONE);
               // Unchecking select-all also fires chkAllSelect with false, which clears the set
               // again and rebinds the rows.
               HomeAdapter.deleteLottery.clear();
               HomeAdapter.isAllDelete = false;
               chk_all_select.setChecked(false);
               isShowItemDelete(false);
               break;
           case R.id.iv_catt_left:
               finish();
               break;
           case R.id.tv_catt_right:
               // Enters delete mode: the header button hides, the footer with select-all, delete
               // and cancel appears, and rows show their delete controls.
               tv_catt_right.setVisibility(View.GONE);
               footer_lay.setVisibility(View.VISIBLE);
               isShowItemDelete(true);
               break;
           default:
               break;
       }
    }

    /**
     * Stores the flag in a static HomeAdapter field and rebinds the rows so they redraw with it.
     */
    private void isShowItemDelete(Boolean isShowDelete){
        HomeAdapter.isShowDelete = isShowDelete;
        myAdapter.notifyDataSetChanged();
    }

    /**
     * 删除
     */
    private void deleteViewHistory(){
        String lotteryIDs;
        if (HomeAdapter.isAllDelete && lotteryListInfo.size() > 0){
            // All-delete sends the IDs of the rows loaded so far, not of pages that were never
            // fetched. When a refresh has emptied the rows, the ticked rows are sent instead.
            lotteryIDs = getDeleteStr(lotteryListInfo);
        }else{
            lotteryIDs = getDeleteStr(HomeAdapter.deleteLottery);
        }
        // Drops the trailing comma that getDeleteStr leaves, so "12,15," becomes "12,15".
        lotteryIDs = lotteryIDs.substring(0,lotteryIDs.length() - 1);
        String userId = SP.getStringSP(MyFootprintsActivity.this, "userID", "");
        String Token = SP.getStringSP(MyFootprintsActivity.this, "token", "");
        // The delete is only sent when a user ID is stored; the default here is "", unlike the
        // list load, which defaults to "0".
        if (!TextUtils.isEmpty(userId)){
            /* 请求网络数据 */
            NetWorkUtils.getResultDoPost(context, "DeleteViewHistory",
                    MyConst.argDeleteViewHistory, new Object[] {userId, lotteryIDs, Token},
                    onPostListener, DELETEVIEWHISTORY);
        }
    }

    /**
     * Confirming runs deleteViewHistory. Cancelling does nothing, so the screen stays in delete
     * mode with the selection intact.
     */
    private void deleteDilog() {
        String message= this.getResources().getString(R.string.delete_myfootprints);
        SignOutDialog dialog = new SignOutDialog(this, R.style.dialog,message ,
                new SignOutDialog.SignOutDialogListener() {
                    @Override
                    public void ok() {
                        deleteViewHistory();
                    }

                    @Override
                    public void cancel() {

                    }
                });
        dialog.show();

    }

    /**
     * 根据集合，获取删除的字符串
     */
    private String getDeleteStr(ArrayList<LotteryListInfo> lotteryListInfos){
        // Joins the IDs with a comma after each one, so IDs 12 and 15 give "12,15,". A null or
        // empty list gives "".
        String lotteryIDs= "";
        if (null != lotteryListInfos && lotteryListInfos.size() != 0){
            for (LotteryListInfo lotteryListInfo : lotteryListInfos) {
                lotteryIDs = lotteryIDs + lotteryListInfo.getLotteryID() + ",";
            }
        }
        return lotteryIDs;
    }

    @Override
    public String setPageName() {
        return "我的足迹";
    }

    /**
     * The HomeAdapter fields are static and outlive this activity, so they are reset here;
     * otherwise the next screen using HomeAdapter would start with stale delete state.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        HomeAdapter.deleteLottery.clear();
        HomeAdapter.isAllDelete = false;
        HomeAdapter.isShowDelete = false;
    }
}
