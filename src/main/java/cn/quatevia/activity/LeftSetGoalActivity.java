/*
 * Shows a two-page ViewPager (a sport goal page and a sleep goal page) under two tab labels, with
 * a cursor image that slides beneath the selected tab. initeCursor measures the cursor bitmap and
 * the gap size, and places the image before the pager gets its adapter. The page-change listener
 * then uses bmWidth, offSet and currentItem to animate the cursor between its two positions and
 * swap the tab text colours. Tapping a tab label only moves the pager, and the listener does the
 * rest. The back control or back key finishes the activity, and MobclickAgent is told of each
 * resume and pause.
 */
package cn.quatevia.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quatevia.R;

import com.callavo.flyfuring.adapter.TargetPlanViewPagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LeftSetGoalActivity extends Activity implements View.OnClickListener{
	
	private LayoutInflater inflater;
	private Context context;
	TextView showLeft;
	private TextView textView1;
	private TextView textView2;
	/**
	 * Pages in pager order: index 0 is the sport layout and index 1 is the sleep layout;
	 * onPageSelected and onClick both rely on this order.
	 */
	private List<View> lists = new ArrayList<View>();
	private ImageView imageView;
	private Bitmap cursor;
	/**
	 * Cursor bitmap width in pixels, set in initeCursor.
	 */
	private int bmWidth;
	/**
	 * Gap in pixels between the screen edge, the cursor positions and the tab slots, derived from
	 * the screen width in initeCursor.
	 */
	private int offSet;
	private Matrix matrix = new Matrix();
	private Animation animation;
	private ViewPager viewPager;
	private TargetPlanViewPagerAdapter myAdapter;
	/**
	 * Index of the page the cursor currently sits under; onPageSelected compares it with the new
	 * position to pick the slide direction.
	 */
	private int currentItem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.left_fragment_targetplan_goal_change);
		// Must be set before intiview, which uses it to inflate both pages.
		inflater = getLayoutInflater();
		intiview();
	}
	public void intiview(){
		showLeft=(TextView)findViewById(R.id.showLeft);
		showLeft.setOnClickListener(this);
		imageView=(ImageView) findViewById(R.id.cursor_goal);
		textView1=(TextView)findViewById(R.id.everyday_sport);
		textView1.setOnClickListener(this);
		textView2=(TextView)findViewById(R.id.everyday_sleep);
		textView2.setOnClickListener(this);
		((TextView) findViewById(R.id.title_middle_textview)).setText("个人计划");
		lists.add(inflater.inflate(R.layout.left_fragment_targetplan_goal_sport, null));
		lists.add(inflater.inflate(R.layout.left_fragment_targetplan_goal_sleep, null));
		// Runs before the listener is attached, so bmWidth and offSet are ready when the first
		// page change arrives.
		initeCursor();
		myAdapter = new TargetPlanViewPagerAdapter(lists);
		viewPager =(ViewPager) findViewById(R.id.viewPager_goal);
		viewPager.setAdapter(myAdapter);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
				@Override
				public void onPageSelected(int position) {
					switch (position) {
					case 0:
						if (currentItem == 1) {
							// Slides from the second slot back to the first; the distance is one
							// cursor width plus two gaps, e.g. a 1080 px screen and a 100 px
							// bitmap give offSet (1080-200)/5 = 176 and a slide of 100+352 = 452
							// px.
							animation = new TranslateAnimation(bmWidth+ offSet * 2, 0, 0, 0);
							textView1.setTextColor(getResources().getColor(
									R.color.head_plangoal_text));
							textView2.setTextColor(getResources().getColor(
									R.color.head_plangoal_change_text));
						}
						break;
					case 1:

						if (currentItem == 0) {
							// Mirror of the page 0 case: the same 452 px in the example, moving
							// right, with the highlight colour moved to the sleep label.
							animation = new TranslateAnimation(0, bmWidth+ offSet * 2, 0, 0);
							textView2.setTextColor(getResources().getColor(
									R.color.head_plangoal_text));
							textView1.setTextColor(getResources().getColor(
									R.color.head_plangoal_change_text));
						}
						
						break;
					}
					// Stored before animating so the next selection compares against this page.
					currentItem = position;
					animation.setDuration(500);
					// Keeps the cursor at its end position after the animation; without it the
					// image would jump back to its matrix start.
					animation.setFillAfter(true);
					imageView.startAnimation(animation);
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
			}
		}).start();
	}
	private void initeCursor() {
		cursor = BitmapFactory.decodeResource(getResources(), R.drawable.targetplan_line);
		// A failed decode yields null, so a 10 px width is assumed to keep the offset arithmetic
		// usable.
		if(cursor==null){
			bmWidth=10;
		}else{
		bmWidth = cursor.getWidth();
		}
		DisplayMetrics dm=getResources().getDisplayMetrics();
		// Splits the screen width left after two cursor widths into five equal gaps.
		offSet=(dm.widthPixels-bmWidth*2)/5;
		// Starts the cursor one gap in from the left edge, under the first tab.
		matrix.setTranslate(offSet, 0);
		imageView.setImageMatrix(matrix);// 设置动画初始位置
		currentItem = 0;
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.everyday_sport:
			// setCurrentItem fires onPageSelected, which moves the cursor and recolours the tabs.
			viewPager.setCurrentItem(0);
			break;
		case R.id.everyday_sleep:
			viewPager.setCurrentItem(1);
			break;
		case R.id.showLeft:
			backToForward();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		backToForward();
	}
	
	private void backToForward() {
		this.finish();
	}
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

}
