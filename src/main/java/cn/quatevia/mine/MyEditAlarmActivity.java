/*
 * Screen for creating or editing one alarm. It seeds hour, minute, label, period and vibration
 * mode either from the launch extras (edit mode) or from defaults and the current clock. It shows
 * these values on two wheel pickers and on setting rows. Label and period are changed through
 * sub-screens started for result, and save packs the current values into a result intent. The
 * wheel listeners keep currHour and currMin in step with the pickers and restyle the visible wheel
 * text, so the fields read at save time hold the last wheel position.
 */
package cn.quatevia.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.AccountPageItem;
import cn.quatevia.object.Constant;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.BgTransitionUtil;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.wheeldialog.WheelDateAdapter;
import cn.quatevia.wheelview.OnWheelChangedListener;
import cn.quatevia.wheelview.WheelView;
import cn.quatevia.wheelview.adapters.AbstractWheelTextAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_my_edit_alarm)
public class MyEditAlarmActivity extends BaseActivity {
    static String TAG = MyEditAlarmActivity.class.getName();

    @Extra("isEditMode")
    boolean isEditMode = false;

    @Extra("label")
    String label;

    @Extra("time")
    String time;

    @Extra("period")
    String period;

    @Extra("vibrationMode")
    String vibrationMode;

    @Extra("isWiseWakeup")
    boolean isWiseWakeup = false;

    /**
     * Working copies edited on this screen; the launch extras only seed them in edit mode, and
     * these copies are what save returns.
     */
    private String currLabel;

    private String currPeriod;

    private String currVibrationMode;

    private String currTime;

    private static final int RESULT_REQUEST_LABEL = 1;

    private static final int RESULT_REQUEST_PERIOD = 2;

    private static final int RESULT_REQUEST_VIBRATION_MODE = 3;

    @Pref
    UserPref_ userPref;

    @ViewById(R.id.iv_wiseWakeup)
    ImageView ivWiseWakeup;

    @ViewById(R.id.item_alarm_label)
    AccountPageItem itemAlarmLabel;

    @ViewById(R.id.item_alarm_period)
    AccountPageItem itemAlarmPeriod;

    @ViewById(R.id.item_alarm_vibration_mode)
    AccountPageItem itemAlarmVibrationMode;

    @ViewById(R.id.wheel_view_hour)
    WheelView wvHour;

    @ViewById(R.id.wheel_view_min)
    WheelView wvMinute;

    @ViewById(R.id.main_layout)
    LinearLayout mainPage;

    @ViewById(R.id.tv_title)
    TextView tvTitle;

    WheelDateAdapter hourAdapter;
    WheelDateAdapter minAdapter;

    /**
     * Start as the clock time, are overwritten by the parsed extra in edit mode and by each wheel
     * change, and double as wheel indexes because both wheels start at 0.
     */
    private int currHour = 0;
    private int currMin = 0;
    /**
     * Text sizes applied by setTextviewSize: the larger one to the selected wheel item, the
     * smaller one to every other item the adapter reports.
     */
    private int maxTextSize = 18;
    private int minTextSize = 14;

    @Override
    protected void initActivityName() {
        activityName = TAG;
    }

    @Override
    protected void setActivityBg() {
        if(BgTransitionUtil.bgDrawable != null){
            mainPage.setBackgroundDrawable(BgTransitionUtil.bgDrawable);
        }
    }

    @AfterViews
    void onInit() {

        // Defaults to the present time, used for a new alarm or when the time extra cannot be
        // parsed.
        Calendar calendar = Calendar.getInstance();
        currHour = calendar.get(Calendar.HOUR_OF_DAY);
        currMin = calendar.get(Calendar.MINUTE);

        if(isEditMode){
            tvTitle.setText("编辑闹钟");
            //time
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            try{
                Date date = sdf.parse(time);
                currHour = date.getHours();
                currMin = date.getMinutes();
            }catch(ParseException e) {

                e.printStackTrace();
            }
            //label
            currLabel = label;

            //period
            currPeriod = period;

            //vibrationMode
            currVibrationMode = vibrationMode;


        }else{
            tvTitle.setText("新建闹钟");
            currLabel =  Constant.ALARM_LABEL_CUSTOM;

            // A new alarm starts with an empty period, the same value the period result handler
            // stores when nothing is selected.
            currPeriod = "";

            currVibrationMode = "1";
        }


        // Covers values 0 to 23, so item index equals hour value and currHour can be passed
        // straight to setCurrentItem.
        hourAdapter = new WheelDateAdapter(this, 0, 23, "时", currHour);
        wvHour.setViewAdapter(hourAdapter);
        wvHour.setCurrentItem(currHour);
        OnWheelChangedListener hourlistener = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                // newValue is the wheel index, which equals the hour because the range starts at
                // 0.
                currHour = newValue;

                // Re-sizes the visible hour labels so the selected one stands out.
                String currentText = (String) hourAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, hourAdapter);
            }
        };
        wvHour.addChangingListener(hourlistener);

        minAdapter = new WheelDateAdapter(this, 0, 59, "分", currMin);
        wvMinute.setViewAdapter(minAdapter);
        wvMinute.setCurrentItem(currMin);
        OnWheelChangedListener minlistener = new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                // Same index-equals-value rule as the hour wheel, for the 0 to 59 range.
                currMin = newValue;
                String currentText = (String) minAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, minAdapter);
            }
        };
        wvMinute.addChangingListener(minlistener);

        // Runs after the curr* fields are settled so the rows show either the edited alarm or the
        // defaults.
        itemAlarmLabel.setContent(currLabel);
        setPeriod(currPeriod);
        setWiseWakeup(isWiseWakeup);

        ivWiseWakeup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toggle only changes local state and icon; it reaches the caller solely
                // through the save result.
                isWiseWakeup = !isWiseWakeup;
                setWiseWakeup(isWiseWakeup);
            }
        });
    }

    @Click(R.id.cancel)
    void onClickCancel(){
        finish();
    }

    @Click(R.id.save)
    void onClickSave(){
        Intent intent = new Intent();
        Calendar calendar=Calendar.getInstance();
        // Only hour and minute reach the result because the format is "HH:mm"; the date fields do
        // not affect it. For example, hour 7 and minute 5 give "07:05".
        calendar.set(2015, 12, 12,currHour, currMin);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        currTime = sdf.format(calendar.getTime());

        intent.putExtra(Constant.ALARM_LABEL,currLabel);
        intent.putExtra(Constant.ALARM_TIME,currTime);
        intent.putExtra(Constant.ALARM_PERIOD,currPeriod);
        intent.putExtra(Constant.ALARM_VIBRATION_MODE,currVibrationMode);
        // Smart wake-up is sent as an int, 1 or 0, not as a boolean extra.
        int i = (isWiseWakeup) ? 1 : 0;
        intent.putExtra(Constant.ALARM_WAKEUP,i);

        setResult(RESULT_OK,intent);
        finish();
    }


    @Click(R.id.item_alarm_label)
    void onClickAlarmLable(){
        // Passes the current label so the sub-screen starts from it; the answer arrives in
        // onActivityResultSelectLabel.
        MyAlarmChangeNameActivity_.intent(this).label(currLabel).startForResult(RESULT_REQUEST_LABEL);
    }

    @Click(R.id.item_alarm_period)
    void onClickAlarmPeriod(){
        MyAlarmSelectPeriodActivity_.intent(this).period(currPeriod).startForResult(RESULT_REQUEST_PERIOD);
    }


    @OnActivityResult(RESULT_REQUEST_LABEL)
    void onActivityResultSelectLabel(int resultCode, Intent data) {
        // 0 is RESULT_CANCELED; a cancelled sub-screen leaves the label unchanged.
        if (resultCode == 0) {
            return;
        }

        String selLabel = data.getStringExtra("selLabel");
        // A missing or empty label is ignored and the old label kept, unlike the period handler
        // where empty clears the value.
        if (selLabel == null || selLabel.isEmpty()) {
            return;
        }

        currLabel = selLabel;
        itemAlarmLabel.setContent(currLabel);

    }

    @OnActivityResult(RESULT_REQUEST_PERIOD)
    void onActivityResultSelectPeriod(int resultCode, Intent data) {
        if (resultCode == 0) {
            return;
        }

        // The result key is read as spelled here and must match what the period screen puts.
        String selPreiod = data.getStringExtra("selPreiod");
        // A missing or empty selection resets the period to the empty string rather than keeping
        // the old one.
        if (selPreiod == null || selPreiod.isEmpty()) {
            currPeriod = "";
            setPeriod(currPeriod);
        }else{
            currPeriod = selPreiod;
            setPeriod(currPeriod);
        }


    }

    private void setPeriod(String period){
        // Turning the stored period string into display text is left to MyStringUtils.
        String disString = MyStringUtils.getPeriodDisplayString(this, period);
        itemAlarmPeriod.setContent(disString);
    }

    private void setWiseWakeup(boolean isWakeup){
        if(isWakeup){
            ivWiseWakeup.setImageResource(R.drawable.setting_number_bonded_on);
        }else{
            ivWiseWakeup.setImageResource(R.drawable.setting_number_bonded_off);
        }
    }

    public void setTextviewSize(String curriteItemText, AbstractWheelTextAdapter adapter) {
        // Matches views by their displayed text, so whichever view shows the selected item's text
        // gets maxTextSize and all others get minTextSize.
        ArrayList<View> arrayList = adapter.getTestViews();

        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            String currentText = textvew.getText().toString();
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(maxTextSize);
            } else {
                textvew.setTextSize(minTextSize);

            }

        }
    }

}
