/*
 * Pages a fixed list of prebuilt views and loads into each one the image URL at the same index of
 * str, so str needs at least as many entries as _views. instantiateItem attaches the view and
 * returns the view itself as the page key, which is why isViewFromObject is an identity check and
 * destroyItem removes by position.
 */
package com.callavo.flyfuring.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.quatevia.R;

import com.callavo.flyfuring.weidget.WebViewForImage1;

import java.util.List;

public class P_viewpagerAdapter extends PagerAdapter {

	private List<View> _views;
	private Context _context;
	private String[] str;

	public P_viewpagerAdapter(Context context, String[] str, List<View> _views) {
		this._context = context;
		this.str = str;
		this._views = _views;
	}

	public int getCount() {
		return _views.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(_views.get(position));
	}

	public Object instantiateItem(ViewGroup container, int position) {
		View view = _views.get(position);
		final String url = str[position];
		WebViewForImage1 imageView = (WebViewForImage1) view.findViewById(R.id.url);
		imageView.setImageUrl(url, 0.0f);
		container.addView(view);
		return _views.get(position);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}
