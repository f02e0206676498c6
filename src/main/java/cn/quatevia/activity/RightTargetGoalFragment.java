/*
 * Lets the user pick a daily step goal and a nightly sleep goal on two swipeable pages. It shows
 * what the step goal means in calories, distance and walking time, and saves each goal. onCreate
 * reads height, weight, gender, the bound device id and the saved goals from the "accessToken"
 * preferences, binds the two inflated pages through listsfindview, and fills them with
 * personalplan and sleepplan. A step goal is written to the bound band first (connectFindDevice,
 * then connectSDKSetProperty) and is posted to the server only after the band accepts it. A sleep
 * goal goes straight to the server through SleepDate, and getMessage handles both server replies.
 */
package cn.quatevia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.quatevia.R;
import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;

import com.callavo.flyfuring.adapter.MainListViewAdapter;
import com.callavo.flyfuring.adapter.TargetPlanViewPagerAdapter;
import com.callavo.flyfuring.network.Protocol;
import com.callavo.flyfuring.calnenixUtil.CalneNixUtil;
import com.callavo.flyfuring.calnenixUtil.CalnenixConstant;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import com.calnenix.baiduwallet.util.QuinticBleAPISdk;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An Activity that is its own click listener for every control and its own Protocol.CallBack, so
 * all server replies arrive in getMessage and are told apart by request URL.
 */
@SuppressLint({"Recycle", "UseValueOf", "NewApi"}) public class RightTargetGoalFragment extends Activity implements View.OnClickListener, Protocol.CallBack {
    // Step-goal levels from CalneNixUtil.getSportAim for the user's BMI; element 0 is sent as
    // targetCode, and element 4 is the step count shown when the saved goal text is empty.
    private String[] SportAim;
    private TextView personlplan_calorie;
    private TextView personlplan_took;
    private TextView personlplan_time_t;
    private TextView numeric_text;

    private TextView numeric_edited_item;
    private TextView numeric_edited_sleep_item;
    // Pixel width of the cursor bitmap, or 10 when it cannot be decoded; together with offSet it
    // sets how far the cursor slides between the two tabs.
    private int bmWidth;
    private TextView personalplan;
    private ImageView imageView;
    // Left margin of the cursor: one fifth of the screen width left over after two cursor widths;
    // see initeCursor.
    private int offSet;
    // Page the cursor currently sits under (0 sport, 1 sleep); onPageSelected reads it to pick the
    // slide direction and then overwrites it.
    private int currentItem;
    private Animation animation;
    private TextView textView1;
    private TextView textView2;
    // Pages for the ViewPager, with index 0 the sport layout and index 1 the sleep layout;
    // listsfindview looks views up by these indices, so the order of the add calls in onCreate
    // matters.
    private List<View> lists = new ArrayList<>();
    private ViewPager viewPager;
    private Matrix matrix = new Matrix();
    private Context context;

    private TextView healthNumber;
    private LayoutInflater inflater;
    private String height;
    private String weight;
    private String bmi = "";// 保存bmi值码
    private TextView healthNumber_text;
    private ProgressBar progressBar;
    private TargetPlanViewPagerAdapter myAdapter;
    private LinearLayout title_left;
    private TextView title_text;
    private Bitmap cursor;
    private int hourOfDay;
    private int minute;
    //************************************************运动目标**************************************

    private TextView personalplan_left;
    private TextView personalplan_right;
    private TextView personalplan_rl_tv;
    private TextView personalplan_left_rl_tv;
    private TextView personalplan_right_rl_tv;
    private TextView numeric_edited;//选中的运动步数
    // Current step goal as a number, re-parsed from numeric_edited whenever that text changes; it
    // is the value sent to the band, posted to the server and saved as goalWalkNum.
    private int numeric_edited_num = 0;//rechardialog,personalplan(),personalplan1()
    private TextView personlplan_setting;
    private TextView targetplan_goal_testagain;
    // Parsed from the stored gender string; 0 maps to Man and any other value to Woman.
    private int gender = 0;
    // Failure count shared by the device search and the band-write retries; each of them stops
    // retrying once it reaches 3.
    Integer countError = 0;

    //******************************************************************************************************

    //******************************************睡眠***************************************************
    private LinearLayout sleep_li;
    private TextView sleep_h;//显示select的小时
    private TextView sleep_m;//显示select的分钟
    private TextView sleep_setting;


    private TextView sleep;
    private TextView sleep_left;
    private TextView sleep_right;

    private TextView sleep_rl_tv;
    private TextView sleep_left_rl_tv;
    private TextView sleep_right_rl_tv;
    private TextView sleep_t_v;

    // Chosen sleep hours and minutes; they stay null until a preset or the time picker sets them,
    // and SleepDate treats null as 0.
    private Integer sleep_h_t;//默认小时
    private Integer sleep_m_t;//默认分钟
    // Sleep goal in minutes (hours*60 + minutes); it is saved as goalSleepTime once the server
    // accepts it.
    private Integer sleep_time;
    private CalnenixConstant.Gender userGender;
    // Band handle, either taken from the cache in QuinticBleAPISdk or found by id;
    // connectSDKSetProperty writes through it.
    private QuinticDevice resultDeviceAll;
    // Id of the bound band, read from preferences; when it is empty the step-goal save is refused
    // with a prompt to bind a band.
    private String blindDeviceId;
    // Sleep-goal level from CalneNixUtil.getDefaultSleepAim; element 0 is the level code ("1", "2"
    // or "3") that sleepplan highlights and that is sent as targetCode, and element 4 is the
    // default hour count.
    private String []DefaultSleepAim;

    //*********************************************************************************************************
    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.left_fragment_targetplan_goal_change);
        // The same "accessToken" preferences file holds the token, the profile values and the
        // saved goals; getMessage writes the goals back into it.
        SharedPreferences sp = getSharedPreferences(
                "accessToken", Activity.MODE_APPEND);
        blindDeviceId = sp.getString("blindDeviceId", "");

        this.title_left = ((LinearLayout)findViewById(R.id.title_left_botton));
        this.title_left.setOnClickListener(this);
        imageView=(ImageView) this.findViewById(R.id.cursor_goal);

        textView1=(TextView) this.findViewById(R.id.everyday_sport);
        textView1.setOnClickListener(this);
        textView2=(TextView) this.findViewById(R.id.everyday_sleep);
        textView2.setOnClickListener(this);


        try {
            // Height is stored in centimetres and divided by 100 for the BMI formula, so "170"
            // becomes 1.7. A missing or non-numeric height or weight throws, and the catch leaves
            // bmi at its initial value.
            double hri = (Double.valueOf(sp.getString("height", "")) / 100);
            float hhi = Float.valueOf(sp.getString("weight", ""));
            Double f = CalneNixUtil.getBMIVal(hri, hhi);

            this.bmi = String.format("%.2f", f);
        } catch (Exception e) {
        }
        ((TextView)findViewById(R.id.title_middle_textview)).setText("我的目标");

        // Inflated with a null parent so the pager adapter can attach each page later; the sport
        // page is added first and the sleep page second.
        this.lists.add(this.getLayoutInflater().inflate(R.layout.left_fragment_targetplan_goal_sport,null));
        this.lists.add(this.getLayoutInflater().inflate(R.layout.left_fragment_targetplan_goal_sleep,null));
        // Must run before personalplan and sleepplan below, because they write to the views it
        // looks up.
        listsfindview();

        // Places the cursor at its start margin before the page listener begins sliding it.
        initeCursor();
        //********************************************************************运动目标设置*******************************
        SportAim = CalneNixUtil.getSportAim(Double.valueOf(this.bmi));
        // walkNumStr is built from an int, so it always holds digits, for example "0" when no goal
        // was ever saved.
        String walkNumStr=sp.getInt("goalWalkNum", 0)+"";

        if(walkNumStr.equals("")||walkNumStr==null){
            numeric_edited.setText(SportAim[4]);
        }else{
            numeric_edited.setText(walkNumStr);
        }
        numeric_edited_num=Integer.valueOf(numeric_edited.getText().toString());
        height= sp.getString("height", "");
        weight= sp.getString("weight", "");
        gender=Integer.valueOf(sp.getString("gender", "0"));
        if (gender == 0) {
            userGender = CalnenixConstant.Gender.Man;
        } else {
            userGender = CalnenixConstant.Gender.Woman;
        }
        // Needs height, weight, userGender and numeric_edited set above, which is why it runs
        // after them.
        personalplan();
//////*****************sleepplan***************************************************
        String sleepTimeStr=sp.getInt("goalSleepTime", 0)+"";//睡眠目标分钟数
        int goalSleepTime=sp.getInt("goalSleepTime", 0);
        if(sleepTimeStr.equals("")||sleepTimeStr==null||sleepTimeStr.equals("0")||sleepTimeStr.equals("null")){
             DefaultSleepAim=CalneNixUtil.getDefaultSleepAim();
            sleep_h.setText(DefaultSleepAim[4]);
            sleep_m.setText("0");
        }else{
            // Splits the stored minutes into hours and minutes, so 450 gives 7 h and 30 m.
            int h=0;
            int m=0;
            if(goalSleepTime>0){
                 h =goalSleepTime/60;
                 m =goalSleepTime%60;
            }
            sleep_h.setText(h+"");
            sleep_m.setText(m+"");
            // The level is recomputed from the saved minutes so that sleepplan highlights the
            // matching segment.
            DefaultSleepAim=CalneNixUtil.getDefaultSleepAim(Integer.valueOf(sleepTimeStr));
        }

        sleepplan();//************************************************************************
        // The adapter is set before viewpager() attaches the page-change listener.
        myAdapter = new TargetPlanViewPagerAdapter(lists);
        viewPager = (ViewPager) this.findViewById(R.id.viewPager_goal);
        viewPager.setAdapter(myAdapter);
        viewpager();
        // Shown while a save is in flight; getMessage hides it, and so does the final band-write
        // failure.
        progressBar = ((ProgressBar)this.findViewById(R.id.progressBar1));
    }

    //**********************************************************************运动数据方法********************************************************/
    private void personalplan(){//每日运动计算运动量与健康评级
        if(height!=null&&weight!=null) {
            numeric_edited_num=Integer.valueOf(numeric_edited.getText().toString());
            // The stride unit from gender and height feeds both the calorie helper and the
            // distance helper.
            Double unit = CalneNixUtil.getUnit(CalnenixConstant.SportType.WALK, userGender, Double.valueOf(height));
            Double calories = CalneNixUtil.getCalories(CalnenixConstant.SportType.WALK, Float.valueOf(weight), unit, numeric_edited_num);
            // The getDistance result is divided by 1000 and shown with "Km", so it is treated as
            // metres.
            Double distance = CalneNixUtil.getDistance(unit, numeric_edited_num) / 1000;
            // Walking time assumes 65 steps per minute, so 10000 steps gives 153 minutes, shown as
            // 2h33m.
            int time = numeric_edited_num / 65;
            int timeh = time / 60;
            int timem = time - timeh * 60;
            // The "0" pattern rounds calories to a whole number before the Kcal suffix is added.
            personlplan_calorie.setText(Integer.parseInt(new java.text.DecimalFormat("0").format(calories))+"Kcal" );
            personlplan_took.setText((String.format("%.2f", distance))+"Km");
            personlplan_time_t.setText(timeh+"h"+timem+"m");
            // Segment ranges: below 7000 lights the left segment, 7000 to 14999 the middle one,
            // and 15000 or more falls through to the last branch, so 17000 lights the right
            // segment.
            if (numeric_edited_num<7000){
                // Each branch resets all three segments first, so only one stays highlighted.
                initialize_personalplan();
                numeric_text.setText("促进新陈代谢，保持强健体魄");
                personalplan_left.setBackground(getResources().getDrawable(R.drawable.personalplan_left_on));
                personalplan_left_rl_tv.setVisibility(View.VISIBLE);
            } else if (numeric_edited_num>=7000&&numeric_edited_num<15000){
                initialize_personalplan();
                numeric_text.setText("缓解身心压力，改善身体机能");
                personalplan.setBackgroundColor(getResources().getColor(R.color.botton_green));
                personalplan_rl_tv.setVisibility(View.VISIBLE);
            }else if (numeric_edited_num>1500){
                initialize_personalplan();
                numeric_text.setText("改善身体状况，焕发年轻活力");
                personalplan_right.setBackground(getResources().getDrawable(R.drawable.personalplan_right_on));
                personalplan_right_rl_tv.setVisibility(View.VISIBLE);
            }
        }
    }

    // Returns all three step-level segments to their off look and hides their labels; callers then
    // switch exactly one back on.
    private void initialize_personalplan(){
        personalplan_left.setBackground(getResources().getDrawable(R.drawable.personalplan_left_off));
        personalplan_right.setBackground(getResources().getDrawable(R.drawable.personalplan_right_off));
        personalplan.setBackgroundColor(getResources().getColor(R.color.gray));
        personalplan_left_rl_tv.setVisibility(View.GONE);
        personalplan_right_rl_tv.setVisibility(View.GONE);
        personalplan_rl_tv.setVisibility(View.GONE);

    }
    // Same reset as initialize_personalplan, applied to the three sleep segments.
    private void initialize_sleep(){
        sleep_left.setBackground(getResources().getDrawable(R.drawable.personalplan_left_off));
        sleep_right.setBackground(getResources().getDrawable(R.drawable.personalplan_right_off));
        sleep.setBackgroundColor(getResources().getColor(R.color.gray));
        sleep_left_rl_tv.setVisibility(View.GONE);
        sleep_right_rl_tv.setVisibility(View.GONE);
        sleep_rl_tv.setVisibility(View.GONE);
    }

    // Binds the views inside the two inflated pages and registers this activity as their click
    // listener; page 0 holds the step controls and page 1 the sleep controls.
    private void listsfindview(){

//      **************************************************************运动目标*******************************************
        //find view
        numeric_edited = (TextView)lists.get(0).findViewById(R.id.numeric_edited);
        numeric_edited.setOnClickListener(this);
        numeric_edited_item = (TextView)lists.get(0).findViewById(R.id.numeric_edited_item);
        numeric_edited_item.setOnClickListener(this);
        personalplan_left = (TextView)lists.get(0).findViewById(R.id.personalplan_left);
        personalplan_right = (TextView)lists.get(0).findViewById(R.id.personalplan_right);
        personalplan = (TextView)lists.get(0).findViewById(R.id.personalplan);
        //set Onclick listener
        personalplan_left.setOnClickListener(this);
        personalplan_right.setOnClickListener(this);
        personalplan.setOnClickListener(this);
        personalplan_left_rl_tv = (TextView)lists.get(0).findViewById(R.id.personalplan_left_rl_tv);
        personalplan_right_rl_tv =(TextView)lists.get(0).findViewById(R.id.personalplan_right_rl_tv);
        personalplan_rl_tv =(TextView)lists.get(0).findViewById(R.id.personalplan_rl_tv);
        personlplan_setting = (TextView)lists.get(0).findViewById(R.id.personlplan_setting);
        personlplan_setting.setOnClickListener(this);
        // The step save button starts disabled and is enabled only after the user changes the step
        // goal.
        personlplan_setting.setClickable(false);
        personlplan_calorie = (TextView)lists.get(0).findViewById(R.id.personlplan_calorie);
        personlplan_took = (TextView)lists.get(0).findViewById(R.id.personlplan_took);
        personlplan_time_t = (TextView)lists.get(0).findViewById(R.id.personlplan_time_t);
        targetplan_goal_testagain=(TextView)lists.get(0).findViewById(R.id.targetplan_goal_testagain);
        targetplan_goal_testagain.setOnClickListener(this);
        numeric_text=(TextView)lists.get(0).findViewById(R.id.numeric_text);
//      **********************************************************************睡眠目标*******************************************
        sleep_h=(TextView)lists.get(1).findViewById(R.id.sleep_h);
        sleep_m=(TextView)lists.get(1).findViewById(R.id.sleep_m);

        sleep_li=(LinearLayout)lists.get(1).findViewById(R.id.sleep_li);
        sleep_li.setOnClickListener(this);
        numeric_edited_sleep_item=(TextView)lists.get(1).findViewById(R.id.numeric_edited_sleep_item);
        numeric_edited_sleep_item.setOnClickListener(this);
        sleep_setting=(TextView)lists.get(1).findViewById(R.id.sleep_setting);
        sleep_setting.setOnClickListener(this);
        // The sleep save button likewise starts disabled until a sleep choice is made.
        sleep_setting.setClickable(false);
        sleep=(TextView)lists.get(1).findViewById(R.id.sleep);
        sleep_left=(TextView)lists.get(1).findViewById(R.id.sleep_left);
        sleep_right=(TextView)lists.get(1).findViewById(R.id.sleep_right);
        sleep.setOnClickListener(this);
        sleep_left.setOnClickListener(this);
        sleep_right.setOnClickListener(this);
        sleep_t_v=(TextView)lists.get(1).findViewById(R.id.sleep_t_v);
        sleep_rl_tv=(TextView)lists.get(1).findViewById(R.id.sleep_rl_tv);
        sleep_left_rl_tv=(TextView)lists.get(1).findViewById(R.id.sleep_left_rl_tv);
        sleep_right_rl_tv=(TextView)lists.get(1).findViewById(R.id.sleep_right_rl_tv);
    }



    /*** ** 初始化动画* */
    @SuppressLint("NewApi") public void viewpager(){
        // Attaches the page listener that slides the cursor under the selected tab and swaps the
        // colours of the two tab titles.
        new Thread(new Runnable() {

            public void run() {

                // 设置监听
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    public void onPageScrollStateChanged(int arg0) {

                    }
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    public void onPageSelected(int arg0) {

                        // A new animation is built only when the page changes from the other one.
                        // Moving from 0 to 1 slides right by offSet*2+bmWidth, so offSet 176 and
                        // bmWidth 100 give 452 px.
                        switch (arg0) {
                            case 0:
                                if (currentItem == 1) {
                                    animation = new TranslateAnimation(
                                            offSet*2+bmWidth, 0, 0, 0);
                                    textView1.setTextColor(getResources().getColor(R.color.botton_green));
                                    textView2.setTextColor(getResources().getColor(R.color.text_color));
                                }
                                break;
                            case 1:
                                if (currentItem == 0) {
                                    animation = new TranslateAnimation(0, offSet*2+bmWidth, 0, 0);
                                    textView2.setTextColor(getResources().getColor(R.color.botton_green));
                                    textView1.setTextColor(getResources().getColor(R.color.text_color));
                                }
                                break;

                        }
                        // Updated after the switch so the next selection is compared against the
                        // page just left.
                        currentItem = arg0;
                        animation.setDuration(500);
                        // fillAfter keeps the cursor at its end position after the animation
                        // finishes.
                        animation.setFillAfter(true);
                        imageView.startAnimation(animation);
                    }
                });

            }

        }).start();
    }



    /*** ** 初始化游标* */
    private void initeCursor() {
        // Computes the cursor width and margin as offSet = (screen width - 2*bmWidth)/5, so a 1080
        // px screen and a 100 px bitmap give 176 px, then shifts the cursor image right by that
        // margin.
        cursor = BitmapFactory.decodeResource(getResources(), R.drawable.targetplan_line);

        if(cursor==null){
            // The fallback width keeps the offset math usable when the drawable cannot be decoded.
            bmWidth=10;
        }else{
            bmWidth = cursor.getWidth();
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        offSet=(dm.widthPixels-bmWidth*2)/5;
        matrix.setTranslate(offSet, 0);
        imageView.setImageMatrix(matrix);
        currentItem = 0;
    }

    // Opens a dialog for typing a step goal, accepting values from 3000 to 50000 inclusive. An
    // accepted value hides the keyboard, is copied to numeric_edited, has its figures recomputed
    // by personalplan, and closes the dialog. Values outside the range show a warning and leave
    // the dialog open.
    private void rechardialog() {

        final Dialog dialog = new Dialog(this,R.style.mystyle);
        dialog.setContentView(R.layout.righttargetdialog);
        TextView confirm_btn = (TextView)dialog.findViewById(R.id.confirm_btn);
        TextView title = (TextView)dialog.findViewById(R.id.title);
        title.setText("请输入步数");
        final EditText body = (EditText)dialog.findViewById(R.id.body);
        //自动弹出软键盘
        InputMethodManager inputMgr = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // Requests the soft keyboard for the input field as the dialog opens.
        inputMgr.showSoftInput(body, 0);

        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is answered with a prompt instead of being parsed.
                if(body.getText().toString().length()>0){
                   int nu=Integer.valueOf(body.getText().toString());
                   if(nu>=3000&&nu<=50000){
                       InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                       imm.hideSoftInputFromWindow(body.getWindowToken(), 0);
                       numeric_edited.setText(body.getText().toString());
                       numeric_edited_num=Integer.valueOf(numeric_edited.getText().toString());
                       personalplan();
                       dialog.dismiss();
                   }else if(nu<3000){
                       Util.Toast(RightTargetGoalFragment.this,"运动量过低对健康无益哦！");
                   }else if(nu>50000){
                       Util.Toast(RightTargetGoalFragment.this,"过度运动会对身体造成损害哦！");
                   }
                }else{
                    Util.Toast(RightTargetGoalFragment.this,"请输入您每日目标步数");
                }
            }
        });
        TextView cancel_btn = (TextView)dialog.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Cancel disables the save button again, because no new goal was entered.
                    personlplan_setting.setClickable(false);
                    personlplan_setting.setBackground(getResources().getDrawable(R.drawable.rounded_change_gren));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    protected void perDate() {
        // Posts the current step goal and level code straight to the sport-target endpoint without
        // going through the band; the reply arrives in getMessage with this request's URL.
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<String, String>();
        map.put("accessToken", Util.getToken(this));
        map.put("targetFoots", numeric_edited_num + "");
        map.put("targetCode", SportAim[0]);
        map.put("version", Util.getAppVersionName(this));
        map.put("language", "CN");
        new Protocol(this, "https://api001.fitband.example/fitband-web/health/setsporttarget", map, this);
    }

    @Override public void onClick(View v) {
        // Dispatches every click registered in onCreate and listsfindview by view id. Choosing any
        // step or sleep option enables the matching save button, and the save buttons start the
        // actual upload.
        Intent toHealthyActivity = null;
        HashMap<String, String> data = new HashMap<>();
        switch (v.getId()){

            case R.id.title_left_botton:
                finish();
                break;

            // The tab titles only switch pages; the page listener moves the cursor.
            case R.id.everyday_sport:
                viewPager.setCurrentItem(0);
                break;
            case R.id.everyday_sleep:
                viewPager.setCurrentItem(1);
                break;

            // Tapping the sleep area enables saving and opens the time picker.
            case R.id.sleep_li:
                sleep_setting.setClickable(true);
                sleep_setting.setBackground(getResources().getDrawable(R.drawable.rounded_change));
                timedialog();
                break;
            case R.id.numeric_edited_sleep_item:
                timedialog();
                break;
            // Sleep presets are 6 h, 8 h and 9 h, stored as 360, 480 and 540 minutes, and each one
            // recomputes its level for the target code.
            case R.id.sleep_left:
                initialize_sleep();
                sleep_setting.setClickable(true);
                sleep_setting.setBackground(getResources().getDrawable(R.drawable.rounded_change));
                sleep_left.setBackground(getResources().getDrawable(R.drawable.personalplan_left_on));
                sleep_left_rl_tv.setVisibility(View.VISIBLE);
                sleep_h.setText("6");
                sleep_m.setText("0");
                sleep_h_t=6;
                sleep_m_t=0;
                sleep_time=360;
                DefaultSleepAim=CalneNixUtil.getDefaultSleepAim(sleep_time);
                sleep_t_v.setText("激活机体潜能，降低病发率");
                break;
            case R.id.sleep:
                initialize_sleep();
                sleep_setting.setClickable(true);
                sleep_setting.setBackground(getResources().getDrawable(R.drawable.rounded_change));
                sleep.setBackgroundColor(getResources().getColor(R.color.botton_green));
                sleep_rl_tv.setVisibility(View.VISIBLE);
                sleep_h.setText("8");
                sleep_m.setText("0");
                sleep_time=480;
                sleep_h_t=8;
                sleep_m_t=0;
                DefaultSleepAim=CalneNixUtil.getDefaultSleepAim(sleep_time);
                sleep_t_v.setText("保证充沛精力，持续萌萌哒");
                break;
            case R.id.sleep_right:
                initialize_sleep();
                sleep_setting.setClickable(true);
                sleep_setting.setBackground(getResources().getDrawable(R.drawable.rounded_change));
                sleep_right.setBackground(getResources().getDrawable(R.drawable.personalplan_right_on));
                sleep_right_rl_tv.setVisibility(View.VISIBLE);
                sleep_h.setText("9");
                sleep_m.setText("0");
                sleep_time=540;
                sleep_h_t=9;
                sleep_m_t=0;
                DefaultSleepAim=CalneNixUtil.getDefaultSleepAim(sleep_time);
                sleep_t_v.setText("补充睡眠时间，恢复身体机能");
                break;
            case R.id.sleep_setting:
                SleepDate();
                break;
            //************************************************运动目标**************************************
            case R.id.numeric_edited:
                personlplan_setting.setClickable(true);
                personlplan_setting.setBackground(getResources().getDrawable(R.drawable.rounded_change));
                rechardialog();//数字编辑
                break;
            case R.id.numeric_edited_item:
                personlplan_setting.setClickable(true);
                personlplan_setting.setBackground(getResources().getDrawable(R.drawable.rounded_change));
                rechardialog();//数字编辑
                break;
            // Step presets set 6000, 10000 or 17000 and highlight their own segment directly, so
            // personalplan1 only refreshes the figures.
            case R.id.personalplan_left:
                initialize_personalplan();//初始化
                personalplan_left.setBackground(getResources().getDrawable(R.drawable.personalplan_left_on));
                personalplan_left_rl_tv.setVisibility(View.VISIBLE);
                numeric_text.setText("促进新陈代谢，保持强健体魄");
                numeric_edited.setText("6000");
                personalplan1();
                personlplan_setting.setClickable(true);
                personlplan_setting.setBackground(getResources().getDrawable(R.drawable.rounded_change));
                break;
            case R.id.personalplan:
                initialize_personalplan();//初始化
                personalplan.setBackgroundColor(getResources().getColor(R.color.botton_green));
                personalplan_rl_tv.setVisibility(View.VISIBLE);
                numeric_text.setText("缓解身心压力，改善身体机能");
                numeric_edited.setText("10000");
                personalplan1();
                personlplan_setting.setClickable(true);
                personlplan_setting.setBackground(getResources().getDrawable(R.drawable.rounded_change));
                break;
            case R.id.personalplan_right:
                initialize_personalplan();//初始化
                personalplan_right.setBackground(getResources().getDrawable(R.drawable.personalplan_right_on));
                personalplan_right_rl_tv.setVisibility(View.VISIBLE);
                numeric_text.setText("改善身体状况，焕发年轻活力");
                numeric_edited.setText("17000");
                personalplan1();
                personlplan_setting.setClickable(true);
                personlplan_setting.setBackground(getResources().getDrawable(R.drawable.rounded_change));
                break;
            // The step goal is saved only with BLE support (API 18 or later plus the LE feature)
            // and a bound band; the band is written first and the server afterwards.
            case R.id.personlplan_setting:
                if (Build.VERSION.SDK_INT >= 18 && getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    if (MyStringUtils.isNotNullAndEmpty(blindDeviceId)){
                            progressBar.setVisibility(View.VISIBLE);
                            connectFindDevice(numeric_edited_num);
                    }else{
                        Util.Toast(RightTargetGoalFragment.this,"请先绑定手环");
                    }
                } else {
                    Util.ToastTime(RightTargetGoalFragment.this, getResources().getString(R.string.Not_System_Support_Comment));
                }
                break;
            // Opens HealthyActivity so the user can take the test again.
            case R.id.targetplan_goal_testagain:
                toHealthyActivity=new Intent(this,HealthyActivity.class);
                startActivity(toHealthyActivity);
                break;
        }
    }


    // Opens a 24-hour time picker that starts at 0:00, where the chosen hours and minutes are read
    // as a sleep length. Only hours 5 through 9 are accepted: 7:30 stores sleep_time 450 and
    // re-highlights the level through sleepplan. A choice of 4 hours or fewer, or 10 or more,
    // shows a warning and disables the save button.
    public void timedialog() {
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if(hourOfDay<=4){
                    Util.Toast(RightTargetGoalFragment.this,"睡眠太少会影响健康哦！");
                    sleep_setting.setClickable(false);
                    sleep_setting.setBackground(getResources().getDrawable(R.drawable.rounded_change_gren));
                }else if(hourOfDay>=10){
                    sleep_setting.setClickable(false);
                    sleep_setting.setBackground(getResources().getDrawable(R.drawable.rounded_change_gren));
                    Util.Toast(RightTargetGoalFragment.this,"睡眠过多增加患病风险哦!");
                }else{
                    sleep_setting.setClickable(true);
                    sleep_setting.setBackground(getResources().getDrawable(R.drawable.rounded_change));
                    sleep_h.setText(hourOfDay + "");
                    sleep_m.setText(minute + "");
                    sleep_h_t=hourOfDay;
                    sleep_m_t=minute;
                    sleep_time=hourOfDay*60+minute;
                    DefaultSleepAim=CalneNixUtil.getDefaultSleepAim(sleep_time);
                    sleepplan();
                }
            }
        }, 0, 0, true);
        timePickerDialog.show();
    }

    //********************************************sleep******************************************************************

    protected void SleepDate() {
        // Posts the sleep goal to the server. Null hours or minutes count as 0, and sleep_time is
        // recomputed from them, so 8 h 0 m sends 480.
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<String, String>();
        map.put("accessToken", Util.getToken(this));
        // The level code comes from DefaultSleepAim, which onCreate, a preset or the time picker
        // last set.
        map.put("targetCode", DefaultSleepAim[0]);
        if(sleep_h_t==null){
            sleep_h_t=0;
        }
        if(sleep_m_t==null){
            sleep_m_t=0;
        }
        sleep_time=sleep_h_t*60+sleep_m_t;
        map.put("sleepLenTime",sleep_time+"");
        map.put("version", Util.getAppVersionName(this));
        map.put("language", "CN");
        new Protocol(this, "https://api001.fitband.example/fitband-web/health/setsleeptarget", map, this);
    }

    // Produces the same figures as personalplan but picks no segment; the preset buttons use it
    // because they highlight their own segment.
    private void personalplan1(){//每日运动计算运动量
        numeric_edited_num=Integer.valueOf(numeric_edited.getText().toString());
        Double unit = CalneNixUtil.getUnit(CalnenixConstant.SportType.WALK, userGender, Double.valueOf(height));
        Double calories = CalneNixUtil.getCalories(CalnenixConstant.SportType.WALK, Float.valueOf(weight), unit, numeric_edited_num);
        Double distance = CalneNixUtil.getDistance(unit, numeric_edited_num) / 1000;
        int time = numeric_edited_num / 65;
        int timeh = time / 60;
        int timem = time - timeh * 60;
        personlplan_calorie.setText(Integer.parseInt(new java.text.DecimalFormat("0").format(calories))+"Kcal" );
        personlplan_took.setText((String.format("%.2f", distance))+"Km");
        personlplan_time_t.setText(timeh+"h"+timem+"m");
    }

    // Highlights the sleep segment for level code DefaultSleepAim[0]: "1" lights the left segment,
    // "2" the middle and "3" the right. Any other code leaves the segments unchanged.
    private void sleepplan(){//睡眠计算
        if( DefaultSleepAim[0].equals("1")) {
            initialize_sleep();//初始化
            sleep_left.setBackground(getResources().getDrawable(R.drawable.personalplan_left_on));
            sleep_left_rl_tv.setVisibility(View.VISIBLE);
        }else if(DefaultSleepAim[0].equals("2")){
            initialize_sleep();
            sleep.setBackgroundColor(getResources().getColor(R.color.botton_green));
            sleep_rl_tv.setVisibility(View.VISIBLE);
        }else if(DefaultSleepAim[0].equals("3")){
            initialize_sleep();
            sleep_right.setBackground(getResources().getDrawable(R.drawable.personalplan_right_on));
            sleep_right_rl_tv.setVisibility(View.VISIBLE);
        }



    }
    // Server callback for both saves, told apart by request URL. A null or empty reply does
    // nothing, so the progress bar stays visible. On a reply, the goal is committed to
    // preferences, the save button is disabled again and MainListViewAdapter's static goal field
    // is updated.
    @Override public void getMessage(String infomation, String url) {
        if (infomation != null && infomation.length() > 0) {
            SharedPreferences sp = getSharedPreferences("accessToken",
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            //************************************************运动目标*******************************
            if (url.equals("https://api001.fitband.example/fitband-web/health/setsporttarget")) {
                //更新主页面
                personlplan_setting.setClickable(false);
                personlplan_setting.setBackground(getResources().getDrawable(R.drawable.rounded_change_gren));
                Util.Toast(this,"保存运动目标成功！");
                editor.putInt("goalWalkNum", numeric_edited_num);
                editor.commit();
                // enableChangeContent selects which goal the main list's third text shows; true
                // means steps, so the step text is updated only then.
                if (MainListViewAdapter.enableChangeContent) {
                    MainListViewAdapter.mainTextView3.setText("目标步数"+numeric_edited_num);
                }
                MainListViewAdapter.goalWalkNum = numeric_edited_num;
            }
            //**************************************************睡眠目标********************************
            if (url.equals("https://api001.fitband.example/fitband-web/health/setsleeptarget")) {
                //更新主页面
                editor.putInt("goalSleepTime", sleep_time);
                // Hours and minutes are also stored as strings alongside the total minutes.
                editor.putString("sleep_h_t", sleep_h_t+"");
                editor.putString("sleep_m_t", sleep_m_t+"");
                editor.commit();
                sleep_setting.setClickable(false);
                sleep_setting.setBackground(getResources().getDrawable(R.drawable.rounded_change_gren));
                Util.Toast(this,"保存睡眠目标成功！");
                // When enableChangeContent is false the main text shows sleep, formatted from
                // minutes by getConvertTime.
                if (!MainListViewAdapter.enableChangeContent) {
                    MainListViewAdapter.mainTextView3.setText("睡眠目标"+MainListViewAdapter.getConvertTime((0+sleep_time)*1.0));
                }
                MainListViewAdapter.goalSleepTime=sleep_time;
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking is paired: onResume starts the session and onPause pauses it.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    // Gets a band handle and passes the goal to connectSDKSetProperty. A handle cached in
    // QuinticBleAPISdk is reused; otherwise the band is searched for by blindDeviceId, and the
    // found handle is cached for later use. Search errors retry through this method until
    // countError reaches 3, after which a failure toast is shown.
    public void connectFindDevice(final Integer targetWalkNum){
        if(MyStringUtils.isNotNullAndEmpty(QuinticBleAPISdk.resultDeviceAll)){
            resultDeviceAll=QuinticBleAPISdk.resultDeviceAll;
            connectSDKSetProperty(targetWalkNum);
        }else{
            QuinticDeviceFactory quinticDeviceFactory = QuinticBleAPISdk.getInstanceFactory(this);
            // Kept so the anonymous callback can show toasts with this activity as the context.
            final RightTargetGoalFragment fragment = this;
            quinticDeviceFactory.findDevice(blindDeviceId, new QuinticCallback<QuinticDevice>() {
                @Override
                public void onComplete(QuinticDevice resultDevice) {
                    super.onComplete(resultDevice);
                    resultDeviceAll=resultDevice;
                    QuinticBleAPISdk.resultDeviceAll=resultDeviceAll;
                    connectSDKSetProperty(targetWalkNum);
                }
                @Override
                public void onError(QuinticException ex) {
                    if(countError<3) {
                        Log.d("connectFindDevice ex", ex.getCode() + ex.getMessage());
                        connectFindDevice(targetWalkNum);
                        countError++;
                    }else{
                        Util.Toast(fragment, "手环连接失败");
                    }
                }
            });
        }
    }
    // Writes the current time and the step goal to the band. On success it moves to the main
    // looper before touching views and posting the server save. Errors are also handled on the
    // main looper and retried until countError reaches 3; after that the progress bar is hidden
    // and a failure toast is shown.
    public void connectSDKSetProperty(final Integer targetWalkNum){
        final Context fragment = this;
        resultDeviceAll.setTimeAndObjective(new Date(), targetWalkNum, new QuinticCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                Log.d("SDK_setTimeAndObjective:","success");
                new Handler(fragment.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        HashMap data = new HashMap();
                        progressBar.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        data.put("accessToken", Util.getToken(fragment));
                        data.put("targetFoots", numeric_edited_num + "");
                        // targetCode is left out of the request when the level code is empty.
                        if (MyStringUtils.isNotNullAndEmpty(SportAim[0])) {
                            data.put("targetCode", SportAim[0]);
                        }
                        data.put("version", Util.getAppVersionName(fragment));
                        data.put("language", "CN");
                        // The reply arrives in getMessage, which saves goalWalkNum and updates the
                        // main list.
                        new Protocol(RightTargetGoalFragment.this, "https://api001.fitband.example/fitband-web/health/setsporttarget", data, RightTargetGoalFragment.this);
                    }
                });
            }
            @Override
            public void onError(final QuinticException ex) {
                Log.d("SDK_setTimeAndObjective:EX",""+ex.getCode());
                new Handler(fragment.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(countError<3) {
                            countError++;
                            connectSDKSetProperty(targetWalkNum);
                        }else{
                            Log.e("SAMPLE_On_Error",ex.getCode()+"----");
                            progressBar.setVisibility(View.GONE);
                            Util.Toast(RightTargetGoalFragment.this,"同步运动目标到手环失败！可以尝试再次同步");
                        }

                    }
                });
            }
            @Override
            public void onProgress(int progress) { }
        });
    }
}
