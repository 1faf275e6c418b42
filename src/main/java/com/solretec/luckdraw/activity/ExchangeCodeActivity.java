/*
 * Shows an exchange code and its deadline, both read from the launching intent in onCreate before
 * the views are filled. It also helps the user move to another app to redeem the code. Tapping
 * icon_weixin searches the installed packages for com.tencent.mm. When found, it puts a fixed
 * account string on the clipboard and opens that package's launcher activity; otherwise it shows a
 * toast.
 */
package com.solretec.luckdraw.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solretec.luckdraw.R;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.LogUtil;
import com.solretec.luckdraw.view.MyTextView;

import java.util.List;

/**
 * 兑换码
 */

public class ExchangeCodeActivity extends BaseActivity {
    private Context context = this;
    private MyTextView tv_code;
    private TextView tv_date;
    private String code;
    private String endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_code);
        initData();
        initView();
    }

    private void initData() {
        Intent data = getIntent();
        if (null != data) {
            code = data.getStringExtra("code");
            endDate = data.getStringExtra("EndDate");
        }
    }

    private void initView() {
        ImageView iv_catt_left = (ImageView) findViewById(R.id.iv_catt_left);
        ImageView icon_weixin = (ImageView) findViewById(R.id.icon_weixin);
        TextView tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
        tv_code = (MyTextView) findViewById(R.id.tv_code);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_catt_title.setText("验证码");
        // Lets the user select and copy the code by hand.
        tv_code.setTextIsSelectable(true);
        // Html.fromHtml colours the date red inside the sentence. endDate is inserted unescaped,
        // and a null extra would appear as the text "null".
        tv_date.setText(Html.fromHtml("请在<font color='#ea4426'>" + endDate + "</font>日前，按下方流程兑换"));
        tv_code.setText(code);

        iv_catt_left.setVisibility(View.VISIBLE);
        iv_catt_left.setOnClickListener(this);
        icon_weixin.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_catt_left:
                finish();
                break;
            case R.id.icon_weixin:
                boolean flag = false;
                // Walks the installed packages until the first match, comparing only the package
                // name.
                List<PackageInfo> packages = getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
                for (PackageInfo packageInfo : packages) {
                    LogUtil.info(ExchangeCodeActivity.class, "package name:" + packageInfo.packageName + "\n");
                    if ("com.tencent.mm".equals(packageInfo.packageName)) {
                        flag = true;
                        break;
                    }
                }
                if (flag) {// 已集成微信客户端
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
                    // Copies a fixed string, not the exchange code, so the user can paste it once
                    // the other app opens.
                    clipboard.setText("demo_app_account");
                    clipboard.getText();
                    Intent intent = new Intent();
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // Starts an explicit activity of another package; NEW_TASK puts it in its own
                    // task rather than on top of this one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                } else {
                    CommonUtil.showToast("请安装微信", Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    View.OnLongClickListener listener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Copies the trimmed text shown in tv_code. Returning false leaves the long press
            // unconsumed, so other long-click handling still runs.
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
            cmb.setText(tv_code.getText().toString().trim());
            cmb.getText();
            return false;
        }
    };

    @Override
    public String setPageName() {
        return "验证码";
    }
}
