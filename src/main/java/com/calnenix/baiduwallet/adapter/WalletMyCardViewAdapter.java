/*
 * Lists device cards held as DeviceCardInfo objects and shows each card's city, name, number and
 * binding label. The card whose number equals the deviceCardID given to the constructor gets the
 * first label in red, and every other card gets the second label. addOne appends an empty
 * DeviceCardInfo to the existing list, so setData or addData must have run first. Rows reuse
 * recycled views through a ViewHolder kept in each view's tag.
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

public class WalletMyCardViewAdapter extends BaseAdapter {
	public List<DeviceCardInfo> list = null;
	private boolean boolbindcard = true;
	private Context context;
	private LayoutInflater layoutInflater;
	private String deviceCardID;
	private View selectedView;
	private int selectedItem;

	public WalletMyCardViewAdapter(Context context, String deviceCardID) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.deviceCardID = deviceCardID;
	}

	public void remove(DeviceCardInfo articleBean) {
		try {
			list.remove(articleBean);
		} catch (Exception e) {
		}
	}

	public void setData(List<DeviceCardInfo> list) {
		this.list = list;
	}

	public void addData(List<DeviceCardInfo> list) {
		try {
			if (this.list == null) {
				this.list = new ArrayList<DeviceCardInfo>();
			}
			this.list.addAll(list);
		} catch (Exception e) {
		}
	}

	/**
	 * If no list has been set, list.add throws, the catch swallows it, and nothing is added.
	 */
	public void addOne() {
		try {
			DeviceCardInfo articleBean = new DeviceCardInfo();
			list.add(articleBean);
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
		TextView wallet_card_icon;
		TextView wallet_card_city;
		TextView wallet_card_nikename;
		TextView wallet_card_nikename_comment;
		TextView wallet_card_number;
	}
	
	public View showList(int position, View convertView) {
		try {

			ViewHolder viewHolder = null;
			// Only a newly inflated view gets a holder. Recycled views must already carry one in
			// their tag, or the cast below fails and the catch logs it.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.wallet_mycard_item, null);
				viewHolder.wallet_card_icon = (TextView) convertView.findViewById(R.id.wallet_card_icon);
				viewHolder.wallet_card_city = (TextView) convertView.findViewById(R.id.wallet_card_city);
				viewHolder.wallet_card_nikename = (TextView) convertView.findViewById(R.id.wallet_card_nikename);
				viewHolder.wallet_card_number = (TextView) convertView.findViewById(R.id.wallet_card_number);
				viewHolder.wallet_card_nikename_comment = (TextView) convertView.findViewById(R.id.wallet_card_nikename_comment);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			DeviceCardInfo deviceCardInfo = (DeviceCardInfo)getItem(position);
			viewHolder.wallet_card_city.setText(deviceCardInfo.getCardCityName());
			viewHolder.wallet_card_nikename.setText(deviceCardInfo.getCardName());
			// The card number is shown with a trailing "*" appended.
			viewHolder.wallet_card_number.setText(deviceCardInfo.getCardNum() + "*");

			// The comparison is called on the card's number, so a null deviceCardID simply selects
			// the second label. A null card number throws, and the catch logs it.
			if(deviceCardInfo.getCardNum().equals(deviceCardID)){
				viewHolder.wallet_card_nikename_comment.setText("(绑定中)");
				viewHolder.wallet_card_nikename_comment.setTextColor(context.getResources().getColor(R.color.red));
			}else{
				viewHolder.wallet_card_nikename_comment.setText("(已解绑)");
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
