/*
 * Shows and edits two settings: the push mode, chosen with three radio buttons, and the sound
 * switch. Stored values are applied to the controls before their listeners are attached, so
 * restoring state neither rewrites the preferences nor starts or stops push. Choosing the first or
 * second button saves "02" or "01" and starts Baidu push work, while the third saves "00" and
 * stops it. The sound checkbox writes each change straight through AppCache.
 */
package com.solretec.luckdraw.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.utils.AppCache;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.LogUtil;
import com.solretec.luckdraw.utils.SettingUtils;

public class SettingActivity extends BaseActivity {
    private TextView tv_title;
    private ImageView iv_back;
    private RadioButton radioBtn1;
    private RadioButton radioBtn2;
    private RadioButton radioBtn3;
    private String pushState;
    private Context context = this;
    private RadioGroup radioGroup;
    private CheckBox slidBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_catt_title);
        iv_back = (ImageView) findViewById(R.id.iv_catt_left);
        radioBtn1 = (RadioButton) findViewById(R.id.radioBtn1);
        radioBtn2 = (RadioButton) findViewById(R.id.radioBtn2);
        radioBtn3 = (RadioButton) findViewById(R.id.radioBtn3);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        slidBtn = (CheckBox) findViewById(R.id.slipBtn);

        iv_back.setVisibility(View.VISIBLE);
        tv_title.setText("我的设置");

        // With no stored value the default "02" checks radioBtn1; a stored value other than the
        // three known codes leaves every button unchecked.
        pushState = SettingUtils.getStringSP(context,"pushSetting","02");
        if("02".equals(pushState)){
            radioBtn1.setChecked(true);
        }else if("01".equals(pushState)){
            radioBtn2.setChecked(true);
        }else if("00".equals(pushState)){
            radioBtn3.setChecked(true);
        }
        radioGroup.setOnCheckedChangeListener(listen);
        iv_back.setOnClickListener(this);

        // Mirrors the stored sound flag into the checkbox; the listener added next writes each
        // later toggle back.
        if(AppCache.getIsOpenSound(context)){
            slidBtn.setChecked(true);
        }else{
            slidBtn.setChecked(false);
        }
        slidBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
                if(isCheck){

                    AppCache.setIsOpenSound(context,true);
                }else {
                    AppCache.setIsOpenSound(context,false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_catt_left:
                finish();
                break;

        }
    }

    RadioGroup.OnCheckedChangeListener listen = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Switches on the group's current checked id rather than checkedId; after a cleared
            // group (-1) no case matches and nothing is saved.
            switch (group.getCheckedRadioButtonId()) {
                case R.id.radioBtn1:
                    LogUtil.info("radioBtn1");
                    SettingUtils.putStringSP(context,"pushSetting","02");
                    startPush();
                    break;
                case R.id.radioBtn2:
                    LogUtil.info("radioBtn2");
                    SettingUtils.putStringSP(context,"pushSetting","01");
                    startPush();
                    break;
                case R.id.radioBtn3:
                    LogUtil.info("radioBtn3");
                    SettingUtils.putStringSP(context,"pushSetting","00");
                    //停止推送
                    PushManager.stopWork(context);
                    break;
            }
        }
    };

    /**
     * Reads the "api_key" meta-data through CommonUtil, falls back to a fixed literal when it is
     * empty, and then calls PushManager.startWork with it.
     */
    private void startPush(){
        //        提供给推送使用
        String api_key = CommonUtil.getMetaValue(context,
                "api_key");
        if(TextUtils.isEmpty(api_key)){
            api_key="YOUR_BAIDU_PUSH_API_KEY";
        }
        PushManager.startWork(context,
                0,
                api_key);
    }

    /**
     * Returns the same text that initView sets as the title.
     */
    @Override
    public String setPageName() {
        return "我的设置";
    }
}
