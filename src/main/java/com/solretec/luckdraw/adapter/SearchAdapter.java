/*
 * Shows search-history strings followed by one extra row that only holds a background layout. Each
 * keyword is parsed as HTML, so markup in a stored string is shown as styled text. Every call
 * inflates a new view and ignores convertView.
 */
package com.solretec.luckdraw.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solretec.luckdraw.R;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {

	public SearchAdapter(Context context, ArrayList<String> skStringList) {
		this.layoutInflater = LayoutInflater.from(context);
		this.keywordsCache = skStringList;
	}

	private LayoutInflater layoutInflater;
	private ArrayList<String> keywordsCache;

	@Override
	public int getCount() {
		// The extra row is the background. For example, 3 keywords give 4 rows, and an empty
		// history still gives 1.
		return keywordsCache.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// No row has an item object or a distinct id; every position gives null and 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int location, View convertView, ViewGroup parent) {
		View view = null;
		
		/**
		 * 条目填充规则：
		 * 
		 * 1、角标在搜索记录范围内，显示搜索记录；
		 * 2、最后一条填充背景布局。
		 * */
		if (location < keywordsCache.size()) {
			view = layoutInflater.inflate(R.layout.searchadapter, null);
			TextView content_tv = (TextView) view
					.findViewById(R.id.content_tv);
			// Tags in the stored string become spans, and entities are decoded.
			Spanned ss = Html.fromHtml(keywordsCache.get(location));
			content_tv.setText(ss);
		} else {
			view = layoutInflater
					.inflate(R.layout.searchadapter_bg, null);		
		}

		return view;
	}
}
