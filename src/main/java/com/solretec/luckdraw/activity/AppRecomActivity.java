/*
 * Shows recommended apps fetched once, when the screen opens, from GetRecommendAppList with AppID
 * "05". A successful response replaces the data list and sets a new AppRecomAdapter on the list; a
 * null or empty result shows the tv_no label instead. The back arrow finishes the screen.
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
import com.solretec.luckdraw.adapter.AppRecomAdapter;
import com.solretec.luckdraw.domain.AppRecomInfo;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class AppRecomActivity extends BaseActivity {

	private Context context = this;
	private static final int GET_APP_LIST = 101;
	private MyListView ll_product_list;
	private AppRecomAdapter adapter;
	private TextView tv_no;
	/**
	 * Replaced by the parsed response rather than filled in place, so the adapter always gets the
	 * list from the latest response.
	 */
	private List<AppRecomInfo> data = new ArrayList<AppRecomInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_recom);
		initView();
		progressUtil.showProgress(context, getString(R.string.txt_loading));
		getAppList();
	}

	private void initView() {
		ImageView iv_catt_left = (ImageView) findViewById(R.id.iv_catt_left);
		TextView tv_catt_title = (TextView) findViewById(R.id.tv_catt_title);

		tv_no = (TextView) findViewById(R.id.tv_no);

		ll_product_list = (MyListView) findViewById(R.id.ll_product_list);

		tv_catt_title.setText("应用推荐");
		// An empty ViewStub is added as a header before onSuccess sets any adapter; on older
		// Android versions headers have to be added before setAdapter.
		ViewStub viewStub = new ViewStub(this);
		ll_product_list.addHeaderView(viewStub);
		iv_catt_left.setVisibility(View.VISIBLE);
		iv_catt_left.setOnClickListener(this);
	}

	/**
	 * 获取应用列表
	 */
	private void getAppList() {
		NetWorkUtils.getResultDoPost(context, "GetRecommendAppList", new String[] { "AppID" }, new Object[] { "05" }, onPostListener, GET_APP_LIST);
	}

	private OnPostListener onPostListener = new OnPostListener() {
		@Override
		public void onSuccess(String result, int requestTpye) {
			super.onSuccess(result, requestTpye);
			// The progress dialog is dismissed before the request type is checked, so any
			// successful response closes it.
			progressUtil.dismissProgress();
			switch (requestTpye) {
			case GET_APP_LIST:
				data = JSONArray.parseArray(result, AppRecomInfo.class);
				// A null or empty list leaves the list without an adapter and shows the tv_no
				// label instead.
				if (data != null && data.size() > 0) {
					adapter = new AppRecomAdapter(context, data);
					ll_product_list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
					tv_no.setVisibility(View.VISIBLE);
				}

				break;
			}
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
		return "应用推荐";
	}
}
