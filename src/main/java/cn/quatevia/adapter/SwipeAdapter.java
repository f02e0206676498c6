/*
 * Binds an ArrayList of Alarm objects to swipelist_item rows and forwards user taps to an
 * IOnBtnClickListener. Each bind reads the alarm at the position and chooses by its isEditMode
 * flag. In edit mode the row shows the delete and next icons and wires the delete and edit taps;
 * in normal mode it shows an on/off switch that toggles the alarm in place. In both modes the text
 * colors and the row background are then set from isEnabled. Every callback is skipped when the
 * listener is null.
 */
package cn.quatevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.object.Alarm;
import cn.quatevia.util.MyStringUtils;

import java.util.ArrayList;

public class SwipeAdapter extends BaseAdapter{
	
	/**
	 * Callbacks raised from row taps; each receives the alarm and the position the row was bound
	 * at.
	 */
	public interface IOnBtnClickListener{
		public void onEditAlarmClick(Alarm alarm, int position);
		public void onSwitchClick(Alarm alarm, int position, boolean isOn);
		public void onLeftDeleteClick(Alarm alarm, int position);
		public void onRightDeleteClick(Alarm alarm, int position);
	}
	
	private Context mContext = null;
	private int mRightWidth = 0;
	private ArrayList<Alarm> mAlarms = null;
	private IOnBtnClickListener mListener = null;
	
	public SwipeAdapter(Context ctx, int rightWidth, ArrayList<Alarm> alarms, IOnBtnClickListener l){
		mContext = ctx;
		mRightWidth = rightWidth;
		mAlarms = alarms;
		mListener = l;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing on size().
		return mAlarms != null ? mAlarms.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mAlarms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh; 
		final int thisPosition = position;
		if(convertView==null){//没有可复用的布局时 convertView 为 null
			convertView = LayoutInflater.from(mContext).inflate(R.layout.swipelist_item, parent, false);
			vh = new ViewHolder();
			// 获取适配器 item 关联的布局对象
			vh.item_left = convertView.findViewById(R.id.item_left);
			vh.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
			vh.iv_alarm_label = (ImageView) convertView.findViewById(R.id.iv_alarm_label);
			vh.iv_next = (ImageView) convertView.findViewById(R.id.iv_next);
			vh.iv_switch = (ImageView) convertView.findViewById(R.id.iv_switch);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tv_hint = (TextView) convertView.findViewById(R.id.tv_hint);
			vh.item_right = convertView.findViewById(R.id.item_right);
			vh.item_right_txt = (TextView) convertView.findViewById(R.id.item_right_txt);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		final Alarm alarm = mAlarms.get(position);
		// The alarm is stored on the switch at every bind, so its click handler toggles whichever
		// alarm the recycled row currently shows.
		vh.iv_switch.setTag(alarm);
		
		// set data
		if(alarm.time != null){
			vh.tv_time.setText(alarm.time);
		}
		// The hint joins the label and the period text from MyStringUtils with a comma; by Java
		// string concatenation a null label appears as the text null.
		vh.tv_hint.setText(alarm.label+"," + MyStringUtils.getPeriodDisplayString(mContext, alarm.period));
		if(alarm.isEditMode){
			vh.iv_del.setVisibility(View.VISIBLE);
			vh.iv_next.setVisibility(View.VISIBLE);
			vh.iv_switch.setVisibility(View.GONE);
			// Edit mode wires three targets: the left delete icon, the right-hand area, and the
			// left body, which opens editing.
			vh.iv_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mListener != null){
						mListener.onLeftDeleteClick(alarm, thisPosition);
					}
				}
			});
			vh.item_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mListener != null){
						mListener.onRightDeleteClick(alarm, thisPosition);
					}
				}
			});
			vh.item_left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mListener != null){
						mListener.onEditAlarmClick(alarm, thisPosition);
					}
				}
			});
		}else{
			vh.iv_del.setVisibility(View.GONE);
			vh.iv_next.setVisibility(View.GONE);
			vh.iv_switch.setVisibility(View.VISIBLE);
			// Replacing the listener with a no-op stops a row recycled from edit mode from still
			// opening the editor.
			vh.item_left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			
			if(alarm.isEnabled){
				vh.iv_switch.setImageResource(R.drawable.turn_on);
			}else{
				vh.iv_switch.setImageResource(R.drawable.turn_off);
			}
			vh.iv_switch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips isEnabled on the shared Alarm object itself, so the list data changes
					// before the listener is told. Only the switch image is updated here; the text
					// and background colors follow on the next bind.
					Alarm a = (Alarm) v.getTag();
					a.isEnabled = !a.isEnabled;
					if(a.isEnabled){
						((ImageView)v).setImageResource(R.drawable.turn_on);
					}else{
						((ImageView)v).setImageResource(R.drawable.turn_off);
					}
					if(mListener != null){
						mListener.onSwitchClick(alarm, thisPosition, a.isEnabled);
					}
				}
			});
		}
		// Enabled alarms use body-colored text on white, and disabled ones use the dimmed tab
		// color on the main background, in either mode.
		if(alarm.isEnabled){
			vh.tv_time.setTextColor(mContext.getResources().getColor(R.color.v6_body_color));
			vh.tv_hint.setTextColor(mContext.getResources().getColor(R.color.v6_body_color));
			convertView.findViewById(R.id.ll_alarm).setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}else{
			vh.tv_time.setTextColor(mContext.getResources().getColor(R.color.main_tab_text_color_dis));
			vh.tv_hint.setTextColor(mContext.getResources().getColor(R.color.main_tab_text_color_dis));
			convertView.findViewById(R.id.ll_alarm).setBackgroundColor(mContext.getResources().getColor(R.color.main_bg));
		}
		return convertView;
	}
	
	/**
	 * Holds the child views found once at inflation, so later binds skip findViewById.
	 */
	private class ViewHolder{
		View item_left;
		ImageView iv_del;
		ImageView iv_alarm_label;
		ImageView iv_next;
		ImageView iv_switch;
		TextView tv_time;
		TextView tv_hint;
		View item_right;
		TextView item_right_txt;
	}
}
