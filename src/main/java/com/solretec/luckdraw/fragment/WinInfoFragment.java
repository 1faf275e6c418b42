/*
 * Lists the win messages stored in AppCache and lets the user select some or all of them and
 * delete them after a confirm dialog. Delete mode and the selection live in static fields of
 * WinInfoAdapter (showDailyDel, allDailyDel, messageTemp), which this fragment sets before
 * redrawing the adapter. The delete, cancel, select-all and header buttons belong to the activity,
 * so the fragment only takes their listeners while its tab is shown, and puts the shared views
 * back in order when its view is destroyed. On resume it clears DailyInfoAdapter's matching flags
 * and selection.
 */
package com.solretec.luckdraw.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solretec.luckdraw.R;
import com.solretec.luckdraw.adapter.DailyInfoAdapter;
import com.solretec.luckdraw.adapter.WinInfoAdapter;
import com.solretec.luckdraw.domain.Message;
import com.solretec.luckdraw.utils.AppCache;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.widget.SignOutDialog;

import java.util.ArrayList;
import java.util.List;

public class WinInfoFragment extends BaseFragment {
	private ListView win_info_listView;
	private TextView tv_delete;// 删除
	private TextView tv_cancle;// 取消删除按钮
	private TextView tv_catt_right;// 右上角删除按钮
	private TextView tv_no;
	private RelativeLayout footer_lay;// 删除、全部删除容器
	private CheckBox chk_all_select;
	// 中奖消息
	private List<Message> data = new ArrayList<Message>();
	private WinInfoAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_win_info, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		footer_lay = (RelativeLayout) getActivity().findViewById(
				R.id.footer_lay);
		tv_catt_right = (TextView) getActivity().findViewById(
				R.id.tv_catt_right);
		tv_delete = (TextView) getActivity().findViewById(R.id.tv_delete);
		tv_cancle = (TextView) getActivity().findViewById(R.id.tv_cancle);
		tv_no = (TextView) getActivity().findViewById(R.id.tv_no);
		chk_all_select = (CheckBox) getActivity().findViewById(
				R.id.chk_all_select);
		win_info_listView = (ListView) getActivity().findViewById(
				R.id.win_info_listView);
		// 读取缓存
		data = AppCache.getInfoCache(getActivity());
		if (data != null) {
			adapter = new WinInfoAdapter(getActivity(), data);
			// An empty cache gets an adapter but leaves it off the list and shows the empty text
			// instead.
			if (data.size() > 0) {
				win_info_listView.setAdapter(adapter);
				tv_no.setVisibility(View.GONE);
			} else {
				tv_no.setVisibility(View.VISIBLE);
			}
		}
		// Both tabs share the activity's delete views: the tab that is shown takes their listeners.
		if (getUserVisibleHint()) {
			takeSharedViews();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The tv_delete check skips hints that arrive before onActivityCreated has looked the
		// views up; onActivityCreated then takes them itself if the tab is visible.
		if (isVisibleToUser && tv_delete != null) {
			takeSharedViews();
		}
	}

	private void takeSharedViews() {
		chk_all_select.setOnCheckedChangeListener(checkedListener);
		tv_catt_right.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resuming this tab drops any delete mode or selection left from the daily-message tab.
		DailyInfoAdapter.allDailyDel = false;
		DailyInfoAdapter.showDailyDel = false;
		if (DailyInfoAdapter.messageTemp != null) {
			DailyInfoAdapter.messageTemp.clear();

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_delete:// 删除
			// With no message selected a toast asks for a selection first; otherwise the confirm
			// dialog opens.
			if (WinInfoAdapter.messageTemp != null
					&& WinInfoAdapter.messageTemp.size() == 0) {
				CommonUtil.showToast("请先选择消息", Toast.LENGTH_SHORT);
				return;
			} else {
				deleteDilog();
			}
			break;
		case R.id.tv_cancle:// 取消按钮
			// Cancel drops the selection and select-all, shows the header delete button again,
			// hides the footer and turns off per-row delete.
			WinInfoAdapter.messageTemp.clear();
			WinInfoAdapter.allDailyDel = false;
			tv_catt_right.setVisibility(View.VISIBLE);
			footer_lay.setVisibility(View.INVISIBLE);

			isShowItemDel(false);
			break;
		case R.id.tv_catt_right:// 删除按钮
			// Unchecking first fires checkedListener, so select-all starts off each time delete
			// mode is entered.
			chk_all_select.setChecked(false);
			if (data != null && data.size() > 0) {
				footer_lay.setVisibility(View.VISIBLE);
				tv_catt_right.setVisibility(View.INVISIBLE);
				isShowItemDel(true);
			} else {
				CommonUtil.showToast(R.string.txt_no, Toast.LENGTH_SHORT);
			}
			break;
		}
	}

	private void deleteDilog() {
		new SignOutDialog(getActivity(), R.style.dialog, "确定要删除选中日常消息",
				new SignOutDialog.SignOutDialogListener() {
					@Override
					public void ok() {
						deleteViewHistory();
					}

					@Override
					public void cancel() {

					}
				}).show();

	}

	CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
			if (checked) {
				WinInfoAdapter.allDailyDel = true;
			} else {
				WinInfoAdapter.allDailyDel = false;
			}
			adapter.notifyDataSetChanged();
		}
	};

	private void deleteViewHistory() {
		// Select-all empties the whole list; otherwise only the selected messages are removed and
		// the selection is cleared. Both ways the remaining list is saved back to AppCache.
		if (WinInfoAdapter.allDailyDel) {
			data.clear();
			AppCache.delInfoCache(getActivity(), data);
		} else {
			data.removeAll(WinInfoAdapter.messageTemp);
			WinInfoAdapter.messageTemp.clear();
			AppCache.delInfoCache(getActivity(), data);
		}
		adapter.notifyDataSetChanged();
		WinInfoAdapter.showDailyDel = false;// 取消显示删除按钮
		// Once nothing is left the empty text, header button and hidden footer are restored;
		// otherwise the footer stays as it is.
		if (data == null || data.size() < 1) {
			tv_no.setVisibility(View.VISIBLE);
			tv_catt_right.setVisibility(View.VISIBLE);
			footer_lay.setVisibility(View.INVISIBLE);
		}
	}

	private void isShowItemDel(Boolean isShowDelete) {
		WinInfoAdapter.showDailyDel = isShowDelete;
		adapter.notifyDataSetChanged();
	}

	@Override
	public String setPageName() {
		return "日常消息";
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The shared activity views outlive this fragment's view, so the header button and footer
		// are reset here along with the static flags.
		WinInfoAdapter.allDailyDel = false;
		// 取消显示删除按钮
		WinInfoAdapter.showDailyDel = false;
		tv_catt_right.setVisibility(View.VISIBLE);
		footer_lay.setVisibility(View.INVISIBLE);
	}
}
