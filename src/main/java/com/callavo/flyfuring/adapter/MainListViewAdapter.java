/*
 * Adapts a list of WalkDataBean records into a daily activity screen. The header view has a
 * circular gauge that shows either walking or sleep totals, and the other rows are alternating
 * right and left timeline entries. The constructor loads saved preferences (registration date and
 * display mode) and sends a goals request, which getMessage handles to set the shared step and
 * sleep goals. Tapping the gauge flips the static mode flag and starts a RotateAnimation, and
 * interpolatedTime redraws the header once, halfway through. The header arrows swap in a
 * CenterListFragment for another day, the composer buttons start GetMainDataTask filtered by sport
 * type, and tapping a timeline row can open StateTheDetailsActivity with computed extras.
 */
package com.callavo.flyfuring.adapter;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.activity.StateTheDetailsActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.callavo.flyfuring.fragment.CenterListFragment;
import com.callavo.flyfuring.fragment.ColorMenuFragment;
import com.callavo.flyfuring.fragment.DetailsSleepFragment;
import com.callavo.flyfuring.lib.ComposerButtonAnimation;
import com.callavo.flyfuring.lib.ComposerButtonGrowAnimationIn;
import com.callavo.flyfuring.lib.InOutAnimation;
import com.callavo.flyfuring.lib.InOutImageButton;
import com.callavo.flyfuring.lib.RotateAnimation;
import cn.quatevia.component.RoundProgressBar;
import com.callavo.flyfuring.model.WalkDataBean;
import com.callavo.flyfuring.network.GetMainDataTask;
import com.callavo.flyfuring.network.Protocol;
import com.callavo.flyfuring.calnenixUtil.CalneNixUtil;
import com.callavo.flyfuring.calnenixUtil.CalnenixConstant;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MainListViewAdapter extends BaseAdapter implements RotateAnimation.InterpolatedTimeListener, View.OnClickListener, Protocol.CallBack {

	private LayoutInflater layoutInflater;
	/**
	 * Stays null until setData or addData gives it a value, and clearList sets it back to null;
	 * getCount treats null as an empty list.
	 */
	public List<WalkDataBean> list = null;
	private Context context;
	private ProgressBar progressBar;
	private String columnName;

	private FragmentManager allFragmentManager;
	private FragmentTransaction ft;
	private Fragment fragment;
	/**
	 * This class only reads sm, calling showContent in onClick, so it must be assigned before an
	 * arrow or the sleep-detail link is tapped.
	 */
	public static SlidingMenu sm;
	

	/**
	 * The day on screen. showList parses it from the title text, the arrows move it one day at a
	 * time, and it is formatted into task params and into the saved "nowMainDate" preference.
	 */
	private  Date nowMainDate;
	/**
	 * True makes the header show walking data and false shows sleep data. Being static, it is
	 * shared by every adapter instance and survives after this one is gone.
	 */
	public static boolean enableChangeContent = true;
	/**
	 * Lower bound for the left arrow, parsed from the saved "regDT" string.
	 */
	private Date registerTime;
	
	private TextView main_data_id1;
	private TextView main_data_id2;
	private TextView main_data_id3;
	private TextView main_data_comment_id1;
	private TextView main_data_comment_id2;
	private TextView main_data_comment_id3;
	
	private TextView mainTextView1;
	private TextView mainTextView2;
	public static TextView mainTextView3;
	private TextView title_middle_textview;
	private RoundProgressBar mRoundProgressBar1;
	private RelativeLayout mRoundProgressBarAll;
	private WalkDataBean walkDataBean0;
	/**
	 * Step goal used as the gauge denominator. getMessage overwrites it and replaces a zero with
	 * the default, so the division in changeProcessContent never sees zero.
	 */
	public static Integer goalWalkNum = 10000;
	/**
	 * Sleep goal in minutes (24*60 = 1440), formatted through getConvertTime and used as the sleep
	 * gauge denominator.
	 */
	public static Integer goalSleepTime = 24*60;
	
	/**
	 * Makes the very first showList call build the header whatever its position; it is cleared
	 * once the header exists.
	 */
	private boolean globalFirstPosition = true;
	/**
	 * The bean the header was last built from. changeProcessContent reads only this field, so the
	 * header must have been built before the gauge is tapped.
	 */
	private WalkDataBean walkDataBeanGobal;
	private PullToRefreshListView mPullRefreshListView ;
	private Animation rotateStoryAddButtonIn;
	private Animation rotateStoryAddButtonOut;
	/**
	 * Starts false; each call to toggleComposerButtons chooses the IN or OUT animation from it and
	 * then flips it.
	 */
	private boolean areButtonsShowing;
	private View composerButtonsShowHideButtonIcon;
	private View composerButtonsShowHideButton;
	private ViewGroup composerButtonsWrapper;
	private View viewSelected;
	

	public MainListViewAdapter(Context context, String columnName ,TextView title_middle_textview,PullToRefreshListView mPullRefreshListView,ProgressBar progressBar) {
		this.context = context;
		this.columnName = columnName;
		this.progressBar = progressBar;
		this.layoutInflater = LayoutInflater.from(context);
		this.title_middle_textview = title_middle_textview;
		this.mPullRefreshListView = mPullRefreshListView;
		this.fragment = null;
		this.walkDataBeanGobal = null;
		// A missing "walkenable" counts as 1, meaning walking mode.
		SharedPreferences sp = context.getSharedPreferences("accessToken", Context.MODE_APPEND);
		Integer walkenable = sp.getInt("walkenable", 1);
		String registerTimeStr = sp.getString("regDT", "20140820");
		this.registerTime = MyStringUtils.getDate2FormatDate1(registerTimeStr);
		enableChangeContent = walkenable == 1;
		enableRefresh = walkenable == 1;
		// Writes 1 back straight away, so a sleep mode saved by the detailssleep click applies
		// only to the next adapter built, not to later ones.
		SharedPreferences.Editor editor = context.getSharedPreferences("accessToken", Context.MODE_PRIVATE).edit();
		editor.putInt("walkenable", 1);
		editor.commit();
		
		Map<String, String> parmaMap = new HashMap<String, String>();
		parmaMap.put("accessToken", Util.getToken(this.context));
		parmaMap.put("language", "CN");
		parmaMap.put("version", Util.getAppVersionName(this.context));
		// getMessage acts on a reply only when its url equals this same string, so the two
		// literals must stay identical.
		new Protocol(this.context, "https://api.fitband.example/app-web/health/querynowhealthnum", parmaMap, this);
	}

	public void setData(List<WalkDataBean> list) {
		this.list = list;
	}

	/**
	 * Appends instead of replacing and creates the list on first use. A null argument makes addAll
	 * throw, and the exception is swallowed, so nothing is added.
	 */
	public void addData(List<WalkDataBean> list) {
		try {
			if (this.list == null) {
				this.list = new ArrayList<WalkDataBean>();
			}
			this.list.addAll(list);
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Appends a blank bean. If the list is still null the exception is caught and the call does
	 * nothing.
	 */
	public void addOne() {
		try {
			WalkDataBean articleBean = new WalkDataBean();
			this.list.add(articleBean);
		} catch (Exception e) {
			return;
		}
	}

	public void clearList() {
		this.list = null;
	}

	public int getCount() {
		return this.list != null ? this.list.size() : 0;
	}

	private int count = 0;

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Throws when the list is null or the position is out of range; unlike getCount, it has no
	 * guard.
	 */
	public Object getItem(int position) {

		return this.list.get(position);
	}

	public long getItemId(int position) {
		return position;

	}

	/**
	 * Inflates a new view on every call and never reuses a recycled view. Any exception is logged,
	 * and the view built so far (possibly null) is returned.
	 */
	public View showList(int position) {
		View convertView = null;
		try {
			if(position ==0 ){
				// Keeps row 0 because clickLeftOrRightRl takes sleep detail extras from it
				// whichever row is tapped.
				this.walkDataBean0 = list.get(position);
			}
			if (globalFirstPosition || position == 0) {
				convertView = layoutInflater.inflate(R.layout.center_list_mainheader, null);
				
				RelativeLayout arrow_left_textview = (RelativeLayout) convertView.findViewById(R.id.arrow_left_rel);
				arrow_left_textview.setOnClickListener(this);
				RelativeLayout arrow_right_textview = (RelativeLayout) convertView.findViewById(R.id.arrow_right_rel);
				arrow_right_textview.setOnClickListener(this);
				// The title must hold a String. An empty title leaves nowMainDate at its previous
				// value.
				String dateNowText = (String)this.title_middle_textview.getText();
				TextView detailssleep = (TextView) convertView.findViewById(R.id.detailssleep);
				detailssleep.setOnClickListener(this);
				if(MyStringUtils.isNotNullAndEmpty(dateNowText)){
					nowMainDate = CenterListFragment.convertDateNumber(dateNowText);
				}
               
				main_data_id1 = (TextView) convertView.findViewById(R.id.main_data_id1);
				main_data_id2 = (TextView) convertView.findViewById(R.id.main_data_id2);
				main_data_id3 = (TextView) convertView.findViewById(R.id.main_data_id3);
				 main_data_comment_id1 = (TextView) convertView.findViewById(R.id.main_data_comment_id1);
				 main_data_comment_id2 = (TextView) convertView.findViewById(R.id.main_data_comment_id2);
				 main_data_comment_id3 = (TextView) convertView.findViewById(R.id.main_data_comment_id3);
				 mainTextView1 = (TextView) convertView.findViewById(R.id.main_circle_text1);
				 mainTextView2 = (TextView) convertView.findViewById(R.id.main_circle_text2);
				 mainTextView3 = (TextView) convertView.findViewById(R.id.main_circle_text3);
				 mRoundProgressBarAll = (RelativeLayout)convertView.findViewById(R.id.roundProgressBar1);
				 mRoundProgressBar1 = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar_son);
				 
				 WalkDataBean walkDataBean = list.get(position);
				 walkDataBeanGobal = walkDataBean;
				// Fills the gauge and the three stat cells in whichever mode the static flag
				// currently selects.
				changeProcessContent(this.enableChangeContent);
				
				mRoundProgressBar1.setOnClickListener(mRoundProgressBarClick);

				// From here on, only position 0 rebuilds the header, and every other position
				// becomes a timeline row.
				globalFirstPosition = false;

				 this.composerButtonsWrapper = (ViewGroup) convertView.findViewById(R.id.composer_buttons_wrapper);
				 this.composerButtonsShowHideButton = convertView.findViewById(R.id.composer_buttons_show_hide_button);
				 this.composerButtonsShowHideButtonIcon = convertView.findViewById(R.id.composer_buttons_show_hide_button_icon);
					this.rotateStoryAddButtonIn = AnimationUtils.loadAnimation(convertView.getContext(), R.anim.rotate_story_add_button_in);
					this.rotateStoryAddButtonOut = AnimationUtils.loadAnimation(convertView.getContext(), R.anim.rotate_story_add_button_out);

					this.composerButtonsShowHideButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view)
						{
							MainListViewAdapter.this.toggleComposerButtons();
						}
					});
					
					// Each child of the wrapper gets its own ComposerLauncher, which maps the
					// tapped child's id to a sport type.
					for (int i = 0; i < this.composerButtonsWrapper.getChildCount(); i++) {
						View child = this.composerButtonsWrapper.getChildAt(i);
						child.setOnClickListener(new ComposerLauncher());
					}
					composerButtonsShowHideButton.startAnimation(new ComposerButtonGrowAnimationIn(200));
			} else {
				String typeSport = this.list.get(position).getType();
				RelativeLayout imageView1_rightRel;
				ImageView imageView2;
				// Even positions use the right-hand layout and odd positions the left, so rows 1,
				// 2, 3 come out left, right, left.
				if (position % 2 == 0) {
					convertView = layoutInflater .inflate(R.layout.center_list_item_right, null);
				    imageView1_rightRel = (RelativeLayout) convertView .findViewById(R.id.imageView1_right);
				    imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
				    
				} else {
					convertView = layoutInflater.inflate(R.layout.center_list_item_left, null);
				    imageView1_rightRel = (RelativeLayout) convertView .findViewById(R.id.imageView1_left);
				    imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
				}
				
				// A final copy for the click listener, which looks up the list item when the click
				// happens, not when the row is built.
				final Integer  position0 = position;
				
				imageView2.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						clickLeftOrRightRl(list.get(position0));
					}
		        });
				
				TextView tv = (TextView) convertView.findViewById(R.id.tv_time);
				TextView title = (TextView) convertView.findViewById(R.id.tv_title);

				// nameStr holds the row's measured value: a step count for types 1 to 4 and
				// minutes for types 5 to 7.
				String titleIcon = list.get(position).getNameStr();
				if(MyStringUtils.isNotNullAndEmpty(typeSport)){
					// A non-numeric type makes valueOf throw. The outer catch logs it and returns
					// the inflated row without its text set.
					switch(Integer.valueOf(typeSport)){
					case 0:
						titleIcon = "未记录";
						break;
					case 1:
						imageView1_rightRel.setBackgroundResource(R.drawable.icon_walk2x);
						titleIcon = CalnenixConstant.SportType.WALK.getValue() +
								                 titleIcon +"步";
						break;
					case 2:
						imageView1_rightRel.setBackgroundResource(R.drawable.icon_walking2x);
						titleIcon = CalnenixConstant.SportType.WALKING.getValue() +
					                   titleIcon +"步";
						break;
					case 3:
						imageView1_rightRel.setBackgroundResource(R.drawable.icon_hiking2x);
						titleIcon = CalnenixConstant.SportType.HIKING.getValue() +
					                   titleIcon +"步";
						break;
					case 4:
						imageView1_rightRel.setBackgroundResource(R.drawable.icon_running2x);
						titleIcon = CalnenixConstant.SportType.RUNNING.getValue() +
					                   titleIcon +"步";
						break;
					case 5:
						imageView1_rightRel.setBackgroundResource(R.drawable.icon_sit2x);
						titleIcon = CalnenixConstant.SportType.Sit.getValue() +
						     getConvertTime(Double.valueOf(titleIcon));
						break;
					case 6:
						imageView1_rightRel.setBackgroundResource(R.drawable.icon_sleep2x);
						titleIcon = "睡眠"+getConvertTime(Double.valueOf(titleIcon));
						break;
					case 7:
						imageView1_rightRel.setBackgroundResource(R.drawable.icon_sleep2x);
						titleIcon = "睡眠" +getConvertTime(Double.valueOf(titleIcon));
						break;
					// Unknown codes keep the raw nameStr as the title and the layout's default
					// icon.
					default:
						break;
					}
				}

				tv.setText(list.get(position).getTimeStr());
				title.setText(titleIcon);
			}
		} catch (Exception e) {
			Log.e("function:", "MyListViewAdapter-----》", e);
		}
		return convertView;

	}

	/**
	 * Ignores convertView and parent; all the work is in showList.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = showList(position);
		return view;
	}

	public  void changeProcessContent(boolean enable){
		WalkDataBean walkDataBean = this.walkDataBeanGobal;
		// An empty nameStr means no data for the day, and the else branch fills zero placeholders
		// with the same labels.
		if (MyStringUtils.isNotNullAndEmpty(walkDataBean.getNameStr())) {
			//运动
			 if(enable ){
				// Integer percentage: 7500 steps against a goal of 10000 gives 7500*100/10000 =
				// 75. Going past the goal gives values above 100.
				mRoundProgressBar1.setProgress(walkDataBean.getTotalData().intValue()*100 / goalWalkNum);
				mainTextView1.setVisibility(View.VISIBLE);
				mainTextView3.setVisibility(View.VISIBLE);
				mainTextView1.setBackgroundResource(R.drawable.walk);
				mainTextView3.setText("目标步数"+ goalWalkNum); 
				mainTextView2.setText(MyStringUtils.getDoubleIntDecimal(walkDataBean.getTotalData(),"0").toString());
				main_data_comment_id1.setText("卡路里");
				main_data_comment_id2.setText("时间");
				main_data_comment_id3.setText("距离");
				main_data_id1.setText(walkDataBean.getParamData1()+"千卡");
				Double timeWalk = walkDataBean.getParamData2();
				main_data_id2.setText(getConvertTime(timeWalk));
				main_data_id3.setText(walkDataBean.getParamData3()+"公里");
			}else{
				mainTextView1.setBackgroundResource(R.drawable.sleep);
				mainTextView1.setVisibility(View.VISIBLE);
				mainTextView3.setVisibility(View.VISIBLE);
				Double timeWalk = walkDataBean.getTotalData_sleep() ;//睡眠时间
				// Total sleep against the goal, truncated: 480 minutes of 1440 gives 33.
				mRoundProgressBar1.setProgress(walkDataBean.getParamData3_total_sleep().intValue()*100 / goalSleepTime);
				// Minutes shown compactly: 480 gives "8h", 450 gives "7h30m", 45 gives "45m".
				if(timeWalk.intValue()>=60){
					if(timeWalk%60 == 0.0){
					     mainTextView2.setText(MyStringUtils.getDoubleIntDecimal(timeWalk/60,"0")+"h");
					}else{
						Double timeWalkDou = timeWalk/60;
					    mainTextView2.setText(timeWalkDou.intValue()+"h"+
					                            MyStringUtils.getDoubleIntDecimal(timeWalk%60,"0") +"m");
					}
				}else{
					mainTextView2.setText(MyStringUtils.getDoubleIntDecimal(timeWalk%60,"0") +"m");
				}
				mainTextView3.setText("睡眠目标"+getConvertTime(Double.valueOf(goalSleepTime))); 
				main_data_comment_id1.setText("浅睡");
				main_data_comment_id2.setText("深睡");
				main_data_comment_id3.setText("深睡占比");
				 
				main_data_id1.setText(getConvertTime(walkDataBean.getParamData1_down_sleep()));
				main_data_id2.setText(getConvertTime(walkDataBean.getParamData2_depth_sleep()));
				
				// Deep share of light plus deep: 300 light and 150 deep give 150*100/450 = 33.33…,
				// formatted with the "0" pattern. A zero total skips the division and shows "0".
				Double totalSleep= walkDataBean.getParamData1_down_sleep() + walkDataBean.getParamData2_depth_sleep();
				if(MyStringUtils.isNotNullAndEmpty(totalSleep)&& totalSleep != 0.0 ){
					main_data_id3.setText(MyStringUtils.getDoubleDecimal(walkDataBean.getParamData2_depth_sleep()*100/ totalSleep,"0")+"%");
				}else{
					main_data_id3.setText("0");
				}
				
			}
		} else {
			 if(enable ){
					mRoundProgressBar1.setProgress(0);
					mainTextView1.setVisibility(View.VISIBLE);
					mainTextView3.setVisibility(View.VISIBLE);
					mainTextView1.setBackgroundResource(R.drawable.walk);
					mainTextView3.setText("目标步数"+ goalWalkNum); 
					mainTextView2.setText("0");
					main_data_comment_id1.setText("卡路里");
					main_data_comment_id2.setText("时间");
					main_data_comment_id3.setText("距离");
					main_data_id1.setText("0千卡");
					main_data_id2.setText("0小时0分");
					main_data_id3.setText("0公里");
				}else{
					mainTextView1.setBackgroundResource(R.drawable.sleep);
					mainTextView1.setVisibility(View.VISIBLE);
					mainTextView3.setVisibility(View.VISIBLE);
					mRoundProgressBar1.setProgress(0);
				    mainTextView2.setText("0h0m");
					mainTextView3.setText("睡眠目标"+getConvertTime(Double.valueOf(goalSleepTime))); 
					main_data_comment_id1.setText("浅睡");
					main_data_comment_id2.setText("深睡");
					main_data_comment_id3.setText("深睡占比");
					main_data_id1.setText("0小时0分");
					main_data_id2.setText("0小时0分");
					main_data_id3.setText("0");
				}
			
		}
	}
	
	/**
	 * 换算时分分钟
	 */
	public static String getConvertTime(Double timeWalk){
	    // Treats the argument as minutes. 120 gives "2小时", 150 gives "2小时30分" (the remainder 30 is
	    // taken out before dividing), and 45 gives "45分钟". A null argument throws on unboxing.
	    return  timeWalk >= 60 ? (
	    		             timeWalk%60 == 0.0 ?  
	    		             (MyStringUtils.getDoubleIntDecimal(timeWalk/60,"0") + "小时") :
	    		            (MyStringUtils.getDoubleIntDecimal((timeWalk - timeWalk%60)/60,"0") +
		                                 "小时" + MyStringUtils.getDoubleIntDecimal(timeWalk%60,"0")+ "分"))
		                    : MyStringUtils.getDoubleIntDecimal(timeWalk%60,"0") +"分钟";

	}
	
	
	/**
	 * One-shot latch. A gauge tap sets it and interpolatedTime clears it after the first redraw,
	 * so the header is rebuilt once per rotation, not on every animation frame.
	 */
	private boolean enableRefresh = true; 
	View.OnClickListener mRoundProgressBarClick = new View.OnClickListener() {
	    public void onClick(View v) {
	    		   enableRefresh = true;
	    		   // The mode flips before the animation starts, so the halfway redraw already
	    		   // sees the new mode.
	    		   if(enableChangeContent) {
	    			   enableChangeContent = false;
	    		   }else {
	    			   enableChangeContent = true;
	    		   }
               // Pivot at the centre of the gauge container, so it turns in place.
               float centerX = mRoundProgressBarAll.getWidth() / 2.0f;
               float centerY = mRoundProgressBarAll.getHeight() / 2.0f;
               final RotateAnimation rotateAnim = new RotateAnimation(centerX, centerY,false);

            if (rotateAnim != null) {
            	rotateAnim.setInterpolatedTimeListener(MainListViewAdapter.this);
            	rotateAnim.setFillAfter(true);
            	mRoundProgressBarAll.startAnimation(rotateAnim);
            }
	    }
	};

	@Override
	public void interpolatedTime(float interpolatedTime) {
		// Redraws only after half the interpolated time has passed, so the content changes
		// mid-turn and not before the turn starts.
		if (enableRefresh && interpolatedTime > 0.5f) {
			changeProcessContent(this.enableChangeContent);
			enableRefresh = false;
		}
	}

	private void toggleComposerButtons()
	{
		if (!this.areButtonsShowing) {
			// IN expands the wrapper's buttons and OUT collapses them, each with its matching
			// rotation of the show/hide icon.
			ComposerButtonAnimation.startAnimations(this.composerButtonsWrapper, InOutAnimation.Direction.IN);
			this.composerButtonsShowHideButtonIcon.startAnimation(this.rotateStoryAddButtonIn);
		} else {
			ComposerButtonAnimation.startAnimations(this.composerButtonsWrapper, InOutAnimation.Direction.OUT);
			this.composerButtonsShowHideButtonIcon.startAnimation(this.rotateStoryAddButtonOut);
		}
		this.areButtonsShowing = (!this.areButtonsShowing);
	}
	
	private void startComposerButtonClickedAnimations(View view)
	  {
		// Collapses the menu first, then looks for the child whose id matches the tapped view;
		// only InOutImageButton children are considered.
		toggleComposerButtons();
		for (int i = 0; i < this.composerButtonsWrapper.getChildCount(); i++){
			View button = this.composerButtonsWrapper.getChildAt(i);
			if (!(button instanceof InOutImageButton))
				continue;
			if (button.getId() == view.getId()) {
				
				String selectType = "0";
				
				 // "0" asks for all types and sleep is sent as "6". Any other id keeps "0".
				 if(button.getId() == R.id.composer_button_all){
					        selectType = "0";
					}else if(button.getId() == R.id.composer_button_hiking){
					         selectType = CalnenixConstant.SportType.HIKING.getCode();
						}else if(button.getId() == R.id.composer_button_running){
							   selectType = CalnenixConstant.SportType.RUNNING.getCode();
							}else if(button.getId() == R.id.composer_button_sit){
								  selectType = CalnenixConstant.SportType.Sit.getCode();
							}else if(button.getId() == R.id.composer_button_sleep){
							         selectType = "6";
							}else if(button.getId() == R.id.composer_button_walk){
								     selectType = CalnenixConstant.SportType.WALK.getCode();
							}else if(button.getId() == R.id.composer_button_walking){
								  selectType = CalnenixConstant.SportType.WALKING.getCode();
							}
				String[] params = new String[2]; 
				// The task gets the current day and the type code. nowMainDate must already be set
				// from the header title, or formatting has no date to work with.
				params[0] = MyStringUtils.getNowTimeFormat1(nowMainDate); 
				params[1] = selectType;
                new GetMainDataTask(this,this.mPullRefreshListView, this.context,this.progressBar).execute(params);
			}
		}
		
	  }
		
	  public void onClick(View v) {
		  String[] params = new String[2]; 
		  String nowMainDateStr;
		switch (v.getId()) {
		case R.id.arrow_left_rel:
			// Moves to the previous day only when getSubtractDate of that day against registerTime
			// is zero or more; otherwise it shows a toast.
			Date currentMainDateLeft = MyStringUtils.getMoveDate(this.nowMainDate, -1);//过去
			long timsaheLeft = MyStringUtils.getSubtractDate(currentMainDateLeft, this.registerTime);
			
			if( timsaheLeft >= 0 ){
				
				// showTitle can also refuse the move, and then nothing changes and no toast is
				// shown.
				boolean showTitle = CenterListFragment.showTitle(MyStringUtils.getNowTimeFormat1(currentMainDateLeft));
				if(showTitle){
					this.nowMainDate = MyStringUtils.getMoveDate(this.nowMainDate, -1);//过去
					nowMainDateStr = MyStringUtils.getNowTimeFormat1(this.nowMainDate);
	                params[0] = nowMainDateStr; 
	                
	                // Uses the static manager held by ColorMenuFragment. The new
	                // CenterListFragment reads the day from the static nowDate, which is set
	                // before the replace.
	                this.allFragmentManager = ColorMenuFragment.allFragmentManager;
	        		this.ft = this.allFragmentManager.beginTransaction();
	        		CenterListFragment.nowDate =  this.nowMainDate;
	                CenterListFragment centerFragment = new CenterListFragment();
	        		ft.replace(R.id.center_frame, centerFragment, "_centerFragment");
	        		ft.show(centerFragment);
	        		sm.showContent();
	        		ft.commit(); 
	                
				}
			}else{
				Util.Toast(this.context,"没有记录了");
			}
			// Resets to walking mode after every left tap, even a refused one; the right arrow
			// resets only after a move succeeds.
			this.enableChangeContent = true;
			break;
			
		case R.id.arrow_right_rel:
			// Allows a move only when a day is shown and getSubtractDate of now against that day
			// is above zero, so the view never steps past today.
			if(this.nowMainDate != null  && MyStringUtils.getSubtractDate(new Date(), this.nowMainDate) > 0 ){
				Date currentMainDateRight = MyStringUtils.getMoveDate(this.nowMainDate, 1);//未来
				
				boolean showTitleRight = CenterListFragment.showTitle(MyStringUtils.getNowTimeFormat1(currentMainDateRight));
				if(showTitleRight){
					this.nowMainDate = MyStringUtils.getMoveDate(this.nowMainDate, 1);//未来
					nowMainDateStr = MyStringUtils.getNowTimeFormat1(this.nowMainDate);
	                params[0] = nowMainDateStr;
	                CenterListFragment.nowDate =  this.nowMainDate;
	                
	                this.allFragmentManager = ColorMenuFragment.allFragmentManager;
	        		this.ft = this.allFragmentManager.beginTransaction();
	        		CenterListFragment centerFragment = new CenterListFragment();
	        		ft.replace(R.id.center_frame, centerFragment, "_centerFragment");
	        		ft.show(centerFragment);
	        		sm.showContent();
	        		ft.commit();
	                this.enableChangeContent = true;
				}
				
			}else{
				Util.Toast(this.context,"淡定，明天还没到来");
			}
			break;
			
		case R.id.detailssleep:
			// Saves the day and the current mode. The next adapter's constructor reads
			// "walkenable" once and then resets it to 1.
			SharedPreferences.Editor editor = this.context.getSharedPreferences( "accessToken", Context.MODE_PRIVATE).edit();
		    String desc = MyStringUtils.getNowTimeFormat1(this.nowMainDate);
			editor.putString("nowMainDate", desc);
			editor.putInt("walkenable", this.enableChangeContent? 1 : 0);
			editor.commit();
			
			
			this.allFragmentManager = ColorMenuFragment.allFragmentManager;
		    this.ft = this.allFragmentManager.beginTransaction();
		    // Hides the day list instead of removing it, so it can be shown again as it was.
		    CenterListFragment centerFragment = (CenterListFragment) this.allFragmentManager.findFragmentByTag("_centerFragment");
           if (centerFragment != null) {
          	 this.ft.hide(centerFragment);
           }
           DetailsSleepFragment detailsSleepFragment = (DetailsSleepFragment) this.allFragmentManager.findFragmentByTag("detailsSleepFragment");
          // The details fragment is created and added only once; after that it is found by its tag
          // and shown again.
          if(detailsSleepFragment == null){
        	  detailsSleepFragment = new DetailsSleepFragment();
              this.ft.add(R.id.center_frame, detailsSleepFragment, "detailsSleepFragment");
        }
          ft.show(detailsSleepFragment);
  		 sm.showContent();
  		this.ft.commit();
			break;
		}
	}

	@Override
	public void getMessage(String infomation,String url) {
		 try{
			 // A null url throws inside the try and is swallowed, like malformed JSON.
			 if( url.equals("https://api.fitband.example/app-web/health/querynowhealthnum") && MyStringUtils.isNotNullAndEmpty(infomation)){
					JSONObject jsonObject = new JSONObject(infomation);
					  try {
						goalSleepTime = Integer.valueOf((String)(jsonObject.get("sleepRecommen")));
					  } catch (Exception e1) {
						goalSleepTime = 24*60;
					}
					  try {
					     goalWalkNum = Integer.valueOf((String)(jsonObject.get("ssportRecommen")));
					  } catch (Exception e) {
						goalWalkNum = 10000;
					}
					  // A zero goal is replaced by the default, which keeps the divisions in
					  // changeProcessContent valid.
					  goalSleepTime = goalSleepTime == 0 ? 1440 : goalSleepTime;
					  goalWalkNum = goalWalkNum == 0 ?  10000 :  goalWalkNum;
					  // Saves both goals under "goalSleepTime" and "goalWalkNum" in the same
					  // preferences file the constructor reads.
					  SharedPreferences.Editor editor = this.context.getSharedPreferences( "accessToken", Context.MODE_PRIVATE).edit();
					  editor.putInt("goalSleepTime", goalSleepTime);
					  editor.putInt("goalWalkNum", goalWalkNum);
					  editor.commit();
			 }
	        }catch (Exception e) {
		      e.getStackTrace();
		     }
	}
	
	/**
	 * Shared click handler for every composer child, passing the tapped view on to the filtering
	 * logic.
	 */
	private class ComposerLauncher implements View.OnClickListener
	{
		private ComposerLauncher()
		{
		}

		public void onClick(View view)
		{
			MainListViewAdapter.this.startComposerButtonClickedAnimations(view);

		}
	}

	 /**
	  * Builds the extras for StateTheDetailsActivity from the tapped row. Nothing happens when the
	  * type is empty or 0.
	  */
	 public void clickLeftOrRightRl(WalkDataBean walkDataBean) {
		        Context context = this.context; 
		        Context context1=context;
		        SharedPreferences sp = context.getSharedPreferences("accessToken", Context.MODE_APPEND);
	            // Height and weight must be saved as numeric strings, because the empty default
	            // makes Double.valueOf and Float.valueOf throw below.
	            String height = sp.getString("height", "");
	            String gender = sp.getString("gender", "");
	            String weight = sp.getString("weight", "");
	            
	            int time = 0;
	            int walk ;
				Intent intent = new Intent(this.context, StateTheDetailsActivity.class);
	            String nameStr = walkDataBean.getNameStr();
	            String type = walkDataBean.getType();
	            if(MyStringUtils.isNotNullAndEmpty(walkDataBean.getType())){
	            	int typeCode = Integer.valueOf(walkDataBean.getType());
	            	if(typeCode != 0){
	            		// types 1 to 5 are sports, higher ones are sleep
	            		if(typeCode <= 5){
	            			//步幅
	            			double unit = CalneNixUtil.getUnit(CalnenixConstant.getValueByCode(typeCode + ""),CalnenixConstant.Gender.Man,Double.valueOf(height));
							// A null walk count counts as 0 steps.
							if(walkDataBean.getTypeCommonWalkNum() != null){
	            				 walk = walkDataBean.getTypeCommonWalkNum();
	            			}else{
	            				walk = 0;
	            			}
	            			// The time extra comes straight from getTypeCommonTime, which must not
	            			// be null.
	            			String walkTime = walkDataBean.getTypeCommonTime().toString();
	            			double calories = CalneNixUtil.getCalories(CalnenixConstant.getValueByCode(typeCode +""), 
	            					Float.valueOf(weight),
	            					unit, 
	            					walk);
	            			intent.putExtra("time", walkTime + ""); 
	            			intent.putExtra("type", "" + walkDataBean.getType());
	            			// Sitting (type 5) takes distance from the walk count with three
	            			// decimals, so 2000 steps at unit 0.7 give 2000*0.7/1000 = "1.400".
	            			// Other types use the step count in nameStr with two decimals.
	            			if( typeCode == 5){
	            				DecimalFormat  df = new DecimalFormat("0.000");   
	            				intent.putExtra("distance", df.format(walk * unit / 1000.0).toString());
	            			}else{
	            				intent.putExtra("distance", "" + 
	            						MyStringUtils.getDoubleDecimal(Double.valueOf(Double.valueOf(walkDataBean.getNameStr())* unit / 1000.0) ,"0.00"));
	            			} 
            				intent.putExtra("calories", calories + ""); 
            				intent.putExtra("walk", walk + "");
	            		}else{
	            			// Sleep codes above 5 take their data from header bean 0, not from the
	            			// tapped row.
	            			WalkDataBean walkDataBean0 = this.walkDataBean0;
	            			Double totalData;
	            			// Prefers the stored total, deep and light sleep. Without them,
	            			// nameStr is used as the total and counted wholly as deep for type "7"
	            			// and as light otherwise.
	            			if(walkDataBean0.getParamData3_total_sleep() != null ){
	            				    time = walkDataBean0.getParamData3_total_sleep().intValue();
			        				intent.putExtra("time", time+""); 
	            					intent.putExtra("type", "6"); 
	        						Double shen = walkDataBean0.getParamData2_depth_sleep();
	        						Double qian = walkDataBean0.getParamData1_down_sleep();
	        						intent.putExtra("shen", shen.intValue()+""); 
	        						intent.putExtra("qian", qian.intValue()+""); 	        					
		        						
	            			}else{
			        				totalData = Double.valueOf(walkDataBean0.getNameStr());
		            				time = totalData.intValue();
			        				intent.putExtra("time", time+""); 
		            				intent.putExtra("type", walkDataBean0.getType()+""); 
		            			    Double shen = 0.0;
		            				Double qian = 0.0;
		            			    if( walkDataBean0.getType().equals("7")){
			            				shen = totalData;	
		                		    }else{
		                		    	qian = totalData;
		                		    }
			        				intent.putExtra("shen", shen.intValue()+""); 
			        				intent.putExtra("qian", qian.intValue()+""); 	        					
		            			
	            			}
	            		}
	            	
	            		// Reached for every non-zero type, movement or sleep.
	            		this.context.startActivity(intent);
	            	}
	            }
	            
	       
	 }
}
