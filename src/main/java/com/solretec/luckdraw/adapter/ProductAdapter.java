/*
 * Shows products that can be exchanged for points, one row per ProductBean, reusing row views
 * through a ViewHolder in the tag. Each row shows the name, the points cost, the price and a small
 * icon. The action button's look and click depend on State. State 1 gets the normal selector and
 * opens ExchangeActivity with the product. States 2 and 3 get disabled backgrounds and no click
 * handler.
 */
package com.solretec.luckdraw.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solretec.luckdraw.R;
import com.solretec.luckdraw.activity.ExchangeActivity;
import com.solretec.luckdraw.domain.ProductBean;
import com.solretec.luckdraw.utils.LoadImage;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends BaseAdapter {
	private List<ProductBean> proList = new ArrayList<ProductBean>();
	private Context context;
	private ViewHolder holder;
	
	public ProductAdapter(Context context, List<ProductBean> proList) {
		super();
		// The caller's list is kept as is, so changes to it show after notifyDataSetChanged.
		this.proList = proList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return proList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer. The bean is reached through proList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ProductBean productBean = proList.get(position);
		// 应用优化，重用ConvertionView以及ViewHolder
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_score_product,
					null);
			holder = new ViewHolder();
			holder.tv_item_subject = (TextView) convertView
					.findViewById(R.id.tv_item_subject);
			holder.tv_need_scores = (TextView) convertView
					.findViewById(R.id.tv_need_scores);
			holder.product_pic = (ImageView) convertView
					.findViewById(R.id.product_pic);
			holder.tv_deal_btn = (Button) convertView
					.findViewById(R.id.tv_deal_btn);
			holder.tv_orig_price = (TextView) convertView
					.findViewById(R.id.tv_orig_price);
			

			holder.productData = productBean;
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_item_subject.setText(productBean.getGoodsName());
		// For example, 500 points shows as "500积分".
		holder.tv_need_scores
				.setText(productBean.getExchangePoints() + "积分");
		// For example, a price of 99 shows as "价值:￥99".
		holder.tv_orig_price.setText("价值:￥" + productBean.getGoodsPrice());

		LoadImage.loadExchangeListImg(context, productBean.getSmallIconPath(), holder.product_pic);
		// 重用的条目可能还带着上一个商品的点击事件
		holder.tv_deal_btn.setOnClickListener(null);
		// A State outside 1–3 leaves the button with the background from the row's previous bind
		// and with the listener cleared just above.
		switch (productBean.State) {
		case 1:
			holder.tv_deal_btn.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.small_btn_selector));
			holder.tv_deal_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent(context, ExchangeActivity.class);
					Bundle b = new Bundle();
					// The product goes in a Bundle as a Serializable under "ProductBean", so
					// ProductBean must implement Serializable.
					b.putSerializable("ProductBean", productBean);
					i.putExtras(b);
					context.startActivity(i);
				}
			});
			break;

		case 2:
			holder.tv_deal_btn.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.exchange_btn_disabled02));
			break;
		case 3:
			holder.tv_deal_btn.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.exchange_btn_disabled));
			break;
		}

		return convertView;
	}

	public class ViewHolder {
		
		public TextView tv_item_subject;
		public TextView tv_need_scores;
		public TextView tv_orig_price;
		public ImageView product_pic;

		public Button tv_deal_btn;
		public ProductBean productData;
	}
}
