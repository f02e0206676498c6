package cn.quatevia.message.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.object.MessagePushInfo;
import cn.quatevia.user.WebViewShareActivity_;

public class MessageImageAdapter extends MessageBaseAdapter {
	public MessageImageAdapter(Context context){
		super(context);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent, final MessagePushInfo info) {
		ViewHolder viewholder = null;
		if (convertView == null) {
			viewholder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_message_image, parent,false);
			convertView.setTag(viewholder);

			viewholder.tvTitle = (TextView) convertView.findViewById(R.id.item_message_image_title);
			viewholder.ivPic = (ImageView) convertView.findViewById(R.id.item_message_image_pic);
			viewholder.tvHint = (TextView) convertView.findViewById(R.id.item_message_image_hint);
			viewholder.tvTime = (TextView) convertView.findViewById(R.id.item_message_image_time);
			viewholder.tvDate = (TextView) convertView.findViewById(R.id.item_message_image_date);
			viewholder.layoutLink = (LinearLayout) convertView.findViewById(R.id.item_message_link_layout);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		if (!TextUtils.isEmpty(info.publishTime)) {
			viewholder.tvTime.setText(info.publishTime);
			viewholder.tvTime.setVisibility(View.VISIBLE);
		}else{
			viewholder.tvTime.setVisibility(View.GONE);
		}
		
		viewholder.tvTitle.setText(info.msgSubject);
		
		if(!TextUtils.isEmpty(info.data))
			viewholder.tvHint.setText(info.data);
		else
			viewholder.tvHint.setText("");
		
		if(!TextUtils.isEmpty(info.msgImage)){
			imageLoader.displayImage(info.msgImage, viewholder.ivPic, options);
		}else{
			viewholder.ivPic.setImageDrawable(null);
		}
		if(!TextUtils.isEmpty(info.date)){
			viewholder.tvDate.setText(info.date);
		}else{
			viewholder.tvDate.setText("");
		}
		
		if(!TextUtils.isEmpty(info.link)){
			viewholder.layoutLink.setVisibility(View.VISIBLE);
			viewholder.layoutLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,WebViewShareActivity_.class);
					intent.putExtra("url",info.link);
					intent.putExtra("title", info.msgSubject);
					context.startActivity(intent);
				}
			});
		}else{
			viewholder.layoutLink.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	public static class ViewHolder {
		TextView tvTitle,tvHint,tvTime,tvDate;
		ImageView ivPic;
		LinearLayout layoutLink;
	}
}
