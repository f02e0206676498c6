/*
 * Feeds a list view with one row per Teams entry. Each row shows a logo, the team name, the
 * average steps, the member count and a marker for teams the user belongs to. Rows are inflated
 * once and then reused. Each getView call looks the child views up again and rebinds them.
 */
package com.callavo.flyfuring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quatevia.R;

import cn.quatevia.object.Teams;
import cn.quatevia.util.MyStringUtils;
import com.calnenix.baiduwallet.util.WebViewForImage;

import java.util.ArrayList;

public class CorporationListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	ArrayList<Teams> teams;

	private Context context;

	public CorporationListAdapter(Context c, ArrayList<Teams> teams) {
		context = c;
		// Held by reference, like the corporations list in the sibling adapter, so callers share
		// and mutate the same list.
		this.teams = teams;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return teams.size();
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
		Teams msgs = teams.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.corporationlistadapter,
					null);
		}
			WebViewForImage logo = (WebViewForImage) convertView
					.findViewById(R.id.logo);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView averageSteps = (TextView) convertView
					.findViewById(R.id.averageSteps);
			TextView memberCount = (TextView) convertView
					.findViewById(R.id.memberCount);
			TextView rankingNumberme = (TextView) convertView
					.findViewById(R.id.rankingNumberme);
			// Both branches set an image, so a recycled row never keeps the previous team's logo.
			if(msgs.logo!=null){
				logo.setImageUrl(msgs.logo, 0f);
            }else{//没有logo时使用本地图标
            	logo.setImageBitmap(MyStringUtils.decodeStreamBitmap(context,
    					R.drawable.icon_title));
            }
			name.setText(msgs.name);
			// For example, averageSteps 5230 shows the per-person steps label, two spaces, then
			// 5230.
			averageSteps.setText("人均步数  " + msgs.averageSteps);
			memberCount.setText("人数  " + msgs.memberCount);
			// isMember must be non-null here. Only "0" and "1" change the marker, so any other
			// value leaves whatever visibility the recycled row last had.
			if (msgs.isMember.equals("0")) {
				rankingNumberme.setVisibility(View.GONE);
			}
			if (msgs.isMember.equals("1")) {
				rankingNumberme.setVisibility(View.VISIBLE);
			}
		return convertView;
	}
}
