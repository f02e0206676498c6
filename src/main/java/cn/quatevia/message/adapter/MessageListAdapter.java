package cn.quatevia.message.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.quatevia.object.MessagePushInfo;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	private Context context;
	public List<MessagePushInfo> mList;
	MessageBaseAdapter textAdapter;
	MessageBaseAdapter imageAdapter;

	public MessageListAdapter(Context context, List<MessagePushInfo> mList) {
		this.context = context;
		this.mList = mList;
		textAdapter = new MessageTextAdapter(context);
		imageAdapter = new MessageImageAdapter(context);
	}

	@Override
	public int getItemViewType(int position) {
		int type = 0;
		if(mList != null){
			MessagePushInfo pushInfo = mList.get(position);
			if(pushInfo != null){
				try{
					type = Integer.parseInt(pushInfo.msgStyle);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return (type >= 0 && type < getViewTypeCount()) ? type : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessagePushInfo info = mList.get(position);

		int type = 1;
		try {
			type = Integer.parseInt(info.msgStyle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		switch (type) {
		case 1:
			convertView = textAdapter.getView(position, convertView, parent,info);
			break;
		case 2 :
			convertView = imageAdapter.getView(position, convertView, parent,info);
			break;
		default:
			convertView = textAdapter.getView(position, convertView, parent,info);
			break;
		}
		return convertView;
	}

}
