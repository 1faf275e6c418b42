/*
 * Source pop-up adapter that adds nothing to LotteryPopDefaultAdapter and only passes its
 * arguments through.
 */
package com.solretec.luckdraw.adapter;

import android.content.Context;

/**
 * 来源弹出框的列表适配器，与排序弹出框相同：选中的一项文字标红
 */
public class LotteryPopSourceAdapter extends LotteryPopDefaultAdapter {

	public LotteryPopSourceAdapter(String[] items, Context context, int selected) {
		super(items, context, selected);
	}
}
