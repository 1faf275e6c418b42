/*
 * Shows a row of campaign entries, one view per CampaignType, each with the campaign name, an icon
 * chosen by campaign ID and a pressable background chosen by list position. Images are first read
 * as PNG files from a folder under the FileUtils storage path; bundled drawables are used when a
 * file is absent. getView binds each row through the shared viewHolder field, which setImage and
 * setBackground then draw into. Tapping a row's btn_back starts the activity that setClassLabel
 * picks for the campaign ID.
 */
package com.solretec.luckdraw.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solretec.luckdraw.R;
import com.solretec.luckdraw.activity.BusinessCampaignActivity;
import com.solretec.luckdraw.activity.EndCampaignActivity;
import com.solretec.luckdraw.activity.HomeActivity;
import com.solretec.luckdraw.activity.LotteryCampaignActivity;
import com.solretec.luckdraw.activity.TodayCampaignActivity;
import com.solretec.luckdraw.activity.WeiboCampaignActivity;
import com.solretec.luckdraw.domain.CampaignType;
import com.solretec.luckdraw.utils.FileUtils;

import java.io.File;
import java.util.List;

public class HorizontalAdapter extends BaseAdapter {

	private Context context;
	private List<CampaignType> campaignTypes;
	/**
	 * Overwritten with the current row's ID on every getView call. Click handling reads the ID
	 * from the list instead.
	 */
	private String campaignID;

	/**
	 * The holder of the row being bound right now. getView reassigns it on every call, and
	 * setImage and setBackground write through it, so it only means something during a getView
	 * call.
	 */
	ViewHolder viewHolder;

	public HorizontalAdapter(List<CampaignType> campaignTypes, Context context) {
		this.campaignTypes = campaignTypes;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The list must be non-null, since its size is read directly. An empty list yields no
		// rows.
		return campaignTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return campaignTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item ID, so IDs follow list order, not campaign identity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a fresh row inflates the layout and looks up its three views. A recycled row reuses
		// the holder kept in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the root layout params from the XML are not resolved
			// against the list.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_home_horizontal_item, null);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);

			viewHolder.tv = (TextView) convertView.findViewById(R.id.tv);
			viewHolder.btn_back = (ImageView) convertView
					.findViewById(R.id.btn_back);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		campaignID = campaignTypes.get(position).getCampaignID();
		viewHolder.tv.setText(campaignTypes.get(position).getCampaignName());
		// Order matters: viewHolder must already point at this row's holder, because these helpers
		// draw into it instead of taking views as arguments.
		setImage(campaignID);
		setBackground(position);

		// A new listener replaces any earlier one on each bind, so a recycled view launches the
		// campaign it now shows.
		viewHolder.btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item is read again at click time using the captured position. If the list
				// changed after binding, the click uses whatever entry now sits at that index.
				CampaignType campaignType = campaignTypes.get(position);
				if (campaignType != null) {
					String ID = campaignType.getCampaignID();

					String tag = campaignType.getCampaignName();
					Intent intent = new Intent();

					setClassLabel(intent, ID);

					// The target activity receives the campaign ID under "campaignID" and the
					// campaign name under "label".
					intent.putExtra("campaignID", ID);
					intent.putExtra("label", tag);

					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Maps a campaign ID to the activity the Intent opens. "02" and "03" go to
	 * WeiboCampaignActivity, "04" and "05" to LotteryCampaignActivity, "06" to
	 * TodayCampaignActivity and "07" to EndCampaignActivity. "08" through "14" go to
	 * BusinessCampaignActivity, and for those the context is cast to HomeActivity and getLeftArray
	 * is called first. Rows with those IDs therefore need an adapter built with a HomeActivity.
	 * Any other ID leaves the Intent without a target class.
	 */
	private void setClassLabel(Intent intent, String ID){
		if ("02".equals(ID)) {
			intent.setClass(context, WeiboCampaignActivity.class);
		} else if ("03".equals(ID)) {
			intent.setClass(context, WeiboCampaignActivity.class);
		} else if ("04".equals(ID)) {
			intent.setClass(context, LotteryCampaignActivity.class);
		} else if ("05".equals(ID)) {
			intent.setClass(context, LotteryCampaignActivity.class);
		} else if ("06".equals(ID)) {
			intent.setClass(context, TodayCampaignActivity.class);
		} else if ("07".equals(ID)) {
			intent.setClass(context, EndCampaignActivity.class);
		} else if ("08".equals(ID)) {
			((HomeActivity) context).getLeftArray();
			intent.setClass(context, BusinessCampaignActivity.class);
		} else if ("09".equals(ID)) {
			((HomeActivity) context).getLeftArray();
			intent.setClass(context, BusinessCampaignActivity.class);
		} else if ("10".equals(ID)) {
			((HomeActivity) context).getLeftArray();
			intent.setClass(context, BusinessCampaignActivity.class);
		} else if ("11".equals(ID)) {
			((HomeActivity) context).getLeftArray();
			intent.setClass(context, BusinessCampaignActivity.class);
		} else if ("12".equals(ID)) {
			((HomeActivity) context).getLeftArray();
			intent.setClass(context, BusinessCampaignActivity.class);
		} else if ("13".equals(ID)) {
			((HomeActivity) context).getLeftArray();
			intent.setClass(context, BusinessCampaignActivity.class);
		}  else if ("13".equals(ID)) {
			((HomeActivity) context).getLeftArray();
			intent.setClass(context, BusinessCampaignActivity.class);
		} else if ("14".equals(ID)) {
			((HomeActivity) context).getLeftArray();
			intent.setClass(context, BusinessCampaignActivity.class);
		}
	}
	
    /**
     * Chooses the icon for a campaign ID. For example, ID "04" tries index_navigation_prize.png
     * from storage and uses R.drawable.index_navigation_prize if that file is missing. An ID
     * outside "02" to "14" sets nothing, so a recycled row keeps the icon it had.
     */
    private void setImage(String ID){
    	// Comparisons are written constant first, so a null ID matches no branch instead of
    	// throwing.
    	if ("02".equals(ID)) {
    		Drawable db = loadSDImg("index_navigation_weibo.png");
    		if(db != null){
    			viewHolder.iv.setBackgroundDrawable(db);
    		}else{
    			viewHolder.iv.setBackgroundResource(R.drawable.index_navigation_weibo);
    		}
		} else if ("03".equals(ID)) {
    		Drawable db = loadSDImg("index_navigation_weixin.png");
    		if(db != null){
    			viewHolder.iv.setBackgroundDrawable(db);
    		}else{
    			viewHolder.iv.setBackgroundResource(R.drawable.index_navigation_weixin);
    		}
		}else if ("04".equals(ID)) {
    		Drawable db = loadSDImg("index_navigation_prize.png");
    		if(db != null){
    			viewHolder.iv.setBackgroundDrawable(db);
    		}else{	
				viewHolder.iv.setBackgroundResource(R.drawable.index_navigation_prize);
    		}
		}else if ("05".equals(ID)) {
    		Drawable db = loadSDImg("index_navigation_start.png");
    		if(db != null){
    			viewHolder.iv.setBackgroundDrawable(db);
    		}else{	
    			viewHolder.iv.setBackgroundResource(R.drawable.index_navigation_start);
    		}
		}else if ("06".equals(ID)) {
    		Drawable db = loadSDImg("index_navigation_new.png");
    		if(db != null){
    			viewHolder.iv.setBackgroundDrawable(db);
    		}else{	
    			viewHolder.iv.setBackgroundResource(R.drawable.index_navigation_new);
    		}
		} else if ("07".equals(ID)) {
	    	Drawable db = loadSDImg("index_navigation_finish.png");
    		if(db != null){
    			viewHolder.iv.setBackgroundDrawable(db);
    		}else{	
    			viewHolder.iv.setBackgroundResource(R.drawable.index_navigation_finish);
    		}
		}else if ("08".equals(ID)) {
	    	Drawable db = loadSDImg("index_navigation_free_prize.png");
    		if(db != null){
    			viewHolder.iv.setBackgroundDrawable(db);
    		}else{	
    			viewHolder.iv.setBackgroundResource(R.drawable.index_navigation_free_prize);
    		}
		}else if ("09".equals(ID)) {
	    	Drawable db = loadSDImg("index_navigation_food.png");
    		if(db != null){
    			viewHolder.iv.setBackgroundDrawable(db);
    		}else{	
    			viewHolder.iv.setBackgroundResource(R.drawable.index_navigation_food);
    		}
		}else if ("10".equals(ID)) {
	    	Drawable db = loadSDImg("index_navigation_redeem_points.png");
    		if(db != null){
    			viewHolder.iv.setBackgroundDrawable(db);
    		}else{	
    			viewHolder.iv.setBackgroundResource(R.drawable.index_navigation_redeem_points);
    		}
		}else if ("11".equals(ID)) {
	    	Drawable db = loadSDImg("index_navigation_coupon.png");
    		if(db != null){
    			viewHolder.iv.setBackgroundDrawable(db);
    		}else{	
    			viewHolder.iv.setBackgroundResource(R.drawable.index_navigation_coupon);
    		}
		}else if ("12".equals(ID)) {
	    	Drawable db = loadSDImg("index_navigation_cash_calls.png");
    		if(db != null){
    			viewHolder.iv.setBackgroundDrawable(db);
    		}else{
    			viewHolder.iv.setBackgroundResource(R.drawable.index_navigation_cash_calls);
    		}
		}else if ("13".equals(ID)) {
	    	Drawable db = loadSDImg("index_navigation_free_trial.png");
    		if(db != null){
    			viewHolder.iv.setBackgroundDrawable(db);
    		}else{
    			viewHolder.iv.setBackgroundResource(R.drawable.index_navigation_free_trial);
    		}
		}else if ("14".equals(ID)) {
	    	Drawable db = loadSDImg("index_navigation_complex.png");
    		if(db != null){
    			viewHolder.iv.setBackgroundDrawable(db);
    		}else{
    			viewHolder.iv.setBackgroundResource(R.drawable.index_navigation_complex);
    		}
		}
    }
	
	/**
	 * Picks btn_back's background by row position, not by campaign ID. Position 0 uses the bg_01
	 * pair and position 12 uses the bg_13 pair. Positions 13 and above reach the default case and
	 * leave the background as it was.
	 */
	private void setBackground(int position) {
		switch (position) {
		case 0:
			index_navigation_01(viewHolder.btn_back);
			break;

		case 1:
			index_navigation_02(viewHolder.btn_back);
			break;

		case 2:
			index_navigation_03(viewHolder.btn_back);
			break;

		case 3:
			index_navigation_04(viewHolder.btn_back);
			break;

		case 4:
			index_navigation_05(viewHolder.btn_back);
			break;

		case 5:
			index_navigation_06(viewHolder.btn_back);
			break;

		case 6:
			index_navigation_07(viewHolder.btn_back);
			break;

		case 7:
			index_navigation_08(viewHolder.btn_back);
			break;

		case 8:
			index_navigation_09(viewHolder.btn_back);
			break;

		case 9:
			index_navigation_10(viewHolder.btn_back);
			break;

		case 10:
			index_navigation_11(viewHolder.btn_back);
			break;

		case 11:
			index_navigation_12(viewHolder.btn_back);
			break;

		case 12:
			index_navigation_13(viewHolder.btn_back);
			break;

		default:
			break;
		}
	}

	/**
	 * Loads the normal and pressed images for slot 01 from storage. If either file is missing,
	 * both are replaced by bundled resources, so a button never mixes a stored image with a
	 * bundled one. index_navigation_02 through _13 follow the same pattern with their own file and
	 * resource names.
	 */
	private void index_navigation_01(ImageView imgbtn) {
		Drawable up = loadSDImg("index_navigation_bg_01.png");
		Drawable down = loadSDImg("index_navigation_bg_01_on.png");
		if (up == null || down == null) {
			up = context.getResources().getDrawable(
					R.drawable.index_navigation_bg_01);
			down = context.getResources().getDrawable(
					R.drawable.index_navigation_bg_01_on);
		}
		imgbtn.setBackgroundDrawable(testSelector(up, down));
		
	}

	private void index_navigation_02(ImageView imgbtn) {
		Drawable up = loadSDImg("index_navigation_bg_02.png");
		Drawable down = loadSDImg("index_navigation_bg_02_on.png");
		if (up == null || down == null) {
			up = context.getResources().getDrawable(
					R.drawable.index_navigation_bg_02);
			down = context.getResources().getDrawable(
					R.drawable.index_navigation_bg_02_on);
		}
		imgbtn.setBackgroundDrawable(testSelector(up, down));
	}

	private void index_navigation_03(ImageView imgbtn) {
		Drawable up = loadSDImg("index_navigation_bg_03.png");
		Drawable down = loadSDImg("index_navigation_bg_03_on.png");
		if (up == null || down == null) {
			up = context.getResources().getDrawable(
					R.drawable.index_navigation_bg_03);
			down = context.getResources().getDrawable(
					R.drawable.index_navigation_bg_03_on);
		}
		imgbtn.setBackgroundDrawable(testSelector(up, down));
	}

	private void index_navigation_04(ImageView imgbtn) {
		Drawable up = loadSDImg("index_navigation_bg_04.png");
		Drawable down = loadSDImg("index_navigation_bg_04_on.png");
		if (up == null || down == null) {
			up = context.getResources().getDrawable(
					R.drawable.index_navigation_bg_04);
			down = context.getResources().getDrawable(
					R.drawable.index_navigation_bg_04_on);
		}
		imgbtn.setBackgroundDrawable(testSelector(up, down));
	}

	private void index_navigation_05(ImageView imgbtn) {
		Drawable up = loadSDImg("index_navigation_bg_05.png");
		Drawable down = loadSDImg("index_navigation_bg_05_on.png");
		if (up == null || down == null) {
			up = context.getResources().getDrawable(
					R.drawable.index_navigation_bg_05);
			down = context.getResources().getDrawable(
					R.drawable.index_navigation_bg_05_on);
		}
		imgbtn.setBackgroundDrawable(testSelector(up, down));
	}

	private void index_navigation_06(ImageView imgbtn) {
		Drawable up = loadSDImg("index_navigation_bg_06.png");
		Drawable down = loadSDImg("index_navigation_bg_06_on.png");
		if (up == null || down == null) {
			up = context.getResources().getDrawable(
					R.drawable.index_navigation_bg_06);
			down = context.getResources().getDrawable(
					R.drawable.index_navigation_bg_06_on);
		}
		imgbtn.setBackgroundDrawable(testSelector(up, down));
	}

	private void index_navigation_07(ImageView imgbtn) {
		Drawable up = loadSDImg("index_navigation_bg_07.png");
		Drawable down = loadSDImg("index_navigation_bg_07_on.png");
		if (up == null || down == null) {
			up = context.getResources().getDrawable(
					R.drawable.index_navigation_bg_07);
			down = context.getResources().getDrawable(
					R.drawable.index_navigation_bg_07_on);
		}
		imgbtn.setBackgroundDrawable(testSelector(up, down));
	}

	private void index_navigation_08(ImageView imgbtn) {
		Drawable up = loadSDImg("index_navigation_bg_08.png");
		Drawable down = loadSDImg("index_navigation_bg_08_on.png");
		if (up == null || down == null) {
			up = context.getResources().getDrawable(
					R.drawable.index_navigation_bg_08);
			down = context.getResources().getDrawable(
					R.drawable.index_navigation_bg_08_on);
		}
		imgbtn.setBackgroundDrawable(testSelector(up, down));
	}

	private void index_navigation_09(ImageView imgbtn) {
		Drawable up = loadSDImg("index_navigation_bg_09.png");
		Drawable down = loadSDImg("index_navigation_bg_09_on.png");
		if (up == null || down == null) {
			up = context.getResources().getDrawable(
					R.drawable.index_navigation_bg_09);
			down = context.getResources().getDrawable(
					R.drawable.index_navigation_bg_09_on);
		}
		imgbtn.setBackgroundDrawable(testSelector(up, down));
	}

	private void index_navigation_10(ImageView imgbtn) {
		Drawable up = loadSDImg("index_navigation_bg_10.png");
		Drawable down = loadSDImg("index_navigation_bg_10_on.png");
		if (up == null || down == null) {
			up = context.getResources().getDrawable(
					R.drawable.index_navigation_bg_10);
			down = context.getResources().getDrawable(
					R.drawable.index_navigation_bg_10_on);
		}
		imgbtn.setBackgroundDrawable(testSelector(up, down));
	}

	private void index_navigation_11(ImageView imgbtn) {
		Drawable up = loadSDImg("index_navigation_bg_11.png");
		Drawable down = loadSDImg("index_navigation_bg_11_on.png");
		if (up == null || down == null) {
			up = context.getResources().getDrawable(
					R.drawable.index_navigation_bg_11);
			down = context.getResources().getDrawable(
					R.drawable.index_navigation_bg_11_on);
		}
		imgbtn.setBackgroundDrawable(testSelector(up, down));
	}

	private void index_navigation_12(ImageView imgbtn) {
		Drawable up = loadSDImg("index_navigation_bg_12.png");
		Drawable down = loadSDImg("index_navigation_bg_12_on.png");
		if (up == null || down == null) {
			up = context.getResources().getDrawable(
					R.drawable.index_navigation_bg_12);
			down = context.getResources().getDrawable(
					R.drawable.index_navigation_bg_12_on);
		}
		imgbtn.setBackgroundDrawable(testSelector(up, down));
	}

	/**
	 * Last slot, reached only for position 12.
	 */
	private void index_navigation_13(ImageView imgbtn) {
		Drawable up = loadSDImg("index_navigation_bg_13.png");
		Drawable down = loadSDImg("index_navigation_bg_13_on.png");
		if (up == null || down == null) {
			up = context.getResources().getDrawable(
					R.drawable.index_navigation_bg_13);
			down = context.getResources().getDrawable(
					R.drawable.index_navigation_bg_13_on);
		}
		imgbtn.setBackgroundDrawable(testSelector(up, down));
	}

	/**
	 * Builds a selector whose states are checked in the order they were added, and the first match
	 * wins. Traced through: pressed and enabled gives down; enabled and focused gives down;
	 * enabled alone gives up; disabled but focused gives down. The empty state list matches
	 * anything left, such as disabled and unfocused, and gives up. Putting the enabled-only entry
	 * first would hide the pressed image, because every pressed enabled button also matches it.
	 */
	public StateListDrawable testSelector(Drawable up, Drawable down) {
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, down);
		bg.addState(
				new int[] { android.R.attr.state_enabled,
						android.R.attr.state_focused }, down);
		bg.addState(new int[] { android.R.attr.state_enabled }, up);
		bg.addState(new int[] { android.R.attr.state_focused }, down);
		bg.addState(new int[] {}, up);
		return bg;
	}

	/**
	 * Stored in each row's tag so recycled rows skip view lookups. btn_back takes the selector and
	 * the click, iv the icon and tv the name.
	 */
	class ViewHolder {
		ImageView btn_back;
		ImageView iv;
		TextView tv;
	}

	/**
	 * Builds the path by appending a fixed subfolder and the file name to the FileUtils storage
	 * path, so that path must end with a separator. Returns null when the file does not exist, and
	 * callers treat that as the cue to use bundled drawables.
	 */
	private Drawable loadSDImg(String fileName) {
		String fileStr = FileUtils.getSDPath(context) + "zhaochou/" + fileName;
		File file = new File(fileStr);
		if (!file.exists()) {
			return null;
		}
		return Drawable.createFromPath(fileStr);
	}


}
