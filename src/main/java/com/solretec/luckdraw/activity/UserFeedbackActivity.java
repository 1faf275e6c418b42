/*
 * Shows a feedback form, posts the trimmed text to the server, and keeps a cached list of past
 * submissions drawn as table rows with delete buttons. On submit, isSuggestionValid runs first and
 * fills the shared content field, then submit posts it. On a ReturnValue of "1", onPostListener
 * adds a FeedBook to AppCache and redraws the table from the cache. Deleting reloads the cache
 * into data, removes the entry at the tapped button's tag index after a confirm dialog, writes the
 * rest back and redraws. The table is always rebuilt from scratch, so row positions and tags stay
 * aligned.
 */
package com.solretec.luckdraw.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.LuckDrawApplication;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.domain.FeedBook;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.AppCache;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.SP;
import com.solretec.luckdraw.widget.SignOutDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈页面
 *
 */
public class UserFeedbackActivity extends BaseActivity {

    private ImageView iv_catt_left;
    private TextView tv_catt_title;
    private TextView tv_catt_right;
    /**
     * 用户的意见
     */
    private EditText et_content;
    /**
     * 联系方式
     */
    private EditText et_contact;

    /**
     * Contact sent with the request and used to name the saved record; starts as the stored
     * "userName" and is replaced by the form's trimmed value on each submit.
     */
    private String contact;

    private LinearLayout layout_label;
    private TableLayout layout_table;
    private Button btn_delete;
    private Context context = this;
    /**
     * Trimmed feedback text, set by isSuggestionValid on every submit attempt and read again in
     * onSuccess, so the saved record holds the text that was validated and sent.
     */
    private String content;
    /**
     * Working copy of the cached records; delRecords removes from it by index, so it must be
     * reloaded from the cache before each delete.
     */
    private List<FeedBook> data;
    OnPostListener onPostListener = new OnPostListener() {
        @Override
        public void onSuccess(String result, int requestTpye) {
            super.onSuccess(result, requestTpye);
            // Only a ReturnValue of exactly "1" counts as success; any other value, or a missing
            // key, gives the failure toast. requestTpye is not checked.
            JSONObject resObject = JSONObject.parseObject(result);
            String res = resObject.getString("ReturnValue");
            if ("1".equals(res)) {
                CommonUtil.showToast(R.string.tip_success_submit, Toast.LENGTH_SHORT);
                et_content.setText("");
                FeedBook feedBook = new FeedBook();
                // The name falls back from the stored nickname to the contact, but an empty
                // contact overrides both: with nickname "abc" and contact "" the record reads
                // "匿名用户".
                String nickName = SP.getStringSP(context, "nickName", "");
                if (TextUtils.isEmpty(nickName)) {
                    nickName = contact;
                }
                if (TextUtils.isEmpty(contact)) {
                    nickName = "匿名用户";
                }
                feedBook.setName(nickName);
                feedBook.setContent(content);
                feedBook.setTime(CommonUtil.getDate("yyyy/MM/dd HH:mm:ss"));
                List<FeedBook> list = new ArrayList<FeedBook>();
                // The entry is written to the cache first, so a later delete that reloads the
                // cache can find it. The table is then rebuilt from the cache, so every button
                // tag matches its record's index there.
                AppCache.setFeedBookCache(context, feedBook);
                list.addAll(AppCache.getFeedBookCache(context));
                layout_table.removeAllViews();
                addTip(list);
            } else {
                CommonUtil.showToast(R.string.tip_fail_submit, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFailure(String result, int requestTpye) {
            super.onFailure(result, requestTpye);
            CommonUtil.showToast(R.string.tip_fail_submit, Toast.LENGTH_SHORT);
        }
    };
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 删除表格中的一条记录
            data = AppCache.getFeedBookCache(context);
            // The tag is the row index given by addTip, which matches the cache order because the
            // table is always rebuilt from the cache.
            final int position = (Integer) v.getTag();
            delRecords(position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);
        initView();
    }

    private void initView() {
        contact = SP.getStringSP(context, "userName", "");
        iv_catt_left = (ImageView) findViewById(R.id.iv_catt_left);
        tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
        tv_catt_right = (TextView) findViewById(R.id.tv_catt_right);
        et_content = (EditText) findViewById(R.id.et_feedback_tips);
        et_contact = (EditText) findViewById(R.id.et_contact);
        layout_label = (LinearLayout) findViewById(R.id.layout_label);
        layout_table = (TableLayout) findViewById(R.id.layout_table);
        iv_catt_left.setVisibility(View.VISIBLE);
        tv_catt_right.setVisibility(View.VISIBLE);
        tv_catt_title.setText(R.string.user_feedback);
        tv_catt_right.setText(R.string.submit);
        et_contact.setText(contact);
        data = AppCache.getFeedBookCache(context);
        if (null != data && data.size() > 0) {
            addTip(data);
        }
        iv_catt_left.setOnClickListener(this);
        tv_catt_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_catt_left:
                finish();
                break;
            case R.id.tv_catt_right:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * 提交数据到服务器
     */
    private void submit() {
        // Validation also stores the text in content for the post below; nothing is posted when it
        // fails.
        if (isSuggestionValid()) {
            contact = et_contact.getText().toString().trim();
            // An emptied contact box falls back to the stored "userName".
            if (TextUtils.isEmpty(contact)) {
                contact = SP.getStringSP(context, "userName", "");
            }

            String versionCode = LuckDrawApplication.getInstance().getVersion(getApplicationContext());
            // A missing userID is sent as "0". The argument order must match
            // MyConst.argNameSaveFeed, and 100 is the request type echoed to onPostListener.
            String userID = SP.getStringSP(getApplicationContext(),
                    "userID", "0");
            String deviceType = CommonUtil.getDeviceType(getApplicationContext());
            NetWorkUtils.getResultDoPost(this, "SaveFeedBackData",
                    MyConst.argNameSaveFeed, new Object[]{"05", versionCode,
                            contact, content, deviceType, userID}, onPostListener,
                    100);

        }
    }

    /**
     * Appends one inflated row per record in list order and tags each delete button with its index
     * i. Callers clear layout_table first; without that, rows and tags would repeat. btn_delete is
     * overwritten on each pass and ends up holding the last row's button.
     */
    private void addTip(List<FeedBook> list) {
        layout_label.setVisibility(View.VISIBLE);
        layout_table.setVisibility(View.VISIBLE);
        for (int i = 0; i < list.size(); i++) {
            View view = View.inflate(context, R.layout.layout_feedbook, null);
            LinearLayout row = (LinearLayout) view.findViewById(R.id.tableRow);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
            TextView tv_tips = (TextView) view.findViewById(R.id.tv_tips);
            btn_delete = (Button) view.findViewById(R.id.btn_delete);
            btn_delete.setOnClickListener(listener);
            btn_delete.setTag(i);
            tv_name.setText(list.get(i).getName());
            tv_time.setText("于" + list.get(i).getTime() + "发表:");
            tv_tips.setText(list.get(i).getContent());
            layout_table.addView(row, i);
        }
    }

    /**
     * Nothing changes until the dialog's ok. The captured position indexes data as the click
     * listener loaded it. After removal, the remaining list is written back and the table rebuilt,
     * so later rows shift down: deleting tag 1 of three records leaves tags 0 and 1. With no
     * records left, only the header label is hidden and the empty table stays visible.
     */
    private void delRecords(final int position) {
        new SignOutDialog(context, R.style.dialog, "确定删除选中记录", new SignOutDialog.SignOutDialogListener() {
            @Override
            public void ok() {
                data.remove(position);
                AppCache.deleteFeedBookCache(context, data);
                layout_table.removeAllViews();
                if (null != data && data.size() > 0) {
                    addTip(data);
                } else {
                    layout_label.setVisibility(View.INVISIBLE);
                }
                CommonUtil.showToast("删除成功", Toast.LENGTH_SHORT);
            }

            @Override
            public void cancel() {

            }
        }).show();

    }

    /**
     * 判断输入的用户意见是否合法
     *
     * @return 意见内容长度合法时返回true
     */
    private boolean isSuggestionValid() {
        // Rejects text that is empty, shorter than 10 or longer than 500 characters after
        // trimming, each with its own toast. "  abc  " counts as 3 and fails as too short; exactly
        // 10 or exactly 500 passes.
        boolean flag = false;
        content = et_content.getText().toString().trim();
        int length = content.length();
        if (TextUtils.isEmpty(content)) {
            CommonUtil.showToast(R.string.tip_opinion_empty, Toast.LENGTH_SHORT);
        } else if (length < 10) {
            CommonUtil.showToast(R.string.tip_opinion_short, Toast.LENGTH_SHORT);
        } else if (length > 500) {
            CommonUtil.showToast(R.string.tip_opinion_long, Toast.LENGTH_SHORT);
        } else {
            flag = true;
        }
        return flag;
    }

    /*-********************************隐藏键盘*********************************-*/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While any view holds focus, a touch reaching the activity hides the keyboard and returns
        // the hide call's result instead of passing the event on. Default handling runs only when
        // nothing is focused.
        if (getCurrentFocus() != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return mInputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public String setPageName() {
        return "意见反馈";
    }
}
