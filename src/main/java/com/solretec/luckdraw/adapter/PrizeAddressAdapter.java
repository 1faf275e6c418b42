/*
 * Lists the user's saved delivery addresses, one row per UserAddress, with delete and edit buttons
 * on each row. Rows reuse their child views through a ViewHolder stored in the view's tag. Delete
 * first asks for confirmation in a SignOutDialog, then posts DeleteUserAddress as request type 0.
 * The shared onPostListener reacts to a ReturnValue of "1" by posting GetUserAddress as type 1,
 * and that reply replaces the list contents and redraws. Edit opens EditAddressActivity with the
 * row's address.
 */
package com.solretec.luckdraw.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.activity.EditAddressActivity;
import com.solretec.luckdraw.db.DialogCityDBUtil;
import com.solretec.luckdraw.domain.UserAddress;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.SP;
import com.solretec.luckdraw.widget.SignOutDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的奖品 adapter
 * 
 */
public class PrizeAddressAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * The initial empty list is replaced by the constructor argument, so the adapter works on the
	 * caller's own list object, and the reload in onPostListener changes that list too.
	 */
	private List<UserAddress> list = new ArrayList<UserAddress>();
	/**
	 * Shared by every getView call and overwritten on each one, so it only points at the row being
	 * bound during that call.
	 */
	private ViewHolder holder;

	public PrizeAddressAdapter(Context context, List<UserAddress> list) {
		super();
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int location) {
		return list.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable when the list is reloaded.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UserAddress address;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.activity_prize_address_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_phone = (TextView) convertView
					.findViewById(R.id.tv_phone);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.tv_def = (TextView) convertView.findViewById(R.id.tv_def);
			holder.btn_delete = (Button) convertView
					.findViewById(R.id.btn_delete);
			holder.btn_edit = (Button) convertView.findViewById(R.id.btn_edit);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// If the entry is null, nothing below runs, and a reused row keeps the text and listeners
		// from its previous bind.
		address = list.get(position);
		if (address != null) {
			final String def = address.getIsDefault();
			final String addrId = address.getAddressID();
			final String code = address.getCityCode();
			// Each bind opens and closes the city database through getDesc. The shown address is
			// the code's description, a space, then the street address.
			String desc = getDesc(code);
			String userAdd = desc + " " + address.getAddress();
			holder.tv_name.setText(address.getReceiverName());
			holder.tv_phone.setText(address.getReceiverPhone());
			holder.tv_address.setText(userAdd);
			// Only the exact string "1" shows the default tag; null or any other value hides it.
			if ("1".equals(def)) {
				holder.tv_def.setVisibility(View.VISIBLE);
			} else {
				holder.tv_def.setVisibility(View.GONE);
			}
			// The listener is set again on every bind and captures this row's addrId, so a reused
			// button deletes the address it currently shows.
			holder.btn_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String msg = context.getResources().getString(
							R.string.delete_address);
					SignOutDialog dialog = new SignOutDialog(context,
							R.style.dialog, msg,
							new SignOutDialog.SignOutDialogListener() {

								@Override
								public void ok() {
									// Token and user id are read from SP when the user confirms,
									// with "" if either is missing.
									String token = SP
											.getStringSP(context, "token", "");
									String userId = SP.getStringSP(context,
											"userID", "");
									Object[] args = { userId, token,
											addrId };
									// Request type 0 sends the reply to the delete branch of
									// onPostListener.
									NetWorkUtils.getResultDoPost(context,
											"DeleteUserAddress",
											MyConst.argDelUserAddr, args,
											onPostListener, 0);
								}

								@Override
								public void cancel() {

								}
							});
					dialog.show();

				}
			});
			holder.btn_edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, EditAddressActivity.class);
					// The whole address object goes as the "UserAddress" extra, so that key is the
					// one the edit screen must read.
					intent.putExtra("UserAddress", address);
					context.startActivity(intent);

				}
			});

		}
		return convertView;

	}

	/**
	 * A single listener serves both requests; the type passed with each post (0 delete, 1 reload)
	 * picks the branch.
	 */
	OnPostListener onPostListener = new OnPostListener() {

		@Override
		public void onSuccess(String result, int requestTpye) {
			super.onSuccess(result, requestTpye);
			switch (requestTpye) {
			case 0:
				JSONObject json = JSONObject.parseObject(result);
				String returnValue = json.getString("ReturnValue");
				// Any ReturnValue other than "1" leaves the list as it is. On success, the list is
				// fetched again rather than having the row removed locally.
				if ("1".equals(returnValue)) {
					String token = SP.getStringSP(context, "token", "");
					String userId = SP.getStringSP(context, "userID", "");
					Object[] args = { userId, token };
					NetWorkUtils.getResultDoPost(context, "GetUserAddress",
							MyConst.argGetUserAddress, args, onPostListener, 1);
				}
				break;
			case 1:
				// The reply is parsed as a JSON array of UserAddress. Clearing and refilling in
				// place keeps the same list object, and notifyDataSetChanged redraws the rows.
				list.clear();
				list.addAll(JSONArray.parseArray(result, UserAddress.class));
				notifyDataSetChanged();
				break;
			}
		}

		@Override
		public void onFailure(String result, int requestTpye) {
			super.onFailure(result, requestTpye);
		}

	};

	/**
	 * Opens the city database, looks up the description for the code, then shuts the database
	 * down. The lookup needs the database to be initialised first.
	 */
	private String getDesc(String pcode) {
		DialogCityDBUtil.initDialogCityDB(context);
		String desc = DialogCityDBUtil.getDescByCode(context, pcode);
		DialogCityDBUtil.shutDownDatabase();
		return desc;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_phone;
		TextView tv_address;
		Button btn_edit;
		Button btn_delete;
		TextView tv_def;
	}
}
