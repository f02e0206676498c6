/*
 * Feeds a list view with one row per Corporations entry, each showing a logo loaded from a URL and
 * a name. A row is inflated only when the list passes no convertView to reuse. Every call rebinds
 * both views, so a recycled row never keeps an earlier entry's data.
 */
package com.callavo.flyfuring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quatevia.R;

import cn.quatevia.object.Corporations;
import com.calnenix.baiduwallet.util.WebViewForImage;

import java.util.ArrayList;

public class CorporationAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	ArrayList<Corporations> corporations;
	private Context context;

	/**
	 * The list is stored by reference, not copied, so later changes to it show up once the adapter
	 * is told to refresh.
	 */
	public CorporationAdapter(Context c, ArrayList<Corporations> corporations) {
		context = c;
		this.corporations = corporations;
		inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return corporations.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Corporations msgs = corporations.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.corporationadapter, null);
		}
			WebViewForImage logo = (WebViewForImage) convertView
					.findViewById(R.id.logo);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			logo.setImageUrl(msgs.logo, 0f);
			name.setText(msgs.name);
		return convertView;
	}

	class ViewHolder {
	}

}
