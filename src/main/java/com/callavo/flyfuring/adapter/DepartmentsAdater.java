package com.callavo.flyfuring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quatevia.R;

/** The names to choose from in the company, subsidiary and department lists, one a row. */
public class DepartmentsAdater extends BaseAdapter {
	private final LayoutInflater inflater;
	private final String[] names;

	public DepartmentsAdater(Context context, String[] names) {
		this.inflater = LayoutInflater.from(context);
		this.names = names;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.departmentsadater, parent, false);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(names[position]);
		return convertView;
	}
}
