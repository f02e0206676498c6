/*
 * Feeds an expandable list in which each Members entry is a group headed by its tag and each
 * element of that member's datas list is a child row showing an avatar, nickname and department.
 * Groups use the presaleadapter layout and children the coroirationteamadapter layout, each with
 * its own holder class cached in the view tag. updateListView swaps the list reference and
 * notifies. Counts and lookups read the current list on every call, so any change to it should be
 * followed by a notify call.
 */
package com.callavo.flyfuring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.quatevia.R;

import cn.quatevia.object.Datas;
import cn.quatevia.object.Members;
import cn.quatevia.util.MyStringUtils;
import com.calnenix.baiduwallet.util.WebViewForImage;

import java.util.ArrayList;

public class CorporationteamAdapter1 extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	ArrayList<Members> members;
	Context context;

	public CorporationteamAdapter1(Context c, ArrayList<Members> members) {
		context = c;
		this.members = members;
		inflater = LayoutInflater.from(context);
	}

	public void updateListView(ArrayList<Members> list) {
		members = list;
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return members.get(groupPosition).datas.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are only the index within a group, so two groups share ids; hasStableIds
		// returns false to match.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return members.get(groupPosition).datas.size();
	}

	@Override
	public Object getGroup(int groupPosition) {	
		return members.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return members.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Datas msg = members.get(groupPosition).datas.get(childPosition);
		ViewHolder viewholder;
		// A fresh row gets a new holder stored with setTag, and a recycled row's holder is read
		// back, so the binding below runs for both new and recycled rows.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = inflater.inflate(R.layout.coroirationteamadapter,
					null);

			viewholder.nickname = (TextView) convertView
					.findViewById(R.id.nickname);
			viewholder.departmentName = (TextView) convertView
					.findViewById(R.id.departmentName);
			viewholder.avatar = (WebViewForImage) convertView
					.findViewById(R.id.avatar);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		if (msg.nickname != null) {
			viewholder.nickname.setText(msg.nickname);
		}
		// A null department is written as an empty string so a recycled row does not keep the
		// previous child's department.
		if (msg.departmentName != null) {
			viewholder.departmentName.setText(msg.departmentName);
		} else {
			viewholder.departmentName.setText("");
		}
		// A non-empty avatar URL is loaded with the value 210F passed to setImageUrl. Otherwise
		// the bundled icon_title image is shown, which also replaces any avatar left on a recycled
		// row.
		if (MyStringUtils.isNotNullAndEmpty(msg.avatar)) {
			viewholder.avatar.setImageUrl(msg.avatar, 210F);
		}else{
			viewholder.avatar.setImageResource(R.drawable.icon_title);
		}
		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Members msg = members.get(groupPosition);
		ViewHolder2 viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder2();
			convertView = inflater.inflate(R.layout.presaleadapter, null);
			viewholder.name = (TextView) convertView.findViewById(R.id.name_p);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder2) convertView.getTag();
		}
		// The group header text is the member's tag.
		viewholder.name.setText(msg.tag);
		return convertView;
	}

	/**
	 * Holder for the group header, kept apart from the child holder because the two layouts
	 * differ.
	 */
	static final class ViewHolder2 {
		TextView name;
	}

	static final class ViewHolder {
		WebViewForImage avatar;
		TextView nickname, departmentName;
	}
}
