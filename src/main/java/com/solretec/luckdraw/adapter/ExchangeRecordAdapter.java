/*
 * Binds exchange records into rows showing item name, points cost, code, value, join date,
 * optional pickup time, thumbnail and a colored status label. getView inflates a row only when
 * none is recycled and otherwise reuses the ViewHolder stored as the row's tag.
 */
package com.solretec.luckdraw.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solretec.luckdraw.R;
import com.solretec.luckdraw.domain.ExchangeRecord;
import com.solretec.luckdraw.utils.LoadImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分兑换时的记录
 */
public class ExchangeRecordAdapter extends BaseAdapter {
    private List<ExchangeRecord> list = new ArrayList<ExchangeRecord>();
    private Context context;
    /**
     * Shared across calls: each getView overwrites it with the holder of the row being bound, so
     * it refers only to the most recently bound row.
     */
    private ViewHolder holder;

    public ExchangeRecordAdapter(Context context, List<ExchangeRecord> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the record; the record has to be read from the list by
        // that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExchangeRecord exchangeRecord = list.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_exchange_record,
                    null);
            holder = new ViewHolder();
            holder.tv_item_subject = (TextView) convertView
                    .findViewById(R.id.tv_item_subject);
            holder.tv_need_scores = (TextView) convertView
                    .findViewById(R.id.tv_need_scores);
            holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.tv_code = (TextView) convertView.findViewById(R.id.tv_code);
            holder.tv_orig_price = (TextView) convertView
                    .findViewById(R.id.tv_orig_price);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_prize = (TextView) convertView.findViewById(R.id.tv_prize);
            holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_item_subject.setText(exchangeRecord.getGoodsName());
        // Points are appended as text, so 500 shows as "500积分"; code, price and date follow their
        // fixed labels exactly as the record returns them.
        holder.tv_need_scores.setText(exchangeRecord.getExchangePoints()
                + "积分");
        holder.tv_code.setText("验证码:" + exchangeRecord.getExchangeCode());
        holder.tv_orig_price.setText("价值:￥" + exchangeRecord.getGoodsPrice());
        holder.tv_date.setText("参与日期：" + exchangeRecord.getCreateDate());
        // Thumbnail loading is handed to LoadImage with the record's small icon path and the row's
        // ImageView.
        LoadImage.loadExchangeListImg(context,
                exchangeRecord.getSmallIconPath(), holder.iv_pic);
        // Pickup time is written only when the record has one; otherwise the text is cleared.
        if (!TextUtils.isEmpty(exchangeRecord.getExchangeTime())) {
            holder.tv_prize.setText("领奖时间：" + exchangeRecord.getExchangeTime());
        } else {
            holder.tv_prize.setText("");
        }
        // Status codes map to a label and background: "01" ready to redeem on green, "02" waiting
        // to receive on red (#ea4426), "03" completed on gray.
        if ("01".equals(exchangeRecord.getStatus())) {
            holder.tv_state.setText("准备兑奖");
            holder.tv_state.setBackgroundColor(Color.parseColor("#6baf38"));
        } else if ("02".equals(exchangeRecord.getStatus())) {
            holder.tv_state.setText("等待收奖");
            holder.tv_state.setBackgroundColor(Color.parseColor("#ea4426"));
        } else if ("03".equals(exchangeRecord.getStatus())) {
            holder.tv_state.setText("兑奖完成");
            holder.tv_state.setBackgroundColor(Color.parseColor("#7d7d7d"));
        }
        return convertView;
    }

    /**
     * Public holder kept as each row's tag; the fields are grouped as the comments describe and
     * looked up by matching layout ids.
     */
    public class ViewHolder {
        /** 商品图片 */
        public ImageView iv_pic;
        /** 积分、产品名称、对应的验证码、价格、参与日期 */
        public TextView tv_item_subject, tv_need_scores, tv_code,
                tv_orig_price, tv_date;

        /** 领奖时间、兑奖状态 */
        public TextView tv_prize, tv_state;
    }

}
