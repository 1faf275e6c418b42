/*
 * Binds a list of CommentInfo replies to rows showing name, text, time and head image. getView
 * reuses recycled rows through a ViewHolder stored as the view's tag. notifyData swaps in a new
 * list and redraws.
 */
package com.solretec.luckdraw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solretec.luckdraw.R;
import com.solretec.luckdraw.domain.CommentInfo;
import com.solretec.luckdraw.utils.LoadImage;

import java.util.List;

/**
 * 评论详情的回复列表适配器
 */
public class CommentDetailAdapter extends BaseAdapter {
	private Context context;
	private List<CommentInfo> list;

	public CommentDetailAdapter(Context context, List<CommentInfo> list) {
		this.context = context;
		// The list is kept by reference, not copied. It must not be null, because getCount calls
		// size on it.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are looked up once per inflated row; recycled rows get them back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_comment_deatil_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CommentInfo commentInfo = list.get(position);
		viewHolder.tv_name.setText(commentInfo.getUserName());
		viewHolder.tv_content.setText(commentInfo.getComment());
		viewHolder.tv_time.setText(commentInfo.getCreatTime());
		// Every field is set on each call, so a recycled row never shows the previous reply's
		// data.
		LoadImage.loadCommnetHeadImg(commentInfo.getHeadPic(), viewHolder.iv_head);
		return convertView;
	}

	/**
	 * 换成新的回复列表并刷新
	 */
	public void notifyData(List<CommentInfo> list) {
		// Replacing the reference means later changes to the old list no longer show.
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView tv_name;// 回复者昵称
		TextView tv_content;// 回复内容
		TextView tv_time;// 回复时间
		ImageView iv_head;// 头像
	}
}
