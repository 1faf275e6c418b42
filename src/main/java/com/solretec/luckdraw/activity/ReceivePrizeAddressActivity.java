/*
 * Lists the user's prize delivery addresses and reloads them whenever they may have changed. The
 * list is fetched with GetUserAddress on create, after returning from the add-address screen, and
 * whenever an ACTION_UPDATE broadcast arrives. The receiver is registered in onCreate and
 * unregistered in onDestroy. With the "prize" extra set to "prize", the screen works as a picker:
 * tapping a row, the back arrow or the back key sends an "update.address" broadcast before the
 * screen closes. Only a row tap puts the position into that broadcast.
 */
package com.solretec.luckdraw.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.adapter.PrizeAddressAdapter;
import com.solretec.luckdraw.domain.UserAddress;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.SP;
import com.solretec.luckdraw.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class ReceivePrizeAddressActivity extends BaseActivity {
    /**
     * Tag sent with the address request and matched in onSuccess.
     */
    private static final int GET_ARRDESS = 100;
    /**
     * 打开新增收奖地址页面使用的请求码
     */
    private static final int RESULT_CODE = 1001;
    private TextView tv_catt_title;
    private ImageView iv_catt_left;
    private MyListView lv_address;
    private Button add_new_address;
    private List<UserAddress> data = new ArrayList<>();
    private PrizeAddressAdapter adapter;
    private Context context = this;
    private UpdateAddrReceiver addrReceiver;
    /**
     * Public so that other screens can broadcast it to make this list reload.
     */
    public final static String ACTION_UPDATE = "action.address";
    /**
     * Holds "prize" only when opened to pick an address; all three broadcasts in this screen
     * depend on it.
     */
    private String flagAddr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_prize_address);
        Intent intent = getIntent();
        if (intent != null){
            flagAddr = intent.getStringExtra("prize");
        }

        initView();
        // The progress dialog is dismissed by the listener on either success or failure of the
        // request below.
        progressUtil.showProgress(context, getString(R.string.txt_loading));
        getReceivePrizeAddress();
        registerUIReceiver();
    }

    private void initView() {
        iv_catt_left = (ImageView) findViewById(R.id.iv_catt_left);
        tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);
        add_new_address = (Button) findViewById(R.id.add_new_address);
        lv_address = (MyListView) findViewById(R.id.lv_address);

        //返回
        iv_catt_left.setVisibility(View.VISIBLE);
        tv_catt_title.setText(R.string.receive_prize_address);
        adapter = new PrizeAddressAdapter(this,data);
        lv_address.setAdapter(adapter);
        iv_catt_left.setOnClickListener(this);
        add_new_address.setOnClickListener(this);
        lv_address.setOnItemClickListener(listener);
    }

    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The position is sent under the key "postion" exactly as spelled; any receiver has to
            // read the same key.
            if ("prize".equals(flagAddr)){
                Intent intent = new Intent();
                intent.putExtra("postion",position);
                intent.setAction("update.address");
                sendBroadcast(intent);
            }
            // A row tap always closes the screen, whether or not it acted as a picker.
            finish();
        }
    };

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.add_new_address:
                intent.setClass(this,AddPrizeAddressActivity.class);
                // RESULT_CODE is used here as a request code, and onActivityResult ignores it
                // anyway.
                startActivityForResult(intent, RESULT_CODE);
                break;
            case R.id.iv_catt_left:
                // The back-arrow broadcast has no position extra, so receivers cannot tell it
                // apart from a pick by position.
                if ("prize".equals(flagAddr)){
                    intent.setAction("update.address");
                    intent.getIntExtra("postion",0);
                    sendBroadcast(intent);
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 收奖地址列表
     */
    private void getReceivePrizeAddress() {
        String userId = SP.getStringSP(this,"userID","");
        String token = SP.getStringSP(this,"token","");
        NetWorkUtils.getResultDoPost(context, "GetUserAddress",
                MyConst.argGetUserAddress, new Object[]{userId, token}, onPostListener, GET_ARRDESS);
    }

    OnPostListener onPostListener = new OnPostListener() {
        @Override
        public void onSuccess(String result, int requestTpye) {
            super.onSuccess(result, requestTpye);
            progressUtil.dismissProgress();
            switch (requestTpye) {
                case GET_ARRDESS:
                    data.clear();
                    // The whole list is replaced on each reply, so repeated reloads never leave
                    // duplicate rows.
                    data.addAll(JSONArray.parseArray(result, UserAddress.class));
                    adapter.notifyDataSetChanged();
                    break;
                default:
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads after any return from a started screen, whatever the request or result code.
        getReceivePrizeAddress();
    }


    private void registerUIReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPDATE);
        addrReceiver = new UpdateAddrReceiver();
        // Registered here with an unregister in onDestroy, so it lives exactly as long as this
        // activity.
        registerReceiver(addrReceiver, filter);
    }

    private class UpdateAddrReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            getReceivePrizeAddress();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Same position-less broadcast as the back arrow; super.onKeyDown then closes the
            // screen as usual.
            if ("prize".equals(flagAddr)){
                Intent intent = new Intent();
                intent.getIntExtra("postion",0);
                intent.setAction("update.address");
                sendBroadcast(intent);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerUIReceiver in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(addrReceiver);
    }

    @Override
    public String setPageName() {
        return "收奖地址列表页面";
    }
}
