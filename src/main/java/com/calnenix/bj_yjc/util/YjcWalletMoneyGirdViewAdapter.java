/*
 * Adapts a list of RechargeAmount entries to grid cells that show each amount in whole yuan.
 * Callers set, append to or clear the list, and getCount, getItem and showList read it. Disabled
 * amounts get white text on the wallet_unclick_moneybutton colour.
 */
package com.calnenix.bj_yjc.util;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.symenia.payment.webapi.bean.bmac.GetAccountInfoResp.RechargeAmount;

import com.calnenix.baiduwallet.activity.R;

import java.util.ArrayList;
import java.util.List;

public class YjcWalletMoneyGirdViewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private int selectedItem;
	private View selectedView;

	/**
	 * Null until setData or addData is called; getCount reports 0 while it is null.
	 */
	public List<RechargeAmount> list = null;

	static final class ViewHolder {
		// 交易时间
		TextView wallet_history_time;
		// 交易金额
		TextView wallet_history_money;
		// 交易状态
		TextView wallet_history_status;


	};

	/**
	 * 
	 * @param context
	 *            上下文
	 */
	public YjcWalletMoneyGirdViewAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	public void remove(RechargeAmount articleBean) {
		try {
			this.list.remove(articleBean);
		} catch (Exception e) {
		}
	}

	/**
	 * 设置初始化数据
	 * 
	 * @param list
	 */
	public void setData(List<RechargeAmount> list) {
		// Keeps the caller's list itself, so later addData and remove calls change that same list.
		this.list = list;
	}

	/**
	 * 追加数据
	 * 
	 * @param list
	 */
	public void addData(List<RechargeAmount> list) {
		// A null argument makes addAll throw; the exception is swallowed and nothing is added.
		try {
			if (this.list == null) {
				this.list = new ArrayList<RechargeAmount>();
			}
			this.list.addAll(list);
		} catch (Exception e) {
		}
	}

	public void clearList() {
		this.list = null;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Throws if list is null, but getView only asks for positions below getCount.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return showList(position, convertView);
	}

	/**
	 * 展现列表数据
	 * 
	 * @param position
	 * @param convertView
	 */
	public View showList(int position, View convertView) {
		try {
			// A fresh cell is inflated every time and convertView is not reused. Only disabled
			// amounts are restyled, so a recycled disabled cell would otherwise carry its colours
			// onto an enabled amount.
			convertView = layoutInflater.inflate(R.layout.wallet_money_gird_item, null);
			TextView wallet_history_money = (TextView) convertView.findViewById(R.id.recharge_pay_value_id);
			RechargeAmount moneyMap = (RechargeAmount) this.getItem(position);
			Double monutD = moneyMap.getAmount().doubleValue();
			// intValue drops the fraction, so an amount of 50.8 shows as "50元".
			wallet_history_money.setText(monutD.intValue() + "元");

			Boolean boolUse = moneyMap.getEnabled();
			// A null enabled flag throws on unboxing. The catch logs it, and the cell keeps the
			// text already set.
			if (!boolUse) {
				wallet_history_money.setTextColor(context.getResources().getColor(R.color.white));
				wallet_history_money.setBackgroundColor(context.getResources().getColor(R.color.wallet_unclick_moneybutton));
			}
		} catch (Exception e) {
			Log.e("function:", "MyListViewAdapter-----》", e);
		}
		return convertView;
	}
}
