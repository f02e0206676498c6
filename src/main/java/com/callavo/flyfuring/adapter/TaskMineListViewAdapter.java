/*
 * Binds a list of task beans to rows of the user's own task list, inflating one new row per
 * position. The list is filled through setData, addData or addOne and dropped with clearList, and
 * getCount sizes the view from it. getView hands each position to showList, which writes title,
 * reward, participant count and image, then picks one of three days-left views by the integer task
 * status, styles the completion text to match, and finally writes the average completion rate.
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
import com.calnenix.baiduwallet.util.WebViewForImage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

// 进行页面数据显示
public class TaskMineListViewAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * Null stands for "no rows", which getCount reports as 0; being public, callers can also read
	 * or swap it directly.
	 */
	public  List<TaskDataBean> list = null;
	private Context context;

	public TaskMineListViewAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	public void setData(List<TaskDataBean> list) {
		this.list = list;
	}

	/**
	 * Creates the list on first use, then appends; exceptions such as a null argument are
	 * swallowed.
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
	 * Appends a blank bean; with a null list the exception is caught and nothing is added.
	 */
	public void addOne() {
		try {
			TaskDataBean articleBean = new TaskDataBean();
			list.add(articleBean);
		} catch (Exception e) {

		}
	}

	/**
	 * Drops the reference rather than clearing it, so a list given to setData is not modified.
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
	 * Returns null if inflation fails; a later exception leaves the row partly filled but still
	 * returned.
	 */
	public View showList(int position){ 	
		View view = null;
		try {
			view = layoutInflater.inflate(R.layout.left_fragment_task_mine_item, null);
			TextView task_finishrate_id = (TextView) view.findViewById(R.id.task_finishrate_id);
			WebViewForImage task_icon_id = (WebViewForImage) view.findViewById(R.id.task_icon_id);
			TextView task_joinnums_id = (TextView) view.findViewById(R.id.task_joinnums_id);
			TextView task_money_num_id = (TextView) view.findViewById(R.id.task_money_num_id);
			TextView task_title_id = (TextView) view.findViewById(R.id.task_title_id);
			
			task_title_id.setText(list.get(position).getTaskTitle());// 任务标题
			task_money_num_id.setText(list.get(position).getActAwardText());// 奖励
			task_joinnums_id.setText(list.get(position).getJoinPersonNums()+"人");//参与人数
			
			String actimgurl = list.get(position).getActImgUrl();
			if(actimgurl != null && !actimgurl.equals("") && !actimgurl.equals("null")){
				task_icon_id.setImageUrl(actimgurl,0f);//设置图片
			}
			
			// A null status skips the switch, as do values other than 1, 2 or 3, so no days-left
			// view is touched and the completion text keeps its layout default.
			Integer taskStatusInt = list.get(position).getTaskStatusInt();
			if(taskStatusInt!=null){
				switch (taskStatusInt) {
					case 1: // 进行中
						TextView task_havedays_id2 = (TextView) view.findViewById(R.id.task_havedays_id2);// 进行中天数
						// With no days left, case 1 leaves the days view untouched but still sets
						// the completion text.
						if(list.get(position).getHaveDays() >0){
							task_havedays_id2.setText("剩"+list.get(position).getHaveDays()+"天");
							task_havedays_id2.setVisibility(View.VISIBLE);
							task_havedays_id2.setBackground(context.getResources().getDrawable(R.drawable.mine_rounded_b2));//设置背景
						}
						
						// intValue truncates: a rate of 87.9 shows as "完成:87%".
						task_finishrate_id.setText("完成:"+list.get(position).getFinishRate().intValue()+"%");//完成率
						task_finishrate_id.setTextColor(context.getResources().getColor(R.color.green_aa));//设置字体颜色
						break;
					case 2: // 通过
						TextView task_havedays_id1 = (TextView) view.findViewById(R.id.task_havedays_id1);// 达成
						// Case 2 always shows task_havedays_id1 and the text 达成; days left only
						// choose between the remaining-days label with a background and yellow
						// text, or 结束 with blue text.
						if(list.get(position).getHaveDays() >0){
							task_havedays_id1.setText("剩"+list.get(position).getHaveDays()+"天");
							task_havedays_id1.setBackground(context.getResources().getDrawable(R.drawable.mine_rounded4));//设置背景
							task_havedays_id1.setVisibility(View.VISIBLE);
							task_finishrate_id.setText("达成");//完成率
							task_finishrate_id.setTextColor(context.getResources().getColor(R.color.yellow1));//设置字体颜色
						}else{
							task_havedays_id1.setText("结束");
							task_havedays_id1.setVisibility(View.VISIBLE);
							task_finishrate_id.setText("达成");//完成率
							task_finishrate_id.setTextColor(context.getResources().getColor(R.color.blue));//设置字体颜色
						}
						break;
					case 3: // 失败
						TextView task_havedays_id3 = (TextView) view.findViewById(R.id.task_havedays_id3);//失败
						// Case 3 mirrors case 2 on task_havedays_id3, but the completion text is
						// red in both branches.
						if(list.get(position).getHaveDays() >0){
							task_havedays_id3.setText("剩"+list.get(position).getHaveDays()+"天");
							task_havedays_id3.setVisibility(View.VISIBLE);
							task_havedays_id3.setBackground(context.getResources().getDrawable(R.drawable.mine_rounded_b3));//设置背景
							task_finishrate_id.setText("失败");//完成率
							task_finishrate_id.setTextColor(context.getResources().getColor(R.color.red));//设置字体颜色
						}else{
							task_havedays_id3.setText("结束");
							task_havedays_id3.setVisibility(View.VISIBLE);
							task_finishrate_id.setText("失败");//完成率
							task_finishrate_id.setTextColor(context.getResources().getColor(R.color.red));//设置字体颜色
						}
						break;
					default:
						break;
				}
			}
			
			TextView task_avgfinish_rate_id = (TextView) view.findViewById(R.id.task_avgfinish_rate_id);//平均完成率
			// Formats positive averages with two decimals, e.g. 12.5 becomes "12.50%".
			DecimalFormat df = new DecimalFormat("#.00");
			if(list.get(position).getAvgFinishRate() > 0.0){
				task_avgfinish_rate_id.setText(df.format(list.get(position).getAvgFinishRate())+"%");
			}else{
				// Zero or negative averages go through plain string concatenation, so 0.0 shows as
				// "0.0%".
				task_avgfinish_rate_id.setText(list.get(position).getAvgFinishRate()+"%");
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
