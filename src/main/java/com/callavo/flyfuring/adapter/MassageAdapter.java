package com.callavo.flyfuring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.object.LeftMessagelist;

import java.util.List;

/** The messages of one kind (msg/listusermsg): title, time and content, unread ones marked. */
public class MassageAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<LeftMessagelist> msgs;

	public MassageAdapter(Context context, List<LeftMessagelist> msgs) {
		this.inflater = LayoutInflater.from(context);
		this.msgs = msgs;
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.massageadapter, parent, false);
		}
		LeftMessagelist msg = msgs.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(msg.msgTitle);
		((TextView) convertView.findViewById(R.id.time)).setText(msg.sendDt);
		((TextView) convertView.findViewById(R.id.content)).setText(msg.msgContent);
		convertView.findViewById(R.id.unread).setVisibility("1".equals(msg.msgStat) ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}
}
