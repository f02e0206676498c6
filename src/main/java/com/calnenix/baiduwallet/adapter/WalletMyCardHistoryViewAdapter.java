/*
 * Renders order-history rows from maps. Each row shows the order amount with a currency suffix,
 * the status message colored by outcome, and the modification time without its last three
 * characters. The constructor also receives a title TextView, and each row binding overwrites it
 * with that row's "accountAlias", so the title shows whichever row was bound last. Data handling
 * follows the other adapters: setData stores the caller's list, addData appends, clearList drops
 * it and getCount falls back to zero.
 */
package com.calnenix.baiduwallet.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.symenia.payment.webapi.bean.bmac.OrderConstantStatus;

import com.calnenix.baiduwallet.activity.R;
import com.calnenix.sh_wallet_sdk.fmsh.BluetoothManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WalletMyCardHistoryViewAdapter extends BaseAdapter {
	public List<Map<String, Object>> list = null;
	private Context context;
	private LayoutInflater layoutInflater;
	public TextView accountAliasTextview;
	private View selectedView;
	private int selectedItem;

	public WalletMyCardHistoryViewAdapter(Context context, TextView mainTitle) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		accountAliasTextview = mainTitle;
	}

	public void remove(Map<String, Object> articleBean) {
		try {
			list.remove(articleBean);
		} catch (Exception e) {
		}
	}

	public void setData(List<Map<String, Object>> list) {
		this.list = list;
	}

	public void addData(List<Map<String, Object>> list) {
		try {
			if (this.list == null) {
				this.list = new ArrayList<Map<String, Object>>();
			}
			this.list.addAll(list);
		} catch (Exception e) {
		}
	}

	public void clearList() {
			list = null;
	}

	@Override
	public int getCount() {
		return (list != null ? list.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static final class ViewHolder {
		TextView wallet_history_money;
		TextView wallet_history_status;
		TextView wallet_history_time;
	}

	public View showList(int position, View convertView) {
		try {
			// A new row inflates the layout once and caches its three TextViews in the view's tag.
			// A recycled row reads that holder back, so any convertView passed in must carry a
			// ViewHolder created here.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.wallet_mycard_history_item, null);
				viewHolder.wallet_history_money = (TextView) convertView
						.findViewById(R.id.wallet_history_money);
				viewHolder.wallet_history_status = (TextView) convertView
						.findViewById(R.id.wallet_history_status);
				viewHolder.wallet_history_time = (TextView) convertView
						.findViewById(R.id.wallet_history_time);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}



			Map<String, Object> map = (Map<String, Object>) getItem(position);
			String accountAlias = (String)map.get("accountAlias");
			accountAliasTextview.setText(accountAlias);
			// Concatenating with "" turns a number or a string into text before parsing, so both
			// forms work. A missing "orderAmount" becomes "null", which fails to parse and is
			// logged by the catch.
			viewHolder.wallet_history_money.setText(BluetoothManager.getDoubleDecimal(Double.valueOf(Double.valueOf(""+map.get("orderAmount"))), "0.00") + "元");
			String status = (String) map.get("orderStatusMsg");
			viewHolder.wallet_history_status.setText(status);
			Integer orderState = (Integer) map.get("orderState");
			// The status text decides between two colors only for rows that have no orderState.
			if (status.contains("成功")) {
				viewHolder.wallet_history_status.setTextColor(context
						.getResources().getColor(R.color.wallet_card_text1));
			} else {
				viewHolder.wallet_history_status.setTextColor(context
						.getResources().getColor(R.color.text_body_color));
			}

			// When orderState is present, the color from OrderConstantStatus overrides the one
			// chosen just above.
			if (orderState != null) {
				viewHolder.wallet_history_status.setTextColor(context
						.getResources().getColor(
								OrderConstantStatus.getOrderStatusColor(orderState)));
			}

			// This drops the last three characters, so "10:15:30" becomes "10:15". A value shorter
			// than three characters, or a missing one, throws and is logged.
			String time = (String) map.get("modifyTime");
			viewHolder.wallet_history_time.setText(time.substring(0,
					time.length() - 3));

		} catch (Exception e) {
			// Any failure during binding is logged, and the partly filled row is still returned so
			// the list keeps its row count.
			Log.e("function:", "MyListViewAdapter-----》", e);
		}
		return convertView;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return showList(position, convertView);
	}

}
