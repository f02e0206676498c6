/*
 * Builds rows of a non-clickable health history list from HealthNums records, inflating a new row
 * for each getView call. A record's bmiType picks one of two panels in that layout: "0" is a daily
 * entry with a bar sized from the BMI, and any other value is a monthly summary of weight updates,
 * BMI range, weight change and an advice sentence chosen by BMI band.
 */
package com.callavo.flyfuring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;

import cn.quatevia.object.HealthNums;

import java.util.ArrayList;

public class HealthyListAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<HealthNums> healthNums;
	private LayoutInflater inflater;
	public HealthyListAdapter(Context context,ArrayList<HealthNums> healthNums){
		this.context = context;
		this.healthNums = healthNums;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return healthNums.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    
    /**
     * With isEnabled also returning false, no row can be selected or clicked.
     */
    public boolean areAllItemsEnabled() {                 
      return false;
    }
	
	//每个Item是否可用
    public boolean isEnabled(int position) {
        return false;
    }
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each row starts from the layout's defaults and no panel
		// visibility carries over from another position.
		View view = inflater.inflate(R.layout.healthylistadapter, null);
		HealthNums heal = healthNums.get(position);
		   RelativeLayout r = (RelativeLayout) view.findViewById(R.id.r); 
		   RelativeLayout l = (RelativeLayout) view.findViewById(R.id.l); 
			if(heal.bmiType.equals("0")){
				l.setVisibility(LinearLayout.GONE);
				r.setVisibility(LinearLayout.VISIBLE);
				TextView time = (TextView) view.findViewById(R.id.time);
				ImageView iv1 = (ImageView) view.findViewById(R.id.iv1);
				TextView chag = (TextView) view.findViewById(R.id.chag);
				// Width is 41 px per whole BMI point above 18, never below one unit: bmi "22.7"
				// gives 22-18=4 and width 164, while bmi "17.0" gives -1, which is raised to 1 for
				// width 41.
				int level = Double.valueOf(heal.bmi).intValue()-18;
				level = level <= 0 ? 1: level;
				ViewGroup.LayoutParams para =  iv1.getLayoutParams();
				para.height = 30;
				para.width = level*41;
				iv1.setLayoutParams(para);
				iv1.setBackground(context.getResources().getDrawable(R.drawable.bim_background));
				// The last two characters of createtm are shown as the day.
				time.setText(heal.createtm.subSequence(heal.createtm.length()-2, heal.createtm.length())+"日");
				chag.setText(heal.manWeight + "kg"+"("+heal.bmi+")");
			}else{
				l.setVisibility(LinearLayout.VISIBLE);
				r.setVisibility(LinearLayout.GONE);
				TextView body_text = (TextView) view.findViewById(R.id.body_text);
				TextView month = (TextView) view.findViewById(R.id.month);
				String jy = "请注意平衡饮食，多吃高蛋白高热量的食物，保持充足的睡眠以及适当的运动。";
				String tz = "";
				// With bmiValFirst null the default advice stays; otherwise the first matching
				// band replaces it, and values of 30 and above fall to the last branch.
				if(heal.bmiValFirst!=null )
				{
					double bmi =Double.valueOf(heal.bmiValFirst);
					if(bmi<=18.5)
					{
						jy = "请注意平衡饮食，多吃高蛋白高热量的食物，保持充足的睡眠以及适当的运动。";
					}
					else if(bmi>18.5 && bmi < 24.0)
					{
						jy = "您的体型非常标准，请继续保持健康的饮食和适量的运动。";
					}
					else if(bmi>24.0 && bmi < 27.0)
					{
						jy = "请注意平衡饮食，保持充足的睡眠以及适当的运动。";
					}
					else if(bmi>27.0 && bmi < 30.0)
					{
						jy = "请调整饮食结构，坚强运动锻炼，减轻体重。";
					}
					else
					{
						jy = "请调整饮食结构，坚强运动锻炼，减轻体重。";
					}
				}
				// The sign of chgType picks the increase, unchanged or decrease wording; a
				// non-numeric chgType makes Double.valueOf throw.
				if(Double.valueOf(heal.chgType) >0)
				{
					tz = "增加" +heal.weightChg+"公斤】";
				}
				else if(Double.valueOf(heal.chgType)==0)
				{
					tz = "没有变化】";
				}
				else if(Double.valueOf(heal.chgType)<0)
				{
					tz = "减少" +heal.weightChg+"公斤】";
				}
				body_text.setText("体重更新【"+heal.weightNum+"】次"+"BIM值变化范围【"+heal.bmiMax+"~"+heal
						.bmiMin+"】体重【"+tz+ jy+""); 
				// The month is the two characters before the last two of createtm, so a value
				// ending in "0314" shows "03".
				month.setText(heal.createtm.substring(heal.createtm.length()-4,heal.createtm.length()-2)+"月");			 
			}
		return view;
	}

}
