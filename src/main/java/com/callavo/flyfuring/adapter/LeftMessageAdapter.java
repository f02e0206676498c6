/*
 * Lists push message categories from a list of PushserviceMsgs, showing each one's name, a count
 * badge and an optional image. The statue value fixed at construction turns the badges on (0) or
 * off (any other value). Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.callavo.flyfuring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quatevia.R;

import cn.quatevia.object.PushserviceMsgs;
import cn.quatevia.util.MyStringUtils;
import com.calnenix.baiduwallet.util.WebViewForImage;

import java.util.ArrayList;

public class LeftMessageAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	ArrayList<PushserviceMsgs> mags;
	int statue;
	
	public LeftMessageAdapter(Context context,ArrayList<PushserviceMsgs> mags,int statue){
		this.context = context;
		this.mags = mags;
		this.statue = statue;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mags.size();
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
		PushserviceMsgs msgs = mags.get(position);
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.leftmessageadapter, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.topromote = (WebViewForImage) convertView.findViewById(R.id.topromote);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView .getTag();
		}
		holder.title.setText(msgs.msgName);
		// The badge shows only when statue is 0 and count is not "0"; in every other case it is
		// hidden, so a recycled row never keeps an old count.
		if(holder.message!=null && statue == 0 && !msgs.count.equals("0")){
			holder.message.setVisibility(View.VISIBLE);
			holder.message.setText(msgs.count);
		}else{
			holder.message.setVisibility(View.GONE);
		} 
		
		// The image is requested only when msgImgUrl is non-empty.
		if(MyStringUtils.isNotNullAndEmpty(msgs.msgImgUrl)){
			holder.topromote.setImageUrl(msgs.msgImgUrl,0.0f);
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView title;
		TextView message;
		WebViewForImage topromote;
	}

}
