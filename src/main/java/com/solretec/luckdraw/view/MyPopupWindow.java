/*
 * Shows a bottom popup with three linked wheels for province, city and town, filled from
 * DialogCityDBUtil queries and preselected to match the address parts passed in. Scrolling the
 * province wheel reloads the city and town wheels, and scrolling the city wheel reloads the towns.
 * Moving the town wheel copies that town's desc and pcode into the public fields. Confirm hands
 * desc and pcode to the listener with the layout id, and both buttons dismiss, which shuts down
 * the database opened during construction.
 */
package com.solretec.luckdraw.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solretec.luckdraw.R;
import com.solretec.luckdraw.db.DialogCityDBUtil;
import com.solretec.luckdraw.domain.DialogCityInfo;

import java.util.ArrayList;
import java.util.List;

public class MyPopupWindow extends PopupWindow {
    private WheelView province;
    private WheelView city;
    private WheelView town;
    private List<String> pros;
    private List<String> cities;
    /**
     * Counties of the current city, in the same order as the town wheel's items, so a town index
     * reads its DialogCityInfo directly from here.
     */
    private List<DialogCityInfo> countyInfo;
    /**
     * Dash-separated text of the selected town, whose first three parts line up with province,
     * city and town during preselection; always set together with pcode.
     */
    public String desc;
    public String pcode;
    private View mPopView;
    private GetPickResultListener getPickResultListener;
    private Context context;
    /**
     * Address parts; initPickCityWindow compares indexes 0 to 2 with the province, city and town
     * parts of each desc.
     */
    private String[] args;

    /**
     * Confirm stores desc split on "-" here, so "A-B-C" becomes {"A", "B", "C"}.
     */
    public void setAdressArrs(String[] adressArrs) {
        this.args = adressArrs;
    }

    /**
     * Inflation constructor: builds no content, wheels or listeners, so only the other constructor
     * yields a working picker.
     */
    public MyPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The layout behind layoutId must contain tv_catt_ok and the three wheels; layoutId is passed
     * back in onGetResult so one listener can tell several popups apart.
     */
    public MyPopupWindow(final Activity context, final GetPickResultListener getPickResultListener, final int layoutId, final String[] adressArrs) {
        super(context);
        this.args = adressArrs;
        this.getPickResultListener = getPickResultListener;
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPopView = inflater.inflate(layoutId, null);
        TextView tv_catt_cancle = (TextView) mPopView.findViewById(R.id.tv_catt_cancle);
        // The cancel view is optional in the layout, unlike tv_catt_ok, which is used without a
        // null check.
        if(tv_catt_cancle != null){
            tv_catt_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyPopupWindow.this.dismiss();
                    getPickResultListener.showJianTou();
                }
            });
        }
        TextView tv_catt_ok= (TextView) mPopView.findViewById(R.id.tv_catt_ok);
        tv_catt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //confirm按钮的点击事件
                MyPopupWindow.this.setAdressArrs(desc.split("-"));
                // Reports desc and pcode as a two-element array before dismissing, then calls
                // showJianTou once the window is closed.
                getPickResultListener.onGetResult(new Object[]{desc,pcode},layoutId);
                MyPopupWindow.this.dismiss();
                getPickResultListener.showJianTou();
            }
        });
        this.setContentView(mPopView);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        //设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(false);
        //设置拉出动画
        this.setAnimationStyle(R.style.AnimBottom);
        this.setOutsideTouchable(true);
        //实例化选择地址
        initPickCityWindow(mPopView,context);
    }

    /**
     * Preselects each wheel in turn: a province matching args[0], then among its cities one
     * matching args[1], then among that city's counties one matching args[2]; each query uses the
     * names chosen before it.
     */
    private void initPickCityWindow(View PopView, Context context) {
        int provinceCurrentId;
        int cityCurrentId;

        province = (WheelView) PopView.findViewById(R.id.province);
        city = (WheelView) PopView.findViewById(R.id.city);
        town = (WheelView) PopView.findViewById(R.id.town);

        DialogCityDBUtil.initDialogCityDB(context);

        // Falls back to the first province when nothing matches; if several match, the last one
        // wins because the loop does not stop.
        provinceCurrentId =0;
        pros = new ArrayList<String>();
        List<DialogCityInfo> provinceInfos = DialogCityDBUtil.getAllProInfo(context);
        for (int i = 0; i < provinceInfos.size(); i++) {
            DialogCityInfo info = provinceInfos.get(i);
            pros.add(info.getName());
            if (info.getDesc().split("-")[0].trim().equals(args[0].trim())) {
                provinceCurrentId = i;
            }
        }

        //根据对应id判断item
        province.setAdapter(new ArrayWheelAdapter<String>(pros, pros.size()));
        province.setCurrentItem(provinceCurrentId);
        province.setLabel(null);
        // 添加change事件
        province.addScrollingListener(privinceScrollListener);

        cities = new ArrayList<String>();
        List<DialogCityInfo> cityInfos = DialogCityDBUtil.getCityInfo(context, pros.get(provinceCurrentId));
        // Without a match the middle city is kept, e.g. 7 cities give index 3.
        cityCurrentId = cityInfos.size()/2;
        for (int i=0; i < cityInfos.size(); i++) {
            DialogCityInfo info = cityInfos.get(i);
            cities.add(info.getName());
            // Compares the second dash part of each city's desc with args[1], both trimmed.
            if (info.getDesc().split("-")[1].trim().equals(args[1].trim())) {
                cityCurrentId = i;
            }
        }

        city.setAdapter(new ArrayWheelAdapter<String>(cities, 6));
        city.setCurrentItem(cityCurrentId);
        city.addScrollingListener(cityScrollListener);

        int townCurrentId;
        // Counties are looked up by the province and city names just selected, so the town wheel
        // belongs to the preselected city.
        countyInfo = DialogCityDBUtil.getCountyInfo(context, pros.get(provinceCurrentId),
                cities.get(cityCurrentId));
        ArrayList<String> towns = new ArrayList<String>();
        townCurrentId = countyInfo.size()/2;
        for (int i=0; i < countyInfo.size(); i++) {
            towns.add(countyInfo.get(i).getName());
            if (countyInfo.get(i).getDesc().split("-")[2].trim().equals(args[2].trim())) {
                townCurrentId = i;
            }
        }

        town.setAdapter(new ArrayWheelAdapter<String>(towns, 6));
        town.setCurrentItem(townCurrentId);
        town.addChangingListener(new TownListener());
        //获取默认的district_id和desc
        DialogCityInfo dc = countyInfo.get(townCurrentId);
        desc = dc.getDesc();
        pcode = dc.getPcode();
    }

    /**
     * Listener for privince, once changed , get current city items and set as city adapter
     */
    OnWheelScrollListener privinceScrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {

        }
        // Reloads the cities of the newly selected province, selects the middle one, then loads
        // that city's counties and selects the middle town; e.g. 5 cities and 4 counties select
        // indexes 2 and 2.
        public void onScrollingFinished(WheelView wheel) {
            int currentItemId = province.getCurrentItem();
            String currentProvince = pros.get(currentItemId);
            cities = DialogCityDBUtil.getCityInfoStr(context, currentProvince);
            city.setAdapter(new ArrayWheelAdapter<String>(cities,cities.size()));
            int cityCurrentId = cities.size()/2;
            city.setCurrentItem(cityCurrentId);
            //查询区县信息
            if(null != cities && cities.size() >0){
                // Same middle index as the city wheel's selection above, so the town wheel lists
                // counties of the city shown.
                String currentCity = cities.get(cities.size()/2);
                countyInfo = DialogCityDBUtil.getCountyInfo(context, currentProvince,
                        currentCity);
                ArrayList<String> towns = new ArrayList<String>();
                for (int i=0; i < countyInfo.size(); i++) {
                    towns.add(countyInfo.get(i).getName());
                }

                town.setAdapter(new ArrayWheelAdapter<String>(towns, towns.size()));
                town.setCurrentItem(towns.size()/2);
                // Each scroll registers another TownListener; all of them read the current
                // countyInfo and write the same two fields.
                town.addChangingListener(new TownListener());
                if(countyInfo.size() >0){
                    DialogCityInfo dc = countyInfo.get(towns.size()/2);
                    desc = dc.getDesc();
                    pcode = dc.getPcode();
                }else{
                    countyInfo = DialogCityDBUtil.getCountyInfo(context, currentProvince, currentCity);
                    ArrayList<String> towns2 = new ArrayList<String>();
                    for (int i=0; i < countyInfo.size(); i++) {
                        towns2.add(countyInfo.get(i).getName());
                    }

                    town.setAdapter(new ArrayWheelAdapter<String>(towns2, towns2.size()));
                    town.setCurrentItem(towns2.size()/2);
                    town.addChangingListener(new TownListener());
                    DialogCityInfo dc;
                    // On an empty list get(0) throws, and the early return keeps desc and pcode
                    // from the previously selected town.
                    try {
                        dc = countyInfo.get(towns2.size() / 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    desc = dc.getDesc();
                    pcode = dc.getPcode();
                }
            }
        }
    };

    /**
     * Keeps desc and pcode in step with the town wheel; newValue indexes countyInfo, which holds
     * the wheel's items in the same order.
     */
    private class TownListener implements OnWheelChangedListener {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            DialogCityInfo dc = countyInfo.get(newValue);
            desc = dc.getDesc();
            pcode = dc.getPcode();
        }
    }
    /**
     * Listener for city, once changed, get countries of the city and set as area adapter
     */
    OnWheelScrollListener cityScrollListener = new OnWheelScrollListener() {

        public void onScrollingStarted(WheelView wheel) {

        }

        // Reloads the counties of the selected city under the selected province and moves the town
        // wheel to the middle entry; with no counties desc and pcode keep their previous values.
        public void onScrollingFinished(WheelView wheel) {
            String ct = cities.get(city.getCurrentItem());
            String prov = pros.get(province.getCurrentItem());
            countyInfo = DialogCityDBUtil.getCountyInfo(context, prov,ct);
            ArrayList<String> towns = new ArrayList<String>();
            for (int i=0; i < countyInfo.size(); i++) {
                towns.add(countyInfo.get(i).getName());
            }

            town.setAdapter(new ArrayWheelAdapter<String>(towns, towns.size()));
            town.setCurrentItem(towns.size()/2);
            town.addChangingListener(new TownListener());
            if(countyInfo != null && countyInfo.size() >0){
                DialogCityInfo dc = countyInfo.get(towns.size()/2);
                desc = dc.getDesc();
                pcode = dc.getPcode();
            }
        }
    };

    /**
     * Runs for both cancel and confirm, so the database opened in initPickCityWindow is shut down
     * whenever the popup closes through dismiss.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        DialogCityDBUtil.shutDownDatabase();
    }
}
