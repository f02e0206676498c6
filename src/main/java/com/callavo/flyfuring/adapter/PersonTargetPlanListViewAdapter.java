/*
 * Backs a list of target plans held in a list that starts null and is filled by setData or
 * addData; addOne appends an empty plan and clearList drops the list. Each getView call goes
 * through showList, which inflates a new row and copies the start time, repeat time, time type and
 * planned walk count from the bean at that position.
 */
package com.callavo.flyfuring.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.quatevia.R;

import com.callavo.flyfuring.model.PersonTargetPlanDataBean;

import java.util.ArrayList;
import java.util.List;

public class PersonTargetPlanListViewAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	private List<PersonTargetPlanDataBean> list = null;
	 public PersonTargetPlanListViewAdapter(Context context){	 
		 this.context = context;
		 LayoutInflater layoutInflater = this.layoutInflater;
		 this.layoutInflater = LayoutInflater.from(context); 	 		  
	 }
	 
	 /**
	  * Keeps the caller's list itself, so later changes to it show up in the adapter.
	  */
	 public void setData(List<PersonTargetPlanDataBean> books) {

		 list = books;		 
	 }


	 public void addData(List<PersonTargetPlanDataBean> books) {
			 try {
				 // Creates the list on first append; any exception, such as from a null argument,
				 // is caught silently.
				 if (list == null) {
						list = new ArrayList<PersonTargetPlanDataBean>();
					}
					list.addAll(books);
			 } catch (Exception e) {
			 }
	 }
	 
	public void addOne() {
		try {
			PersonTargetPlanDataBean articleBean = new PersonTargetPlanDataBean();
			// When list is still null, the NullPointerException is caught and nothing is added.
			list.add(articleBean);
		} catch (Exception e) {
		 }
	}
	 
		public void clearList() {
			list = null;
		}
		
	 @Override
		public int getCount() {
			// A null list, before setData or after clearList, counts as zero rows.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}


		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public View showList(int position){
			View convertView = null;
			try {
			
				convertView = layoutInflater.inflate(R.layout.left_fragment_targetplan_plan_item, null);
				TextView timeView = (TextView) convertView.findViewById(R.id.plan_time_id);
				TextView repeatTimeView = (TextView) convertView.findViewById(R.id.plan_repeattime_id);			 
				TextView timeTypeView = (TextView) convertView.findViewById(R.id.plan_time_type_id);
				TextView walknumView = (TextView) convertView.findViewById(R.id.plan_walknum_id);
				
				timeView.setText(list.get(position).getStartPlanTime());
				repeatTimeView.setText(list.get(position).getRepeatTime());
				timeTypeView.setText(list.get(position).getTimeType());
				walknumView.setText(list.get(position).getPlanWalkNum());
			}catch(Exception e){
				// On failure the error is logged, and the row inflated so far is returned, or null
				// if inflation itself failed.
				Log.e("function:", "MyListViewAdapter-----》", e);
			}
			return convertView;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return showList(position);
			
		}
}
