package com.callavo.flyfuring.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.quatevia.R;

import java.util.List;

/** The pictures added to a post, in a grid; the last one is the "add" picture. */
public class GridaddViewAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private List<Bitmap> bitmaps;

	public GridaddViewAdapter(Context context, List<Bitmap> bitmaps) {
		this.inflater = LayoutInflater.from(context);
		this.bitmaps = bitmaps;
	}

	public void setDate(List<Bitmap> bitmaps) {
		this.bitmaps = bitmaps;
	}

	@Override
	public int getCount() {
		return bitmaps.size();
	}

	@Override
	public Object getItem(int position) {
		return bitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridaddviewadapter, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.iv)).setImageBitmap(bitmaps.get(position));
		return convertView;
	}
}
