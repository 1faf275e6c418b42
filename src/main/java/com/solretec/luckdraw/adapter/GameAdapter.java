/*
 * Shows one list of names drawn from one of three sources: hot keywords, participation types or
 * lottery prize types. The first non-null list wins in both getCount and getView, so passing more
 * than one shows only the first. Hot keywords get a color rotating through six, and the other two
 * use one content color.
 */
package com.solretec.luckdraw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solretec.luckdraw.R;
import com.solretec.luckdraw.domain.HotKeyword;
import com.solretec.luckdraw.domain.LotteryType;
import com.solretec.luckdraw.domain.ParticipateType;

import java.util.ArrayList;

public class GameAdapter extends BaseAdapter {
    private ArrayList<HotKeyword> hotPrizeInfos;
    private ArrayList<ParticipateType> productTypePrizeInfos;
    private ArrayList<LotteryType> lotteryTypePrizeInfos;
    private LayoutInflater layoutInflater;
    /**
     * Six color resource ids, cycled by position for hot keywords only.
     */
    private Integer colorArray[];
    private Context context;

    public GameAdapter(Context context, ArrayList<HotKeyword> hotPrizeInfos,
            ArrayList<ParticipateType> productTypePrizeInfos,
            ArrayList<LotteryType> lotteryTypePrizeInfos) {
        colorArray = new Integer[] { R.color.color_1, R.color.color_2,
                R.color.color_3, R.color.color_4, R.color.color_5,
                R.color.color_6 };
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.hotPrizeInfos = hotPrizeInfos;
        this.productTypePrizeInfos = productTypePrizeInfos;
        this.lotteryTypePrizeInfos = lotteryTypePrizeInfos;
    }

    @Override
    public int getCount() {
        // With all three lists null the count is 0 and getView is never asked for a row.
        return hotPrizeInfos != null ? hotPrizeInfos.size()
                : productTypePrizeInfos != null ? productTypePrizeInfos.size()
                        : lotteryTypePrizeInfos != null ? lotteryTypePrizeInfos
                                .size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is never reused.
        View view = layoutInflater.inflate(R.layout.activity_game_item, null);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        if (hotPrizeInfos != null) {
            tv_name.setText(hotPrizeInfos.get(position).getKeyword());
            // Cycles the six colors: position 8 gives index 2, so the keyword is drawn in color_3.
            int colorPoi = position % 6;
            tv_name.setTextColor(context.getResources().getColor(
                    colorArray[colorPoi]));
        } else if (productTypePrizeInfos != null) {
            // Reached only when hotPrizeInfos is null, matching the order getCount uses, so
            // positions stay within this list.
            tv_name.setText(productTypePrizeInfos.get(position)
                    .getParticipateTypeName());
            tv_name.setTextColor(context.getResources().getColor(
                    R.color.game_content_color));
        } else if (lotteryTypePrizeInfos != null) {
            tv_name.setText(lotteryTypePrizeInfos.get(position)
                    .getPrizeTypeName());
            tv_name.setTextColor(context.getResources().getColor(
                    R.color.game_content_color));
        }
        return view;
    }

}
