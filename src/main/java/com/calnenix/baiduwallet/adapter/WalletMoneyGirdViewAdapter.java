/*
 * Supplies grid cells for a list of denomination maps. Each cell shows the map's "denomination"
 * string, and a cell whose "canUse" flag is false gets white text on a separate background color.
 * The holder sets, appends or clears the data, and getCount reports zero while no list is held, so
 * the grid stays empty until setData or addData runs. getView passes each request to showList.
 */
package com.calnenix.baiduwallet.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnenix.baiduwallet.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WalletMoneyGirdViewAdapter extends BaseAdapter {
	/**
	 * setData stores the caller's list itself, so later changes the caller makes to it show up on
	 * the next redraw.
	 */
	public List<Map<String, Object>> list = null;
	private Context context;
	private LayoutInflater layoutInflater;
	private View selectedView;
	private int selectedItem;

	public WalletMoneyGirdViewAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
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

	/**
	 * The list is created on first use. If the argument is null, addAll throws and the catch
	 * swallows it, which leaves an empty list behind.
	 */
	public void addData(List<Map<String, Object>> list) {
		try {
			if (this.list == null) {
				this.list = new ArrayList<Map<String, Object>>();
			}
			this.list.addAll(list);
		} catch (Exception e) {
		}
	}

	/**
	 * Drops the reference instead of emptying it, so getCount returns 0 and a later addData starts
	 * a fresh list.
	 */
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
			// convertView is replaced on every call, so recycled cells are never reused and each
			// call builds a new layout.
			convertView = layoutInflater.inflate(R.layout.wallet_money_gird_item, null);
			TextView wallet_history_money = (TextView) convertView.findViewById(R.id.recharge_pay_value_id);
			Map<String, Object> moneyMap = (Map<String, Object>)getItem(position);
			wallet_history_money.setText((String)moneyMap.get("denomination"));

			// If the map has no Boolean "canUse", unboxing throws and the catch logs it, so the
			// cell keeps only its denomination text and default colors.
			Boolean  boolUse = (Boolean)moneyMap.get("canUse");
			if(!boolUse){
				wallet_history_money.setTextColor(context.getResources().getColor(R.color.white));
				wallet_history_money.setBackgroundColor(context.getResources().getColor(R.color.wallet_unclick_moneybutton));
			}


		} catch (Exception e) {
			Log.e("function:", "MyListViewAdapter-----》", e);
		}
		return convertView;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return showList(position, convertView);
	}

}
