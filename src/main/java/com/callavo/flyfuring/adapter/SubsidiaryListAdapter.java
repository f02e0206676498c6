/*
 * Lists the names of subsidiaries held by a Subsidiary_list, one text row per entry, with getCount
 * taken straight from its subsidiaries list.
 */
package com.callavo.flyfuring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quatevia.R;

import cn.quatevia.object.Subsidiaries;
import cn.quatevia.object.Subsidiary_list;

public class SubsidiaryListAdapter extends BaseAdapter {

	private Context context;
	Subsidiary_list subsidiary_list;
	private LayoutInflater inflater;

	public SubsidiaryListAdapter(Context context, Subsidiary_list subsidiary_list) {
		this.context = context;
		this.subsidiary_list = subsidiary_list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return subsidiary_list.subsidiaries.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Subsidiaries sub = subsidiary_list.subsidiaries.get(position);
		// A recycled row is reused as it is and only its name text is replaced; the text view is
		// looked up with findViewById on every call because no holder is kept.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.corporationadapter1, null);
		}	
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(sub.name);
		return convertView;
	}

}
