/*
 * Backs a member list that can be replaced wholesale and jumped through by letter. updateListView
 * swaps the list reference and calls notifyDataSetChanged, so the view redraws from the new data.
 * getView inflates a row once, caches its three child views in a ViewHolder set as the row's tag,
 * and takes that tag back on recycled rows. Section lookups need each member's tag string to be
 * non-empty.
 */
package com.callavo.flyfuring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.quatevia.R;

import cn.quatevia.object.Members;
import com.calnenix.baiduwallet.util.WebViewForImage;

import java.util.ArrayList;

public class CorporationteamAdapter extends BaseAdapter implements
		SectionIndexer {
	private LayoutInflater inflater;
	ArrayList<Members> members;
	Context context;

	public CorporationteamAdapter(Context c, ArrayList<Members> members) {
		context = c;
		this.members = members;
		inflater = LayoutInflater.from(context);
	}

	public void updateListView(ArrayList<Members> list) {
		members = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int arg0) {
		return members.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Members members = this.members.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.coroirationteamadapter,
					null);
			ViewHolder viewholder = new ViewHolder();
			viewholder.nickname = (TextView) convertView
					.findViewById(R.id.nickname);
			viewholder.departmentName = (TextView) convertView
					.findViewById(R.id.departmentName);
			viewholder.avatar = (WebViewForImage) convertView
					.findViewById(R.id.avatar);
			convertView.setTag(viewholder);
		} else {
			ViewHolder v = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}

	static final class ViewHolder {
		WebViewForImage avatar;
		TextView nickname, departmentName;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section is the character code of the tag's first character, without case change; for
		// example, tag "Zhang" gives 90.
		return members.get(position).tag.charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// A linear scan returns the first member whose upper-cased first tag character equals the
		// section, or -1 when none does. For example, section 65 matches the first tag starting
		// with a or A.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = members.get(i).tag;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
