/*
 * Lists win messages with an optional checkbox on each row for bulk deletion. It works like
 * DailyInfoAdapter but has its own static allDailyDel, showDailyDel and messageTemp, so the two
 * lists' selections never mix. notifyDataSetChanged brings messageTemp in line with the current
 * data and the select-all flag. getView draws the boxes from it and updates it on each tap.
 */
package com.solretec.luckdraw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solretec.luckdraw.R;
import com.solretec.luckdraw.domain.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 中奖消息列表适配器，编辑时每行有勾选框
 */
public class WinInfoAdapter extends BaseAdapter {
	/** 全选：每一行都勾上 */
	public static boolean allDailyDel = false;
	/** 显示每行的勾选框 */
	public static boolean showDailyDel = false;
	/** 勾选的消息 */
	public static List<Message> messageTemp = new ArrayList<Message>();

	private Context context;
	private List<Message> data;
	/** allDailyDel as of the last refresh, to drop the select-all ticks when it is turned off */
	private boolean wasAllSelected = false;

	public WinInfoAdapter(Context context, List<Message> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public void notifyDataSetChanged() {
		// 已删除的消息不再算勾选
		messageTemp.retainAll(data);
		// Matching uses Message.equals. Example: with rows X and Y and select-all on, messageTemp
		// becomes X, Y. A later refresh with select-all off empties it, but hand-picked ticks
		// survive refreshes when select-all was already off.
		if (allDailyDel) {
			for (Message message : data) {
				if (!messageTemp.contains(message)) {
					messageTemp.add(message);
				}
			}
		} else if (wasAllSelected) {
			messageTemp.clear();
		}
		// Remembered so that only a change from on to off clears the selection.
		wasAllSelected = allDailyDel;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_message, null);
			holder = new ViewHolder();
			holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.chk_list_select = (CheckBox) convertView.findViewById(R.id.chk_list_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Message message = data.get(position);
		holder.tv_message.setText(message.getContent());
		holder.tv_time.setText(message.getTime());
		holder.chk_list_select.setVisibility(showDailyDel ? View.VISIBLE : View.GONE);
		// Detach before setChecked; otherwise the recycled box's old listener would change
		// messageTemp for a different message.
		holder.chk_list_select.setOnCheckedChangeListener(null);
		// Select-all ticks every box even before a refresh has added the rows to messageTemp.
		holder.chk_list_select.setChecked(allDailyDel || messageTemp.contains(message));
		holder.chk_list_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (!messageTemp.contains(message)) {
						messageTemp.add(message);
					}
				} else {
					// remove does nothing if the message was not selected.
					messageTemp.remove(message);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_message;
		TextView tv_time;
		CheckBox chk_list_select;
	}
}
