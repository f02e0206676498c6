/*
 * Binds a list of task beans to list-view rows, inflating one new row per position. Callers fill
 * the shared list through setData, addData or addOne and drop it with clearList. getCount sizes
 * the view from that same list, and getView hands each position to showList, which copies title,
 * status, reward, participant count, days left, completion rate and image from the bean into the
 * row.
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

import com.callavo.flyfuring.model.TaskDataBean;
import cn.quatevia.util.MyStringUtils;
import com.calnenix.baiduwallet.util.WebViewForImage;

import java.util.ArrayList;
import java.util.List;

// 进行页面数据显示
public class TaskListViewAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * Null stands for "no rows", which getCount reports as 0; being public, callers can also read
	 * or swap it directly.
	 */
	public  List<TaskDataBean> list = null;
	private Context context;

	public TaskListViewAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list reference itself, so later changes to that list show up here.
	 */
	public void setData(List<TaskDataBean> list) {
		this.list = list;
	}

	/**
	 * Creates the list on first use, then appends; any exception, such as a null argument to
	 * addAll, is swallowed.
	 */
	public void addData(List<TaskDataBean> list) {
		try {
			if (this.list == null) {
				this.list = new ArrayList<TaskDataBean>();
			}
			this.list.addAll(list);
		} catch (Exception e) {

		}
	}

	/**
	 * Appends a blank bean; if the list is still null the resulting exception is caught and
	 * nothing is added.
	 */
	public void addOne() {
		try {
			TaskDataBean articleBean = new TaskDataBean();
			list.add(articleBean);
		} catch (Exception e) {

		}
	}

	/**
	 * Drops the reference instead of emptying it, so a list handed to setData is left intact.
	 */
	public void clearList() {
		this.list = null;
	}

	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);

	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns null if inflation fails; a failure later leaves the row only partly filled.
	 */
	public View showList(int position){ 	
		View view = null;
		try {
			view = layoutInflater.inflate(R.layout.left_fragment_task_home_item, null);
			TextView task_finishrate_id = (TextView) view.findViewById(R.id.task_finishrate_id);
			TextView task_havedays_id = (TextView) view.findViewById(R.id.task_havedays_id);
			WebViewForImage task_icon_id = (WebViewForImage) view.findViewById(R.id.task_icon_id);
			TextView task_joinnums_id = (TextView) view.findViewById(R.id.task_joinnums_id);
			TextView task_money_num_id = (TextView) view.findViewById(R.id.task_money_num_id);
			TextView task_status_id = (TextView) view.findViewById(R.id.task_status_id);
			TextView task_title_id = (TextView) view.findViewById(R.id.task_title_id);
			
			task_title_id.setText(list.get(position).getTaskTitle());// 任务标题
			
			String status = list.get(position).getTaskStatus();
			// Only statuses containing 过期 are turned red; any other status keeps the layout's text
			// colour.
			if(status != null && status.contains("过期")){
				task_status_id.setTextColor(context.getResources().getColor(R.color.text_red));
			}
			
			task_status_id.setText(list.get(position).getTaskStatus());// 任务状态
			task_money_num_id.setText(list.get(position).getActAwardText());// 奖励
			task_joinnums_id.setText(list.get(position).getJoinPersonNums()+"人");//参与人数
			
			if(list.get(position).getHaveDays() == 0){
				task_havedays_id.setText("剩余"+list.get(position).getHaveDays()+"天");
			}else{
				task_havedays_id.setText("剩余"+list.get(position).getHaveDays()+"天");
			}
			
			Double finishRete = list.get(position).getFinishRate();
			task_finishrate_id.setText(MyStringUtils.getDoubleDecimal(finishRete,"0.00")+"%");//完成率
			
			String actimgurl = list.get(position).getActImgUrl();
			// Skips loading for null, empty or the literal text "null", which leaves the icon as
			// the layout defines it.
			if(actimgurl != null && !actimgurl.equals("") && !actimgurl.equals("null")){
				task_icon_id.setImageUrl(actimgurl,0f);//设置图片
			}
		} catch (Exception e) {
			Log.e("function:", "MyListViewAdapter-----》", e);
		}
		return view;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Each call builds a new row through showList.
		View view = showList(position);
		
		return view;
	}
}
