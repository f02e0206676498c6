/*
 * Binds a list of OrdlistInfo orders to adapter rows, each showing the amount converted from cents
 * to yuan, the formatted time and the state text. Rows are recycled through a ViewHolder stored as
 * the view's tag, and on each bind the state color is reset before a per-state color is chosen.
 */
package com.calnenix.pay.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.micropay.pay1.R;
import com.calnenix.pay.utils.json.OrdlistInfo;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 账户明细
 */
public class TradeDetailAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Kept by reference, not copied; changes to the list show after notifyDataSetChanged.
	 */
	private List<OrdlistInfo> orders;
	private DecimalFormat df = new DecimalFormat("0.00");

	public TradeDetailAdapter(List<OrdlistInfo> orders, Context context) {
		this.orders = orders;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids do not follow an order when the list changes.
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.vfuchong_item_tradedtl, null);
			vh.amountView = (TextView) convertView.findViewById(R.id.tradedtl_amount);
			vh.stateView = (TextView) convertView.findViewById(R.id.tradedtl_orderstate);
			vh.timeView = (TextView) convertView.findViewById(R.id.tradedtl_tradetime);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Resets to the default color first because a recycled row may still carry red or yellow
		// from an earlier order.
		vh.stateView.setTextColor(convertView.getResources().getColor(R.color.transparency1_white));
		// txnamt is in cents: "1050" becomes 10.5 and shows as "充值10.50元"; a null or non-numeric
		// value makes parseDouble throw.
		double amount = Double.parseDouble(orders.get(position).getTxnamt()) / 100;
		vh.amountView.setText("充值" + df.format(amount) + "元");
		vh.timeView.setText(orders.get(position).getUnbrokentime());
		vh.stateView.setText(orders.get(position).getOrdstatedesc());

		// 按订单状态设置状态文字颜色
		String ordstt = orders.get(position).getOrdstate();
		// States 1 to 4, 6, 7, A, B and E show red; 9, C and 5 show yellow; any other value,
		// including null, keeps the reset color.
		if("1".equals(ordstt) || "2".equals(ordstt) || "3".equals(ordstt) || "4".equals(ordstt)
				|| "6".equals(ordstt) || "7".equals(ordstt) || "A".equals(ordstt) || "B".equals(ordstt) || "E".equals(ordstt)){
			vh.stateView.setTextColor(convertView.getResources().getColor(R.color.red));
		}else if("9".equals(ordstt) || "C".equals(ordstt) || "5".equals(ordstt)){
			vh.stateView.setTextColor(convertView.getResources().getColor(R.color.yellow));
		}
		return convertView;
	}

	private class ViewHolder {
		/** 充值金额view **/
		TextView amountView;
		/** 时间view  **/
		TextView timeView;
		/** 状态view **/
		TextView stateView;
	}
}
