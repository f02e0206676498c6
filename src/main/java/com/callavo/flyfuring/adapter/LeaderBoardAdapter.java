/*
 * Shows a step leaderboard from a Personal object whose list holds the ranked entries and whose
 * self holds the current user's standing. The constructor parses self.rankingNumber once. When
 * that rank is above 100 the adapter shows 101 rows: the first 100 from the list, and a last row
 * built from the user's profile in the "accessToken" preferences plus self.steps. Rows are
 * recycled through a ViewHolder stored as the view's tag, so getView resets the highlight state
 * before filling each row.
 */
package com.callavo.flyfuring.adapter;

import android.content.Context;
import android.content.SharedPreferences;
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
import cn.quatevia.util.MyStringUtils;
import com.calnenix.baiduwallet.util.WebViewForImage;

public class LeaderBoardAdapter extends BaseAdapter{
	
	private Context context;
	private Personal personal;
	private LayoutInflater inflater;
	/**
	 * Stays 0 when self.rankingNumber is null or empty, which makes getCount use the list size; a
	 * non-numeric value makes Integer.valueOf throw in the constructor.
	 */
	private Integer rankingNumber = 0;
	
	public LeaderBoardAdapter(Context context, Personal personal){
		this.context = context;
		this.personal = personal;
		inflater = LayoutInflater.from(context);
		if(personal.self.rankingNumber!=null && !personal.self.rankingNumber.equals("")){
			rankingNumber = Integer.valueOf(personal.self.rankingNumber);
		}
	}
	@Override
	public int getCount() {		
		// A rank of, say, 250 yields 101 rows, so the list must hold at least 100 entries to cover
		// positions 0 to 99.
		if(rankingNumber>100){
			return 101;
		}else{
			return personal.list.size();
		}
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
		ViewHolder holder;
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.leaderboaedadapter, null);
			holder = new ViewHolder();
			holder.nickname = (TextView) view.findViewById(R.id.nickname);
			holder.gender = (ImageView) view.findViewById(R.id.gender);
			holder.location = (TextView) view.findViewById(R.id.location);
			holder.rankingNumber = (TextView) view.findViewById(R.id.rankingNumber);		
			holder.rankingNumberme = (TextView) view.findViewById(R.id.rankingNumberme);
			holder.steps = (TextView) view.findViewById(R.id.steps);
			holder.avatar = (WebViewForImage) view.findViewById(R.id.avatar);
			holder.city = (LinearLayout) view.findViewById(R.id.city);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		// A recycled row may still carry the yellow rank colour and own-rank marker from an
		// earlier position, so both are cleared before either branch sets them again.
		holder.rankingNumberme.setVisibility(View.GONE);
		holder.rankingNumber.setTextColor(context.getResources().getColor(R.color.black));
		// Rows beyond the top 100 show the current user's own entry
		if(position > 99 ){
			// The user's own row takes nickname, gender, district and avatar from stored
			// preferences, with steps from self and the rank from the value parsed in the
			// constructor.
			SharedPreferences sp = context.getSharedPreferences("accessToken", Context.MODE_APPEND);
			String avatar = sp.getString("avatar","");
			// Gender "0" picks the boy icon; any other or missing value picks the girl icon.
			if(sp.getString("gender","") != null && sp.getString("gender","").equals("0")){
				holder.gender.setImageBitmap(MyStringUtils.decodeStreamBitmap(context,R.drawable.lb_boy));
			}else{
				holder.gender.setImageBitmap(MyStringUtils.decodeStreamBitmap(context,R.drawable.lb_girl));
			}
			if(sp.getString("district","") != null && !sp.getString("district","").equals("")){
				holder.city.setVisibility(View.VISIBLE);
				holder.location.setText(sp.getString("district",""));
			}else{
				holder.city.setVisibility(View.GONE);
			} 
			if(personal.self.steps!=null && !personal.self.steps.equals("")){
				holder.steps.setText(personal.self.steps);
			}
			if(sp.getString("nickname","") != null && !sp.getString("nickname","").equals("")){
				holder.nickname.setText(sp.getString("nickname","")); 
			}
			holder.rankingNumber.setText(rankingNumber+"");
			holder.rankingNumberme.setVisibility(View.VISIBLE);
			holder.rankingNumber.setTextColor(context.getResources().getColor(R.color.yellow));
			if(MyStringUtils.isNotNullAndEmpty(avatar)){
				holder.avatar.setImageUrl(avatar, 210.0f);
			}else{
				holder.avatar.setImageBitmap(MyStringUtils.decodeStreamBitmap(context,R.drawable.icon_title));
			} 
		}else{ 
			PersonalList personalList = personal.list.get(position);
			holder.nickname.setText(personalList.nickname);
			if(personalList.gender!=null && personalList.gender.equals("0")){
				holder.gender.setImageBitmap(MyStringUtils.decodeStreamBitmap(context,R.drawable.lb_boy));
			}else if(personalList.gender!=null){
				holder.gender.setImageBitmap(MyStringUtils.decodeStreamBitmap(context,R.drawable.lb_girl));
			}
			if(personalList.location!=null && !personalList.location.equals("")){
				holder.city.setVisibility(View.VISIBLE);
				holder.location.setText(personalList.location);	
			}else{
				holder.city.setVisibility(View.GONE);
			}

			holder.steps.setText(personalList.steps);
			holder.rankingNumber.setText(personalList.rankingNumber);
			// An explicit isSelf flag decides the highlight: "1" marks the row and any other value
			// leaves it plain. Only when isSelf is null does the code compare this entry's
			// rankingNumber string with self.rankingNumber.
			if(personalList.isSelf!=null){
				if(personalList.isSelf.equals("1")){
					holder.rankingNumberme.setVisibility(View.VISIBLE);
					holder.rankingNumber.setTextColor(context.getResources().getColor(R.color.yellow));
				}
			}else if(personalList.rankingNumber.equals(personal.self.rankingNumber)){
				holder.rankingNumberme.setVisibility(View.VISIBLE);
				holder.rankingNumber.setTextColor(context.getResources().getColor(R.color.yellow));
			}
			// An empty or missing avatar URL falls back to the bundled icon_title image.
			if(MyStringUtils.isNotNullAndEmpty(personalList.avatar)){
				holder.avatar.setImageUrl(personalList.avatar, 210.0f);
			}else{
				holder.avatar.setImageBitmap(MyStringUtils.decodeStreamBitmap(context,R.drawable.icon_title));
			}
		}
		
		return view;
	}
	
	 /**
	  * Caches the row's child views so that recycled rows skip the findViewById lookups.
	  */
	 public final class ViewHolder{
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
