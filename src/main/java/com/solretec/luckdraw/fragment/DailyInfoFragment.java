/*
 * Lists the cached daily messages and runs a multi-select delete mode through header and footer
 * views that belong to the host activity. Selection state lives in static fields of
 * DailyInfoAdapter (showDailyDel, allDailyDel, messageTemp). This fragment sets those fields, and
 * the adapter reads them on each notifyDataSetChanged. The header button enters delete mode, and
 * the footer offers cancel and delete. Delete asks for confirmation before it removes messages
 * from the list and the cache.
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

public class DailyInfoFragment extends BaseFragment{
	private TextView  tv_catt_right,tv_delete,tv_cancle,tv_no;
	private RelativeLayout footer_lay;
	private ListView listView;
	private DailyInfoAdapter adapter;
	private CheckBox chk_all_select;
	private List<Message> data = new ArrayList<Message>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_daily_info, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up on the activity, not on the inflated rootView, so these are the
		// shared header and footer views.
		footer_lay=(RelativeLayout) getActivity().findViewById(R.id.footer_lay);
		tv_catt_right=(TextView) getActivity().findViewById(R.id.tv_catt_right);
		tv_delete=(TextView) getActivity().findViewById(R.id.tv_delete);
		tv_cancle=(TextView) getActivity().findViewById(R.id.tv_cancle);
		tv_no=(TextView) getActivity().findViewById(R.id.tv_no);
		chk_all_select=(CheckBox) getActivity().findViewById(R.id.chk_all_select);
		listView=(ListView) getActivity().findViewById(R.id.listView);
		data=AppCache.getMessageCache(getActivity());
		if(data != null){
			adapter = new DailyInfoAdapter(getActivity(), data);
			// The adapter is created even for an empty list but is attached only when there is
			// something to show; an empty cache shows tv_no instead.
			if (data.size() > 0) {
				listView.setAdapter(adapter);
				tv_no.setVisibility(View.GONE);
			}else{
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
		// tv_delete stays null until onActivityCreated has run, so an early visibility call skips
		// this step and onActivityCreated takes the views later.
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
		WinInfoAdapter.allDailyDel=false;
		WinInfoAdapter.showDailyDel=false;
		if(WinInfoAdapter.messageTemp!=null){
			WinInfoAdapter.messageTemp.clear();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_delete:
			// The toast appears only when the selection list exists and is empty; in every other
			// case the confirmation dialog opens.
			if(DailyInfoAdapter.messageTemp!=null && DailyInfoAdapter.messageTemp.size()==0){
				CommonUtil.showToast("请先选择消息", Toast.LENGTH_SHORT);
			}else{
				deleteDilog();
			}
			break;
		case R.id.tv_cancle:
			DailyInfoAdapter.messageTemp.clear();
			DailyInfoAdapter.allDailyDel=false;
			tv_catt_right.setVisibility(View.VISIBLE);
			footer_lay.setVisibility(View.INVISIBLE);
			isShowItemDel(false);
			break;
		case R.id.tv_catt_right:
			// Unchecking first resets select-all: if the box was checked, the listener sets
			// allDailyDel to false and redraws the list.
			chk_all_select.setChecked(false);
			if(data!=null && data.size()>0){
				footer_lay.setVisibility(View.VISIBLE);
				tv_catt_right.setVisibility(View.INVISIBLE);
				isShowItemDel(true);
			}else{
				CommonUtil.showToast(R.string.txt_no, Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}

	CompoundButton.OnCheckedChangeListener checkedListener=new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
			if (isChecked) {
				DailyInfoAdapter.allDailyDel=true;
			} else {
				DailyInfoAdapter.allDailyDel=false;
			}
			adapter.notifyDataSetChanged();
		}
	};
	
	private void deleteDilog(){
		new SignOutDialog(getActivity(), R.style.dialog, "确定要删除选中日常消息",new SignOutDialog.SignOutDialogListener() {
			public void ok() {
				deleteViewHistory();
			}
			public void cancel() {
			}
		}).show();
	}
	
	/**
	 * 删除选中的消息
	 */
	private void deleteViewHistory() {
		// With select-all on, the whole list is cleared; otherwise only the selected messages are
		// removed, so 5 messages with 2 selected leave 3. In both cases the remaining list is
		// passed to AppCache.deleteMessageCache.
		if(DailyInfoAdapter.allDailyDel){
			data.clear();
			AppCache.deleteMessageCache(getActivity(),data);
		}else{
			data.removeAll(DailyInfoAdapter.messageTemp);
			DailyInfoAdapter.messageTemp.clear();
			AppCache.deleteMessageCache(getActivity(), data);
		}
		adapter.notifyDataSetChanged();
		DailyInfoAdapter.showDailyDel=false;
		// Once nothing is left, delete mode closes and the empty text and header button are shown
		// again.
		if(data==null || data.size()<1){
			tv_no.setVisibility(View.VISIBLE);
			tv_catt_right.setVisibility(View.VISIBLE);
			footer_lay.setVisibility(View.INVISIBLE);
		}
	}
	
	private void isShowItemDel(Boolean isShowDelete) {
		DailyInfoAdapter.showDailyDel = isShowDelete;
		adapter.notifyDataSetChanged();
	}
	@Override
	public String setPageName() {
		return "日常消息";
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The flags are static and the header and footer belong to the activity, so they are reset
		// here to stop delete mode from carrying over to a new view.
		DailyInfoAdapter.allDailyDel=false;
		DailyInfoAdapter.showDailyDel=false;
		tv_catt_right.setVisibility(View.VISIBLE);
		footer_lay.setVisibility(View.INVISIBLE);
	}
}
