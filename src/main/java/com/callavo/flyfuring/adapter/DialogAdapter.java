/*
 * Lists strings in a picker dialog, appending a unit to each and colouring the row at the selected
 * position. Field a marks that position and b chooses the unit. Both are public and read on each
 * getView call, so new values apply to rows drawn afterwards.
 */
package com.callavo.flyfuring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.R;

public class DialogAdapter extends BaseAdapter {
	private Context context;
	public String[] msgList;
	private LayoutInflater inflater;
	// 选中项的位置
	public int a;
	// 单位类型: 0为cm, 1为kg
	public int b;

	public DialogAdapter(Context context, String[] msgList,
			int a, int b) {
		this.context = context;
		this.msgList = msgList;
		this.a = a;
		this.b = b;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return msgList.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so a highlight colour
		// set on one row never carries over to another position.
		convertView = inflater.inflate(R.layout.dialogadapter, null);
		TextView text = (TextView) convertView.findViewById(R.id.text);
		LinearLayout bg = (LinearLayout) convertView.findViewById(R.id.bg);
		if (a == position) {
			bg.setBackgroundColor(context.getResources().getColor(R.color.dialog_ye));
		}
		// With b 0 a value of "170" shows as "170cm", and with b 1 as "170kg"; any other b leaves
		// the layout's default text.
		if (b == 0) {
			text.setText(msgList[position] + "cm");
		}
		if (b == 1) {
			text.setText(msgList[position] + "kg");
		}
		return convertView;
	}

	class ViewHolder {
		TextView text;
	}
}
