/*
 * Binds lottery entries into rows with author nickname, title, current price, days remaining and
 * an image, then adds source details in one of two styles picked by the className string. For
 * "LotteryFragment" the text source label is hidden and a source icon is shown; for
 * "OtherFragment" the icon is hidden and setSource writes a text label and adjusts the price and
 * count views by source code. Images come from a shared bitmap cache first and otherwise through
 * the Volley image loader, and getDay turns the end time into a whole-day countdown.
 */
package com.solretec.luckdraw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solretec.luckdraw.R;
import com.solretec.luckdraw.domain.LotteryListInfo;
import com.solretec.luckdraw.utils.BitmapLruCache;
import com.solretec.luckdraw.utils.LeftImgLoadListener;
import com.solretec.luckdraw.volley.MyVolley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 抽奖游戏列表适配
 */
public class GameListAdapter extends BaseAdapter {
    private ArrayList<LotteryListInfo> lotteryList;
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Selects the source display style in getView; only "LotteryFragment" and "OtherFragment" are
     * matched, and any other value skips both source branches.
     */
    private String className;

    public GameListAdapter(Context context,
            ArrayList<LotteryListInfo> lotteryList, String className) {
        layoutInflater = LayoutInflater.from(context);
        this.lotteryList = lotteryList;
        this.context = context;
        this.className = className;
    }

    @Override
    public int getCount() {
        return lotteryList.size();
    }

    @Override
    public Object getItem(int position) {
        return lotteryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Views are looked up only when a row is inflated; recycled rows reuse the ViewHolder from
        // their tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.gamelistadapter, null);
            viewHolder = new ViewHolder();
            viewHolder.img_content = (ImageView) convertView
                    .findViewById(R.id.img_content);
            viewHolder.tv_title = (TextView) convertView
                    .findViewById(R.id.tv_title);
            viewHolder.tv_content = (TextView) convertView
                    .findViewById(R.id.tv_content);
            viewHolder.tv_money = (TextView) convertView
                    .findViewById(R.id.tv_money);
            viewHolder.tv_time = (TextView) convertView
                    .findViewById(R.id.tv_time);
            viewHolder.tv_source = (TextView) convertView
                    .findViewById(R.id.tv_source);
            viewHolder.img_source = (ImageView) convertView
                    .findViewById(R.id.img_source);
            viewHolder.tv_priceinfo = (TextView) convertView
                    .findViewById(R.id.tv_priceinfo);
            viewHolder.tv_left_num = (TextView) convertView
                    .findViewById(R.id.tv_left_num);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LotteryListInfo lotteryListInfo = lotteryList.get(position);
        viewHolder.tv_title.setText(lotteryListInfo.getAuthorNickName());
        viewHolder.tv_content.setText(lotteryListInfo.getLotteryTitle());
        viewHolder.tv_money.setText(lotteryListInfo.getCurrentPrice());
        // Shows a countdown string such as "剩余3天" computed from the end time; an unparsable time
        // shows an empty string.
        viewHolder.tv_time.setText(getDay(lotteryListInfo.getLotteryEndtime()));
        /* 填充图片数据 */
        loadListImg(lotteryListInfo.getImageUrl(), viewHolder.img_content);
        if ("LotteryFragment".equals(className)) {
            viewHolder.tv_source.setVisibility(View.GONE);
            setSourceImg(viewHolder.img_source,
                    lotteryListInfo.getLotterySourceID());
        } else if ("OtherFragment".equals(className)) {
            viewHolder.img_source.setVisibility(View.GONE);
            setSource(lotteryListInfo, viewHolder);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView img_content;
        TextView tv_title;
        TextView tv_content;
        TextView tv_money;
        TextView tv_time;
        TextView tv_source;
        ImageView img_source;
        TextView tv_priceinfo;
        TextView tv_left_num;
    }

    /**
     * 加载图片
     * 
     * @param imgUrl
     * @param img
     */
    private void loadListImg(String imgUrl, ImageView img) {
        // With no URL nothing is loaded and the ImageView goes back to the layout's placeholder.
        if (TextUtils.isEmpty(imgUrl)) {
            img.setImageResource(R.drawable.exchange_list_img_loading);
            return;
        }
        // A cached bitmap is used only if it has not been recycled, since drawing a recycled
        // bitmap throws; otherwise the URL is requested through Volley.
        Bitmap listBmp = BitmapLruCache.getBitmapLruCache().get(imgUrl);
        if (listBmp != null && !listBmp.isRecycled()) {
            img.setImageBitmap(listBmp);
        } else {
            // LeftImgLoadListener gets the view, the URL and the loading drawable, and receives
            // Volley's response for this URL.
            MyVolley.getImageLoader().get(
                    imgUrl,
                    new LeftImgLoadListener(context, img, imgUrl,
                            R.drawable.exchange_list_img_loading));
        }
    }

    /**
     * 显示其他类型
     * 
     * @param lotteryListInfo
     * @param viewHolder
     */
    private void setSource(LotteryListInfo lotteryListInfo, ViewHolder viewHolder) {
        // Reset first: a recycled row last bound as "06", "05", "08" or "09" would otherwise keep
        // a visible count or a hidden price, and one last bound as "03" or "04" its original price.
        viewHolder.tv_left_num.setVisibility(View.INVISIBLE);
        viewHolder.tv_money.setVisibility(View.VISIBLE);
        viewHolder.tv_priceinfo.setVisibility(View.VISIBLE);
        viewHolder.tv_priceinfo.setText("");
        // Codes "03", "04" and "07" show the current price with a ￥ prefix in red; "03" and "04"
        // also show the original price struck through; "05", "08" and "09" hide both prices; "06"
        // hides them and shows the remaining count instead; "01", "02" and "11" only set the
        // label.
        String lotterySourceID = lotteryListInfo.getLotterySourceID();
        if ("01".equals(lotterySourceID)) {
            viewHolder.tv_source.setText("微博");
        } else if ("02".equals(lotterySourceID)) {
            viewHolder.tv_source.setText("微信");
        } else if ("03".equals(lotterySourceID)) {
            viewHolder.tv_source.setText("免费奖品");
            viewHolder.tv_money
                    .setText("￥" + lotteryListInfo.getCurrentPrice());
            viewHolder.tv_money.setTextColor(Color.parseColor("#ea4426"));
            viewHolder.tv_priceinfo.setText("￥" + lotteryListInfo.getPriceInfo());
            // ORs the strike-through bit into the existing paint flags, so any flags already set
            // stay set.
            viewHolder.tv_priceinfo.getPaint().setFlags(
                    viewHolder.tv_priceinfo.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else if ("04".equals(lotterySourceID)) {
            viewHolder.tv_source.setText("美食");
            viewHolder.tv_money
                    .setText("￥" + lotteryListInfo.getCurrentPrice());
            viewHolder.tv_money.setTextColor(Color.parseColor("#ea4426"));
            viewHolder.tv_priceinfo.setText("￥" + lotteryListInfo.getPriceInfo());
            viewHolder.tv_priceinfo.getPaint().setFlags(
                    viewHolder.tv_priceinfo.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else if ("05".equals(lotterySourceID)) {
            viewHolder.tv_source.setText("兑换积分");
            viewHolder.tv_money.setVisibility(View.INVISIBLE);
            viewHolder.tv_priceinfo.setVisibility(View.INVISIBLE);
        } else if ("06".equals(lotterySourceID)) {
            viewHolder.tv_source.setText("优惠券");
            viewHolder.tv_priceinfo.setVisibility(View.INVISIBLE);
            viewHolder.tv_money.setVisibility(View.INVISIBLE);
            viewHolder.tv_left_num.setVisibility(View.VISIBLE);
            // The count is wrapped in a font tag so only the number is red: a left count of 12
            // reads 还有12张 with just 12 colored.
            viewHolder.tv_left_num.setText(Html.fromHtml("还有"
                    + "<font color='#ea4426'>"
                    + lotteryListInfo.getLeftCount() + "</font>张"));
        } else if ("07".equals(lotterySourceID)) {
            viewHolder.tv_source.setText("现金话费");
            viewHolder.tv_money
                    .setText("￥" + lotteryListInfo.getCurrentPrice());
            viewHolder.tv_money.setTextColor(Color.parseColor("#ea4426"));
            viewHolder.tv_priceinfo.setVisibility(View.INVISIBLE);
        } else if ("08".equals(lotterySourceID)) {
            viewHolder.tv_source.setText("免费试用");
            viewHolder.tv_money.setVisibility(View.INVISIBLE);
            viewHolder.tv_priceinfo.setVisibility(View.INVISIBLE);
        } else if ("09".equals(lotterySourceID)) {
            viewHolder.tv_source.setText("综合");
            viewHolder.tv_money.setVisibility(View.INVISIBLE);
            viewHolder.tv_priceinfo.setVisibility(View.INVISIBLE);
        } else if ("11".equals(lotterySourceID)) {
            viewHolder.tv_source.setText("找抽自有");
        }
    }

    private void setSourceImg(ImageView img, String sourceId) {
        // A null or empty id returns before touching the background; ids other than "01", "02" and
        // "11" get the default icon.
        if (TextUtils.isEmpty(sourceId)) {
            return;
        }
        if ("01".equals(sourceId)) {
            img.setBackgroundResource(R.drawable.list_sina_icon);
        } else if ("02".equals(sourceId)) {
            img.setBackgroundResource(R.drawable.list_weixin_icon);
        } else if ("11".equals(sourceId)) {
            img.setBackgroundResource(R.drawable.list_zhaochou_icon);
        } else {
            img.setBackgroundResource(R.drawable.list_default_icon);
        }
    }

    /**
     * 处理时间显示的格式
     * 
     * @param time
     * @return
     */
    private String getDay(String time) {
        // Stays empty if parsing or any later step throws.
        String day = "";
        try {
            // Expects year/month/day hour:minute:second separated by slashes and colons; a null or
            // differently formatted time makes parse throw, and the method returns the empty
            // string.
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy/MM/dd HH:mm:ss");
            long millionSeconds = formatter.parse(time).getTime();// 毫秒
            Long nowTime = System.currentTimeMillis();
            // An end time already passed, even by one millisecond, shows 0 days; an end time
            // exactly equal to now falls to the else branch.
            if (nowTime - millionSeconds > 0) {
                day = "剩余0天";
            } else {
                // The divisions by 1000, 60 and 60 are on longs, so the remainder is cut to whole
                // hours before dividing by 24.0: 90 h 59 min becomes 90 h, which is 3.75 days.
                float newDay = (float) ((millionSeconds - nowTime) / 1000 / 60 / 60 / 24.0);
                // This test is newDay < 2, so anything under two days, including under one, shows
                // 1 day; otherwise the value is truncated, so 3.75 shows 3.
                if ((newDay - 1) < 1) {
                    day = "剩余1天";
                } else {
                    day = "剩余" + (int)newDay + "天";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return day;
    }
}
