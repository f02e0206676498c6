/*
 * Compound row that inflates v6_help_item_view into itself and offers setters for its title, hint,
 * percentage and time texts, a finish icon and a progress bar. When built from XML it inflates the
 * children first and then applies the custom attributes to them, so that order must hold. The
 * one-argument constructor skips the attributes and keeps the layout's own defaults. setViewColor
 * switches between two fixed color schemes chosen by a state number.
 */
package cn.quatevia.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;

public class HelpItemView extends RelativeLayout {
	private Context context;

	private TextView tvTitle;
	private TextView tvHint;
	private TextView tvPer;
	private TextView tvTime;
	private ImageView ivFinish;
	private ProgressBar progressBar;

	public HelpItemView(Context context) {
		super(context);
		this.context = context;
		inflateViews();
	}

	public HelpItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflateViews();
		initAttributes(attrs);
	}

	private void inflateViews() {
		RelativeLayout root = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.v6_help_item_view, this, true);

		ivFinish = (ImageView) root.findViewById(R.id.help_item_finish_icon);
		tvTitle = (TextView) root.findViewById(R.id.help_item_title);
		tvHint = (TextView) root.findViewById(R.id.help_item_hint);
		tvPer = (TextView) root.findViewById(R.id.help_item_per);
		tvTime = (TextView) root.findViewById(R.id.help_item_time);
		progressBar = (ProgressBar)root.findViewById(R.id.help_item_progress);
	}

	private void initAttributes(AttributeSet attributeSet) {
		if (attributeSet != null) {
			// The order of this array fixes the indices read below: finishVisible is index 0, up
			// to help_progress_pro at index 10. Adding an attribute means updating both the array
			// and the reads.
			int[] attrIds = new int[] { R.attr.finishVisible, R.attr.help_title_text, R.attr.help_title_color,
					R.attr.help_per_text,R.attr.help_per_color,
					R.attr.help_hint_text, R.attr.help_hint_color,
					R.attr.help_time_text, R.attr.help_time_color, R.attr.help_time_visible, R.attr.help_progress_pro };
			TypedArray typedArray = context.obtainStyledAttributes(attributeSet, attrIds);

			boolean finishIconVisible = typedArray.getBoolean(0, false);
			String title_text = typedArray.getString(1);
			// Each color falls back to the v6_sport_color resource when its attribute is absent.
			int title_color = typedArray.getColor(2, context.getResources().getColor(R.color.v6_sport_color));
			String per_text = typedArray.getString(3);
			int per_color = typedArray.getColor(4, context.getResources().getColor(R.color.v6_sport_color));
			String hint_text = typedArray.getString(5);
			int hint_color = typedArray.getColor(6, context.getResources().getColor(R.color.v6_sport_color));
			String time_text = typedArray.getString(7);
			int time_color = typedArray.getColor(8, context.getResources().getColor(R.color.v6_sport_color));
			// The time text is shown by default, while the finish icon is hidden by default.
			boolean timeVisible = typedArray.getBoolean(9, true);
			int progress = typedArray.getInt(10,0);

			if (finishIconVisible) {
				ivFinish.setVisibility(View.VISIBLE);
			} else {
				ivFinish.setVisibility(View.GONE);
			}

			tvTitle.setText(title_text);
			tvTitle.setTextColor(title_color);

			tvHint.setText(hint_text);
			tvHint.setTextColor(hint_color);

			tvPer.setText(per_text);
			tvPer.setTextColor(per_color);

			tvTime.setText(time_text);
			tvTime.setTextColor(time_color);

			if (timeVisible) {
				tvTime.setVisibility(View.VISIBLE);
			} else {
				tvTime.setVisibility(View.GONE);
			}

			// A progress of 0 or less hides the bar with INVISIBLE, which keeps its space in the
			// layout, unlike setProgressBar, which uses GONE.
			if(progress > 0){
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(progress);
			}else{
				progressBar.setVisibility(View.INVISIBLE);
			}

		}
	}

	public void setIvFinishVisible(boolean b){
		if(b){
			ivFinish.setVisibility(View.VISIBLE);
		}else{
			ivFinish.setVisibility(View.GONE);
		}
	}

	public void setTvTitleText(String str){
		tvTitle.setText(str);
	}

	public void setTvHintText(String str) {
		tvHint.setText(str);
	}

	public void setTvPerText(String str) {
		tvPer.setText(str);
	}

	public void setTvTimeText(String str) {
		tvTime.setText(str);
	}
	public void setTvTimeVisible(boolean b) {
		if(b){
			tvTime.setVisibility(View.VISIBLE);
		}else{
			tvTime.setVisibility(View.GONE);
		}
	}

	public void setProgressBar(int progress){
		if(progress > 0){
			progressBar.setVisibility(View.VISIBLE);
		}else{
			progressBar.setVisibility(View.GONE);
		}
		// The value is applied even when the bar is hidden, so it shows that value once it becomes
		// visible again.
		progressBar.setProgress(progress);
	}

	/**
	 * State 0 leaves the time color unchanged while state 1 sets it; any other state changes
	 * nothing.
	 */
	public  void setViewColor(int state) {
		switch (state) {
			case 0:
				tvTitle.setTextColor(context.getResources().getColor(R.color.v6_sport_color));
				tvHint.setTextColor(context.getResources().getColor(R.color.main_tab_text_color_dis));
				tvPer.setTextColor(context.getResources().getColor(R.color.v6_sport_color));
				break;
			case 1:
				tvTitle.setTextColor(context.getResources().getColor(R.color.text_body_color));
				tvHint.setTextColor(context.getResources().getColor(R.color.main_tab_text_color_dis));
				tvPer.setTextColor(context.getResources().getColor(R.color.v6_help_progress_color));
				tvTime.setTextColor(context.getResources().getColor(R.color.v6_help_progress_color));
				break;
		}
	}
}
