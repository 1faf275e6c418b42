/*
 * Shows one product's exchange page and lets the user redeem it for a code. The ProductBean extra
 * is read in onCreate. Each onResume requests the user's points, and the points reply stores score
 * and then requests the goods detail. That reply fills in the rules, the price in points and the
 * picture, and decides whether btn_draw can be used. A click on btn_draw sends the exchange
 * request; a non-empty code in its reply opens ExchangeCodeActivity with the endDate kept from the
 * detail reply, and all three requests share onPostListener, told apart by request code.
 */
package com.solretec.luckdraw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.domain.ProductBean;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.LoadImage;
import com.solretec.luckdraw.utils.LogUtil;
import com.solretec.luckdraw.utils.SP;

/**
 * 兑换
 */

public class ExchangeActivity extends BaseActivity {

    private Context context = this;
    private ImageView iv_pic;
    private Button btn_draw;
    private TextView tv_content, tv_points;
    private ProductBean productBean;
    private int score;
    private String exchangePoints, allowedCount;
    private String endDate;
    /**
     * Request codes passed to getResultDoPost and handed back to onPostListener to pick the
     * handler, so they must stay distinct within this activity.
     */
    private static final int Get_Goods_Detail = 101;
    private static final int GET_EXCHANGE = 102;
    private static final int GET_SOCRES_SIGNDAYS = 105;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        initData();
        initView();
        // Dismissed on the first response of any type, success or failure, or by getPoints when it
        // sends no request.
        progressUtil.showProgress(context, getString(R.string.txt_loading));
    }

    private void initData() {
        Intent data = getIntent();
        if (null != data) {
            // Stays null when the extra is missing. initView tolerates that, but getGoodsList and
            // getExchangeCode dereference it.
            productBean = (ProductBean) data.getSerializableExtra("ProductBean");
        }
    }

    private void initView() {
        ImageView iv_catt_left = (ImageView) findViewById(R.id.iv_catt_left);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        TextView tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_points = (TextView) findViewById(R.id.tv_points);
        TextView tv_price = (TextView) findViewById(R.id.tv_price);
        btn_draw = (Button) findViewById(R.id.btn_draw);

        tv_catt_title.setText("兑换");
        if (null != productBean) {
            tv_name.setText(productBean.getGoodsName());
            tv_price.setText("价值：￥" + productBean.getGoodsPrice());
        }

        iv_catt_left.setVisibility(View.VISIBLE);
        iv_catt_left.setOnClickListener(this);
        btn_draw.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads points and detail each time the page comes back to the front, so the button
        // state reflects points or counts that changed elsewhere.
        getPoints();
    }

    /**
     * 加载商品数据
     */
    private void getGoodsList() {
        // Runs only from onGetPoints, so score is already set when the detail reply compares
        // against it. Assumes productBean is non-null. An empty goods ID sends nothing and leaves
        // btn_draw as laid out.
        String userId = SP.getStringSP(context, "userID", "");
        if (!TextUtils.isEmpty(productBean.getGoodsID())) {
            NetWorkUtils.getResultDoPost(context, "GetGoodsDetail", new String[]{"AppID", "GoodsID", "UserID"}, new Object[]{"02", productBean.getGoodsID(), userId}, onPostListener, Get_Goods_Detail);
        }
    }

    /**
     * 获取积分
     */
    private void getPoints() {
        String userId = SP.getStringSP(context, "userID", "");
        String token = SP.getStringSP(context, "token", "");
        // With no user ID or token, nothing is requested and the loading dialog is closed. The goods
        // detail is not loaded either, because it is only chained from onGetPoints.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
            NetWorkUtils.getResultDoPost(context, "GetPointsByUserID", MyConst.argSetPoints, new Object[]{"02", userId, token}, onPostListener, GET_SOCRES_SIGNDAYS);
        } else {
            progressUtil.dismissProgress();
        }
    }

    /**
     * Expects points to be a decimal integer string, since Integer.parseInt throws on anything
     * else. Stores it in score before chaining the detail request, which needs it.
     */
    private void onGetPoints(String result) {
        JSONObject jo = (JSONObject) JSONObject.parse(result);
        score = Integer.parseInt(jo.getString("points"));
        LogUtil.info(ExchangeActivity.class, "score:" + score);
        getGoodsList();
    }

    /**
     * 抽取兑换码
     */
    private void getExchangeCode() {
        String userId = SP.getStringSP(context, "userID", "");
        String token = SP.getStringSP(context, "token", "");
        // The goods ID is sent with the stored user ID and token. When it is empty no request goes
        // out, so the click has no visible effect.
        String goodsID = productBean.getGoodsID();
        if (!TextUtils.isEmpty(goodsID)) {
            NetWorkUtils.getResultDoPost(context, "Exchange", new String[]{"AppID", "GoodsID", "UserID", "Token"}, new Object[]{"02", goodsID, userId, token}, onPostListener, GET_EXCHANGE);
        }
    }

    private OnPostListener onPostListener = new OnPostListener() {
        @Override
        public void onSuccess(String result, int requestTpye) {
            super.onSuccess(result, requestTpye);
            progressUtil.dismissProgress();
            switch (requestTpye) {
                case Get_Goods_Detail:
                    JSONObject jo = (JSONObject) JSONObject.parse(result);
                    String path = jo.getString("FoodsPicturePath");
                    // Kept for nextPage, which forwards it as the redemption deadline.
                    endDate = jo.getString("EndDate");
                    allowedCount = jo.getString("AllowedCheckCount");
                    exchangePoints = jo.getString("ExchangePoints");
                    tv_content.setText(jo.getString("ExchangeRules"));
                    tv_points.setText(exchangePoints + "积分");
                    LoadImage.loadExchangeImg(context, path, iv_pic);
                    LogUtil.info(ExchangeActivity.class, "AllowedCheckCount:" + allowedCount);
                    // Exchange is allowed only with enough points and a positive remaining count.
                    // With score 50, ExchangePoints "30" and AllowedCheckCount "2", the button is
                    // enabled. With AllowedCheckCount "0" it reads 已兑换 whatever the score. With
                    // score 10, "30" and "1" it reads 积分不够.
                    if (score >= Integer.parseInt(exchangePoints) && Integer.parseInt(allowedCount) > 0) {
                        btn_draw.setEnabled(true);
                    } else if (Integer.parseInt(allowedCount) <= 0) {
                        btn_draw.setEnabled(false);
                        btn_draw.setText("已兑换");
                    } else if (score < Integer.parseInt(exchangePoints)) {
                        btn_draw.setEnabled(false);
                        btn_draw.setText("积分不够");
                    }
                    break;
                case GET_SOCRES_SIGNDAYS:
                    onGetPoints(result);
                    break;
                case GET_EXCHANGE:
                    nextPage(result);
                    break;
            }
        }

        @Override
        public void onFailure(String result, int requestTpye) {
            super.onFailure(result, requestTpye);
            progressUtil.dismissProgress();
        }
    };

    @Override
    public void onClick(View v) {
        // Both btn_draw and iv_catt_left were given this activity as their click listener in
        // initView.
        switch (v.getId()) {
            case R.id.btn_draw:
                getExchangeCode();
                break;
            case R.id.iv_catt_left:
                finish();
                break;
        }
    }

    /**
     * 下一页
     *
     * @param result
     */
    private void nextPage(String result) {
        // Only a non-empty ReturnValue counts as a code. Otherwise the page stays as it is and
        // shows no message.
        JSONObject jo = (JSONObject) JSONObject.parse(result);
        String code = jo.getString("ReturnValue");
        if (!TextUtils.isEmpty(code)) {
            Intent intent = new Intent(context, ExchangeCodeActivity.class);
            intent.putExtra("code", code);
            intent.putExtra("EndDate", endDate);
            startActivity(intent);
        }
    }

    @Override
    public String setPageName() {
        return "兑换";
    }
}
