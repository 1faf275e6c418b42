/*
 * Adapter for the sort and category pop-up lists, with one text row per string. The row at the
 * selected index is drawn in red and the rest in the title colour. notifyData moves the highlight
 * and redraws.
 */
package com.solretec.luckdraw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solretec.luckdraw.R;

/**
 * 排序/分类弹出框的列表适配器，选中的一项文字标红
 */
public class LotteryPopDefaultAdapter extends BaseAdapter {
	private String[] items;
	private Context context;
	/** 选中的位置 */
	private int selected;

	/**
	 * @param items 各项文字，可为 null（没有项）
	 */
	public LotteryPopDefaultAdapter(String[] items, Context context, int selected) {
		this.items = items;
		this.context = context;
		this.selected = selected;
	}

	/**
	 * 选中 selected 并刷新
	 */
	public void notifyData(int selected) {
		this.selected = selected;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null array gives an empty list, so getView and getItem are never asked for a row.
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_list_default, null);
			holder = new ViewHolder();
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_content.setText(items[position]);
		// Both colours are set each time because rows are recycled. An index outside 0 to length-1
		// leaves no row red.
		if (position == selected) {
			holder.tv_content.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			holder.tv_content.setTextColor(context.getResources().getColor(R.color.title_color));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_content;
	}
}
