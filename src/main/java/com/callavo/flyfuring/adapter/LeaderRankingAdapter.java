/*
 * Shows a ranking of groups from the same Personal structure, reusing the leaderboard row layout.
 * Each list entry's name, subsidiaryName, steps, rank and logo fill a freshly inflated row, and
 * the gender icon is hidden. getCount is simply the list size, so every position maps to a list
 * entry.
 */
package com.callavo.flyfuring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.R;

import cn.quatevia.object.Personal;
import cn.quatevia.object.PersonalList;
import com.calnenix.baiduwallet.util.WebViewForImage;

public class LeaderRankingAdapter extends BaseAdapter {

	private Context context;
	private Personal personal;
	private LayoutInflater inflater;

	public LeaderRankingAdapter(Context context, Personal personal) {
		this.context = context;
		this.personal = personal;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return personal.list.size();
		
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
	public View getView(int position, View view, ViewGroup parent) {
		PersonalList personalList = personal.list.get(position);
		// The row is inflated anew on each call and convertView is not reused, so the holder here
		// is only a local bundle of lookups and no highlight reset is needed.
		view = LayoutInflater.from(context).inflate(R.layout.leaderboaedadapter, null);
		ViewHolder holder = new ViewHolder();
			holder.nickname = (TextView) view.findViewById(R.id.nickname);
			holder.gender = (ImageView) view.findViewById(R.id.gender);
			holder.location = (TextView) view.findViewById(R.id.location);
			holder.rankingNumber = (TextView) view.findViewById(R.id.rankingNumber);
			holder.rankingNumberme = (TextView) view.findViewById(R.id.rankingNumberme);
			holder.steps = (TextView) view.findViewById(R.id.steps);
			holder.avatar = (WebViewForImage) view.findViewById(R.id.avatar);
			holder.city = (LinearLayout) view.findViewById(R.id.city);
			holder.nickname.setText(personalList.name);
			holder.gender.setVisibility(View.GONE);

		// A null or empty subsidiaryName hides the city block instead of showing blank text.
		if (personalList.subsidiaryName != null && !personalList.subsidiaryName.equals("")) {
			holder.city.setVisibility(View.VISIBLE);
			holder.location.setText(personalList.subsidiaryName);
		} else {
			holder.city.setVisibility(View.GONE);
		}

		holder.steps.setText(personalList.steps);
		holder.rankingNumber.setText(personalList.rankingNumber);
		
		// isMember "1" highlights the row. When isMember is null, the entry's rankingNumber string
		// is compared with self.rankingNumber to find the user's own row.
		if(personalList.isMember!=null){
			if (personalList.isMember.equals("1")) {
				holder.rankingNumberme.setVisibility(View.VISIBLE);
				holder.rankingNumber.setTextColor(context.getResources().getColor(R.color.yellow));
			}
		}else if (personalList.rankingNumber.equals(personal.self.rankingNumber)) {
			holder.rankingNumberme.setVisibility(View.VISIBLE);
			holder.rankingNumber.setTextColor(context.getResources().getColor(R.color.yellow));
		}
		holder.avatar.setImageUrl(personalList.logo, 210.0f);
		return view;
	}

	/**
	 * Holds the same fields as the leaderboard holder, matching the view ids of the shared layout.
	 */
	class ViewHolder {
		TextView nickname;
		ImageView gender;
		TextView location;
		TextView rankingNumber;
		TextView rankingNumberme;
		TextView steps;
		WebViewForImage avatar;
		LinearLayout city;
	}

}
