package cn.quatevia.message.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.object.MessageTypeInfo;
import cn.quatevia.util.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MessageTypeListAdapter extends BaseAdapter {
	private Context context;
	public List<MessageTypeInfo> mList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public MessageTypeListAdapter(Context context,List<MessageTypeInfo> mList) {
		this.context = context;
		this.mList = mList;
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderUtil.getBannerOptionsInstance();
	}
	
	
	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if (convertView == null) {
			viewholder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.item_message_list, null);
			convertView.setTag(viewholder);

			viewholder.ivIcon = (ImageView) convertView.findViewById(R.id.message_item_image);
			viewholder.tvHint = (TextView) convertView.findViewById(R.id.message_item_hint);
			viewholder.tvContent = (TextView) convertView.findViewById(R.id.message_item_content);
			viewholder.tvTime = (TextView) convertView.findViewById(R.id.message_item_time);
			viewholder.tvTitle = (TextView) convertView.findViewById(R.id.message_item_title);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		MessageTypeInfo info = mList.get(position);
		if(info != null){
			viewholder.tvTitle.setText(info.title);
			viewholder.tvTime.setText(info.time);
			viewholder.tvContent.setText(info.content);
			if(info.hint > 0){
				viewholder.tvHint.setVisibility(View.VISIBLE);
				if(info.hint < 100){
					viewholder.tvHint.setText( info.hint + "");
				}else{
					viewholder.tvHint.setText("···");
				}
			}else{
				viewholder.tvHint.setVisibility(View.GONE);
			}
		}
		if(!TextUtils.isEmpty(info.image)){
			imageLoader.displayImage(info.image, viewholder.ivIcon, options);
		}
		return convertView;
	}

	public static class ViewHolder {
		TextView tvTitle,tvContent,tvHint,tvTime;
		ImageView ivIcon;
	}
	
	public void setHint(int position){
		MessageTypeInfo info = mList.get(position);
		info.hint = 0;
		mList.remove(position);
		mList.add(position, info);
	}
	
}
