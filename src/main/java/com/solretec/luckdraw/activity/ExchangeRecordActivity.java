/*
 * Lists the user's exchange records. Each onResume posts the stored user ID and token to
 * GetUserOrderList. The shared listener parses the reply into ExchangeRecord objects and binds
 * them to a new adapter, or shows the tv_no empty message instead.
 */
package com.solretec.luckdraw.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.adapter.ExchangeRecordAdapter;
import com.solretec.luckdraw.domain.ExchangeRecord;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.SP;
import com.solretec.luckdraw.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 兑换记录
 */

public class ExchangeRecordActivity extends BaseActivity {
    private Context context = this;
    private TextView tv_no;
    private MyListView ll_product_list;
    /**
     * Replaced wholesale by each successful reply, so it becomes null when the reply parses to
     * nothing.
     */
    private List<ExchangeRecord> data = new ArrayList<>();
    private ExchangeRecordAdapter adapter;
    /**
     * Request code that routes the list reply in onPostListener.
     */
    private static final int GET_RECORD_LIST = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_record);
        initView();
        // Dismissed once the record list response arrives or the request fails.
        progressUtil.showProgress(context, getString(R.string.txt_loading));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every return to the page, so the list is rebuilt rather than added to.
        getRecordList();
    }

    private void initView() {
        ImageView iv_catt_left = (ImageView) findViewById(R.id.iv_catt_left);
        TextView tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
        tv_no = (TextView) findViewById(R.id.tv_no);
        ll_product_list = (MyListView) findViewById(R.id.ll_product_list);

        // A ViewStub with no layout set is invisible and takes no space, so this header row stays
        // empty.
        ViewStub viewStub = new ViewStub(this);
        ll_product_list.addHeaderView(viewStub);

        tv_catt_title.setText("兑换记录");

        iv_catt_left.setVisibility(View.VISIBLE);
        iv_catt_left.setOnClickListener(this);
    }


    /**
     * 获取兑换记录
     */
    private void getRecordList() {
        String userId = SP.getStringSP(context, "userID", "");
        String token = SP.getStringSP(context, "token", "");
        // Sent even when the stored ID or token is empty; the server reply then decides what is
        // shown.
        NetWorkUtils.getResultDoPost(context, "GetUserOrderList", new String[]{"AppID", "UserID", "Token"}, new Object[]{"02", userId, token}, onPostListener, GET_RECORD_LIST);
    }

    private OnPostListener onPostListener = new OnPostListener() {
        @Override
        public void onSuccess(String result, int requestTpye) {
            super.onSuccess(result, requestTpye);
            progressUtil.dismissProgress();
            switch (requestTpye) {
                case GET_RECORD_LIST:
                    // Replaces the list with the parsed response. A null or empty result empties
                    // the list and shows tv_no.
                    data = JSONArray.parseArray(result, ExchangeRecord.class);
                    if (null != data && data.size() > 0) {
                        tv_no.setVisibility(View.GONE);
                        // A fresh adapter for each reply keeps it tied to the list just parsed.
                        adapter = new ExchangeRecordAdapter(context, data);
                        ll_product_list.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        // Clearing the adapter removes rows from an earlier load before the empty
                        // message appears.
                        ll_product_list.setAdapter(null);
                        tv_no.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

        @Override
        public void onFailure(String result, int requestTpye) {
            super.onFailure(result, requestTpye);
            // On failure the previous rows and empty message stay as they were.
            progressUtil.dismissProgress();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_catt_left:
                finish();
                break;
        }
    }


    @Override
    public String setPageName() {
        return "兑换记录";
    }
}
