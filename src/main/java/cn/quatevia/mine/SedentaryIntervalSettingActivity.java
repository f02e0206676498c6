/*
 * Shows a wheel for choosing the sedentary reminder interval in minutes and returns it to the
 * calling screen. onInit takes the starting value from the "sedInterval" extra, selects the
 * matching wheel item and adds a listener that turns each new item back into minutes and enlarges
 * the selected label. Save returns the value under "interval" with RESULT_OK; Cancel closes the
 * screen without setting a result.
 */
package cn.quatevia.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.BgTransitionUtil;
import cn.quatevia.wheeldialog.WheelMinIntervalAdapter;
import cn.quatevia.wheelview.OnWheelChangedListener;
import cn.quatevia.wheelview.WheelView;
import cn.quatevia.wheelview.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 久坐提醒时间间隔设置
 */
@EActivity(R.layout.activity_device_sedentary_interval_setting)
public class SedentaryIntervalSettingActivity extends BaseActivity {

    static String TAG = SedentaryIntervalSettingActivity.class.getName() ;

    @ViewById(R.id.main_layout)
    LinearLayout mainPage ;
    WheelMinIntervalAdapter minAdapter;
    /**
     * The value Save returns: copied from the extra in onInit and replaced only when the wheel
     * changes.
     */
    private int currInterval = 30;

    @Pref
    UserPref_ userPref ;
    /**
     * The starting interval in minutes, read from the launching Intent.
     */
    @Extra("sedInterval")
    int sedInterval;

    @ViewById(R.id.wheel_view_hour)
    WheelView wvHour;
    @ViewById(R.id.wheel_view_min)
    WheelView wvMinute;

    @ViewById(R.id.tv_title)
    TextView tvTitle ;

    private int maxTextSize = 18;
    private int minTextSize = 14;

    @AfterViews
    void onInit(){
        currInterval = sedInterval;
        minAdapter = new WheelMinIntervalAdapter(this, 30, 120,15,"分钟",currInterval);
        wvMinute.setViewAdapter(minAdapter);
        // wheel items run from 30 minutes in steps of 15
        int index = (int) Math.floor((currInterval - 30)/15);
        // Integer division already truncates, so 75 maps to item 3, and 80 also maps to item 3,
        // the 75-minute item.
        wvMinute.setCurrentItem(index);

        OnWheelChangedListener minlistener = new OnWheelChangedListener(){
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Reverses the index formula: item 2 gives 2*15+30 = 60 minutes. If the wheel
                // never moves, currInterval keeps the incoming value even when it falls between
                // steps, such as 80.
                currInterval = newValue*15+30;
                // The label of the current item is passed on so that only that label is drawn at
                // the larger size.
                String currentText = (String) minAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText,minAdapter);
            }
        };
        wvMinute.addChangingListener(minlistener);
    }

    @Override
    protected void initActivityName(){
        activityName = TAG;
    }

    @Override
    protected void setActivityBg() {
        if(BgTransitionUtil.bgDrawable != null){
            mainPage.setBackgroundDrawable(BgTransitionUtil.bgDrawable);
        }
    }

    @Click(R.id.tv_cancel)
    void onClickCancel(){
        // Without setResult the caller gets Android's default RESULT_CANCELED and no "interval"
        // extra.
        finish();
    }


    @Click(R.id.tv_save)
    void onClickSave(){
        Intent intent = new Intent() ;
        intent.putExtra("interval",currInterval);
        setResult(Activity.RESULT_OK,intent);
        finish() ;
    }

    /**
     * Each view is compared with the selected item's text: a matching view gets 18 and the others
     * get 14.
     */
    public void setTextviewSize(String curriteItemText, AbstractWheelTextAdapter adapter){
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        String currentText;
        for (int i=0;i<size;i++){
            TextView textvew = (TextView) arrayList.get(i);
            currentText = textvew.getText().toString();
            if(curriteItemText.equals(currentText)){
                textvew.setTextSize(maxTextSize);
            }else{
                textvew.setTextSize(minTextSize);
            }
        }
    }
}
