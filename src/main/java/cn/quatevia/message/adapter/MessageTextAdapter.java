package cn.quatevia.message.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.object.MessagePushInfo;
import cn.quatevia.user.WebViewShareActivity_;

public class MessageTextAdapter extends MessageBaseAdapter {

	public MessageTextAdapter(Context context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent,final MessagePushInfo info) {
		ViewHolder viewholder = null;
		if (convertView == null) {
			viewholder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_message_text, parent,false);
			convertView.setTag(viewholder);

			viewholder.ivIcon = (ImageView) convertView.findViewById(R.id.item_message_text_icon);
			viewholder.tvContent = (TextView) convertView.findViewById(R.id.item_message_text_content);
			viewholder.tvTime = (TextView) convertView.findViewById(R.id.item_message_text_time);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		if (!TextUtils.isEmpty(info.publishTime)) {
			viewholder.tvTime.setText(info.publishTime);
			viewholder.tvTime.setVisibility(View.VISIBLE);
		}else{
			viewholder.tvTime.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(info.msgImage)){
			imageLoader.displayImage(info.msgImage, viewholder.ivIcon, options);
		}
		
		viewholder.tvContent.setText(info.msgSubject);
		if(!TextUtils.isEmpty(info.link)){
			viewholder.tvContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,WebViewShareActivity_.class);
					intent.putExtra("url",info.link);
					intent.putExtra("title", info.data);
					context.startActivity(intent);
				}
			});
		}else{
			viewholder.tvContent.setOnClickListener(null);
		}
		

		return convertView;
	}

	public static class ViewHolder {
		TextView tvContent, tvTime;
		ImageView ivIcon;
	}

}
