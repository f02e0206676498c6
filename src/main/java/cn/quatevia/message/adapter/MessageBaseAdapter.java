package cn.quatevia.message.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.quatevia.object.MessagePushInfo;
import cn.quatevia.util.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public abstract class MessageBaseAdapter {
	public Context context;
	public List<MessagePushInfo> mList;
	public ImageLoader imageLoader;
	public DisplayImageOptions options;

	public MessageBaseAdapter(Context context) {
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderUtil.getBannerOptionsInstance();
	}

	public abstract View getView(int position, View convertView, ViewGroup parent, MessagePushInfo info);
}
