/*
 * Shows the daily check-in page: the user's points, how many users have checked in, a calendar of
 * this month's checked-in days, a list of exchangeable goods, and a button that performs today's
 * check-in. Each onResume sends the state, month, points and goods requests through NetWorkUtils.
 * Every reply comes back to the single onPostListener, which dispatches on the request code passed
 * with the request. The isSign flag, set from the state and check-in replies, decides whether a
 * button tap sends a check-in. A successful check-in runs a flying "+N" animation; when it ends,
 * the score and calendar are updated locally and the month, points and goods are fetched again.
 */
package com.solretec.luckdraw.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.adapter.ProductAdapter;
import com.solretec.luckdraw.domain.ProductBean;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.DateFormatUtils;
import com.solretec.luckdraw.utils.DialogUtil;
import com.solretec.luckdraw.utils.OnCallBackListener;
import com.solretec.luckdraw.utils.SP;
import com.solretec.luckdraw.view.CalendarView3;
import com.solretec.luckdraw.view.MyListView;
import com.solretec.luckdraw.view.SignBtnArcView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 签到页面
 */
public class SignUpActivity extends BaseActivity {
    /**
     * Request codes handed to NetWorkUtils and echoed back as requestTpye, so onPostListener can
     * tell which reply it received; they must stay distinct.
     */
    private static final int GET_SIGN_STATE = 101;// 获取是否签到
    private static final int GET_SOCRES_SIGNDAYS = 102;// 获取积分 签到人数
    private static final int DO_SIGN_UP = 103;// 签到
    private static final int GET_SIGN_DAYS_MONTH = 105;// 获取签到日期
    private static final int GET_GOODS_LIST = 108;// 获取商品list
    private CalendarView3 calendarView; // 日历控件
    private TextView tv_anchor_point, tv_total_score, tv_signs;// 动画的tv_total_score
    private RelativeLayout rl_pageContainer;
    private AlertDialog alertDialog;

    /**
     * Shown as the "+N" in the animation and added to the displayed score on success; onCreate
     * overwrites it from the "todayScore" extra, which defaults to 1.
     */
    private int numPlus = 1;// 每天获得的分数数量
    /**
     * onCreate overwrites this from the "tommoScore" extra, which defaults to 2 rather than this
     * initializer's 1; it is only passed to the button view.
     */
    private int numPlus_tommorow = 1;// 明天获得的分数
    private String signNums;// 签到人数
    /**
     * Kept as text from the points reply. It starts at "0" so the score view has a value before
     * that reply arrives, and onAnimationEnd parses it as an integer.
     */
    private String totalScore = "0";// 总分数
    String familyAddr = null;

    private SignBtnArcView btnArc;
    private String format_today;// 当前日期
    /**
     * Checked-in days as strings, handed to the calendar; each month reply clears and refills it.
     */
    private List<String> dateList = new ArrayList<String>();
    private Context context = this;
    private MyListView ll_product_list;
    private List<ProductBean> proList = new ArrayList<ProductBean>();
    private ProductAdapter productAdapter;
    /**
     * True once the server reports today as checked in or a check-in succeeds; while it is true, a
     * tap only shows a toast.
     */
    private boolean isSign = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        Intent intent = getIntent();
        numPlus = intent.getIntExtra("todayScore", 1);
        numPlus_tommorow = intent.getIntExtra("tommoScore", 2);
        initView();
        // Dismissed by the first response, since every onSuccess and onFailure dismisses it.
        progressUtil.showProgress(context, getString(R.string.txt_loading));
    }

    private void initView() {
        ImageView iv_catt_left = (ImageView) findViewById(R.id.iv_catt_left);// 左侧返回
        TextView tv_year_month_day = (TextView) findViewById(R.id.tv_year_month_day);// 当前日期
        TextView tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);// 标题
        rl_pageContainer = (RelativeLayout) findViewById(R.id.rl_pageContainer);
        TextView tv_username = (TextView) findViewById(R.id.tv_username);// 当前用户
        tv_anchor_point = (TextView) findViewById(R.id.tv_anchor_point);// 抽奖积分动画显示点
        TextView tv_record = (TextView) findViewById(R.id.tv_record);// 兑奖记录
        LinearLayout arcContainer = (LinearLayout) findViewById(R.id.ll_arc);
        ll_product_list = (MyListView) findViewById(R.id.ll_product_list);
        calendarView = (CalendarView3) findViewById(R.id.calendarView);
        tv_total_score = (TextView) findViewById(R.id.tv_total_score);// 当前积分
        tv_signs = (TextView) findViewById(R.id.tv_signs);// 已经签到人数

        getUserName(tv_username);
        format_today = DateFormatUtils.format(new Date(), "yyyy-MM-dd");
        tv_year_month_day.setText(calendarView.getYearAndmonth());
        tv_total_score.setText(totalScore);
        tv_catt_title.setText("签到");
        // The button receives both today's and tomorrow's point values, and it is added to the arc
        // container only after its click listener is set.
        btnArc = new SignBtnArcView(this, numPlus, numPlus_tommorow);
        btnArc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, checkNet shows the no-network dialog itself, so the tap does
                // nothing else.
                if (checkNet()) {
                    if (isSign) {
                        CommonUtil.showToast("您今天已经签到", Toast.LENGTH_SHORT);
                    } else {
                        // This spinner is dismissed by whichever reply comes next, success or
                        // failure.
                        progressUtil.showProgress(context,
                                SignUpActivity.this.getString(R.string.txt_loading));
                        checkIn();
                    }
                }
            }
        });
        arcContainer.addView(btnArc);

        // 点击返回监听
        iv_catt_left.setVisibility(View.VISIBLE);
        iv_catt_left.setOnClickListener(this);
        // 点击兑奖纪录
        tv_record.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status 3 is the same value set when the server reports today as already checked in;
        // status 1 is used otherwise. The state reply may still change it to 3.
        if (!checkNet()) {
            btnArc.setCurStatus(3);
        } else {
            btnArc.setCurStatus(1);
        }
        // getSignMonth also calls getPoints and getGoodsList, so each resume issues four requests
        // and refreshes the whole page.
        getCheckInState();
        getSignMonth();
    }

    private void onGetResult(String result) {
        // Expects an object with CheckedCount and points; the count fills the %1$s placeholder, so
        // "12" gives "已有12人签到".
        JSONObject object = (JSONObject) JSONObject.parse(result);
        signNums = object.getString("CheckedCount");
        totalScore = object.getString("points");
        tv_total_score.setText(totalScore);
        String format = "已有%1$s人签到";
        format = String.format(format, signNums);
        tv_signs.setText(format);

    }

    /**
     * Adds a "+numPlus" label at 20 dp, centred horizontally in the page container, and returns it
     * for animating. Its top margin is y minus 1.7 times the score view's screen y: with y 800 and
     * the score at y 200, the margin is 800 − 340 = 460 px.
     */
    private TextView generateFlyNum(float y) {
        TextView tvv = new TextView(this);
        tvv.setText("+" + numPlus);
        tvv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(0, (int) (y - getViewPosition(tv_total_score)[1]
                * 1.7), 0, 0);
        rl_pageContainer.addView(tvv, params);
        return tvv;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_record:// 兑奖记录或者积分记录
                Intent intent = new Intent(context,ExchangeRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_catt_left:// 返回
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 显示用户名
     */
    private void getUserName(TextView tv_username) {
        // Falls back to the login name when no nickname is stored. The name is wrapped in a font
        // tag so that Html.fromHtml renders it in the accent colour.
        String nickName = SP.getStringSP(context, "nickName", "");
        if (TextUtils.isEmpty(nickName)) {
            nickName = SP.getStringSP(context, "userName", "");
        }
        tv_username.setText(Html.fromHtml("亲爱的" + "<font color='#ea4526'>"
                + nickName + "</font>"));
    }

    /**
     * 获取可兑换商品列表
     */
    private void getGoodsList() {
        // AppID "02" is sent with every request on this page.
        NetWorkUtils.getResultDoPost(context, "GetGoodsList", new String[]{"AppID"}, new Object[]{
                "02"}, onPostListener, GET_GOODS_LIST);
    }

    /**
     * 获取我的积分
     */
    private void getPoints() {
        String userId = SP.getStringSP(context, "userID", "");
        String token = SP.getStringSP(context, "token", "");
        // The GET_SOCRES_SIGNDAYS code routes the reply to onGetResult, which sets both the score
        // and the check-in count.
        NetWorkUtils.getResultDoPost(context, "GetPointsByUserID", MyConst.argSetPoints, new Object[]{
                "02", userId, token}, onPostListener, GET_SOCRES_SIGNDAYS);
    }

    /**
     * 获取用户签到状态
     */
    private void getCheckInState() {
        String userId = SP.getStringSP(context, "userID", "");
        String token = SP.getStringSP(context, "token", "");
        NetWorkUtils.getResultDoPost(context, "GetCheckInInfoByDate", MyConst.argCheckInState, new Object[]{
                "02", userId, token}, onPostListener, GET_SIGN_STATE);
    }

    /**
     * 签到接口
     */
    private void checkIn() {
        String userId = SP.getStringSP(context, "userID", "");
        String token = SP.getStringSP(context, "token", "");
        // Sends the same three values as the state query, under the argument names from
        // MyConst.argCheckInState.
        NetWorkUtils.getResultDoPost(context, "CheckIn", MyConst.argCheckInState, new Object[]{
                "02", userId, token}, onPostListener, DO_SIGN_UP);
    }

    /**
     * 月份签到日期
     */
    private void getSignMonth() {
        String userId = SP.getStringSP(context, "userID", "");
        String token = SP.getStringSP(context, "token", "");
        // Year and month come from splitting today's "yyyy-MM-dd" string, so the month keeps its
        // leading zero, for example "03".
        NetWorkUtils.getResultDoPost(context, "GetCheckInInfoByMonth",
                new String[]{"AppID", "UserID", "Token", "Year", "Month"},
                new Object[]{"02", userId,
                        token, format_today.split("-")[0],
                        format_today.split("-")[1],}, onPostListener,
                GET_SIGN_DAYS_MONTH);
        // Called after the month request, so points and goods refresh whenever the month does,
        // including after a check-in animation.
        getPoints();
        getGoodsList();
    }

    /**
     * 日历显示 当月签到日期
     */
    private void onGetCalendarResult(String result) {
        // Expects an array of objects, each with a checkedday field; an empty array leaves the
        // calendar with no marked days.
        JSONArray array = JSONArray.parseArray(result);
        // Each reply holds the whole month, so it replaces the dates of the last one.
        dateList.clear();
        for (int i = 0; i < array.size(); i++) {
            dateList.add(i, ((JSONObject) array.get(i)).getString("checkedday"));
        }
        calendarView.setDataSource(dateList);
    }

    private boolean checkNet() {
        // Also stores the result in the inherited isNetConnected field. The dialog is built once
        // and afterwards only shown again; both of its buttons just dismiss it.
        isNetConnected = CommonUtil.isNetConnected(this);
        if (!isNetConnected) {
            if (alertDialog != null) {
                alertDialog.show();
            } else {
                alertDialog = DialogUtil.showNetConnectionDialog(context, new OnCallBackListener() {

                    @Override
                    public void clickLeftButton() {
                        alertDialog.dismiss();
                    }

                    @Override
                    public void clickRightButton() {
                        alertDialog.dismiss();
                    }
                });
            }
        }
        return isNetConnected;
    }

    private void startAnim(float x, float y) {
        // Over 1800 ms the label grows from 1 to 2.2 times its size around its centre, fades to
        // 0.05 alpha and moves toward the score view. The true flag makes all three share one
        // interpolator.
        long animDuration = 1800;
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(1, 2.2f, 1, 2.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scale.setDuration(animDuration);
        set.addAnimation(scale);
        AlphaAnimation alpha = new AlphaAnimation(1, 0.05f);
        alpha.setDuration(animDuration);
        set.addAnimation(alpha);
        // The offsets move the label from the anchor (x, y) to a point 65% across and just below
        // the score view. With anchor (300, 800), score at (100, 200), width 100 and height 40, it
        // moves by (100 − 300 + 65, 200 − 800 + 40) = (−135, −560).
        TranslateAnimation translate = new TranslateAnimation(0,
                getViewPosition(tv_total_score)[0] - x
                        + tv_total_score.getWidth() * 0.65f, 0,
                getViewPosition(tv_total_score)[1] - y
                        + tv_total_score.getHeight());
        translate.setDuration(animDuration);
        set.addAnimation(translate);
        final TextView flyNum = generateFlyNum(y);
        set.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                flyNum.setVisibility(View.GONE);
                // Adds numPlus to the last fetched total for display, so "40" with numPlus 5 shows
                // 45 until the server's total is fetched again.
                tv_total_score.setText(""
                        + (Integer.parseInt(totalScore) + numPlus));
                // Marks today locally at once; the month reply requested just after clears the
                // list and replaces it with the server's dates.
                dateList.add(format_today);
                calendarView.setDataSource(dateList);
                getSignMonth();
            }
        });
        flyNum.startAnimation(set);
    }

    /**
     * Returns absolute screen coordinates {x, y}, which is why the animation offsets subtract
     * screen positions.
     */
    private int[] getViewPosition(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return location;
    }

    private OnPostListener onPostListener = new OnPostListener() {
        @Override
        public void onSuccess(String result, int requestTpye) {
            super.onSuccess(result, requestTpye);
            // Any reply dismisses the spinner, whichever request it belongs to.
            progressUtil.dismissProgress();
            switch (requestTpye) {
                case GET_SOCRES_SIGNDAYS:
                    onGetResult(result);
                    break;
                case GET_SIGN_STATE:
                    // A ReturnValue other than "1" or "0" leaves isSign and the button as they
                    // were.
                    String state = ((JSONObject) JSONObject.parse(result))
                            .getString("ReturnValue");
                    if ("1".equals(state)) {
                        isSign = true;
                        btnArc.setCurStatus(3);
                    } else if ("0".equals(state)) {
                        isSign = false;
                    }
                    break;
                case GET_SIGN_DAYS_MONTH:// 日历显示
                    onGetCalendarResult(result);
                    break;
                case DO_SIGN_UP:// 签到
                    String returnValue = ((JSONObject) JSONObject.parse(result))
                            .getString("ReturnValue");
                    // Only "1" starts the animation, and the score and calendar update when it
                    // ends, not here. "0" shows a failure toast; any other value does nothing.
                    if ("1".equals(returnValue)) {
                        startAnim(getViewPosition(tv_anchor_point)[0],
                                getViewPosition(tv_anchor_point)[1]);
                        isSign = true;
                    } else if ("0".equals(returnValue)) {
                        CommonUtil.showToast("签到失败", Toast.LENGTH_SHORT);
                        isSign = false;
                    }
                    break;
                case GET_GOODS_LIST://获取商品列表
                    // A new adapter is built from each reply instead of the old list being
                    // updated.
                    proList = JSONArray.parseArray(result, ProductBean.class);
                    productAdapter = new ProductAdapter(context, proList);
                    ll_product_list.setAdapter(productAdapter);
                    productAdapter.notifyDataSetChanged();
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
    public String setPageName() {
        return "签到页面";
    }
}
