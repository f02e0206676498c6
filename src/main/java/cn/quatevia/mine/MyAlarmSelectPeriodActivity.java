/*
 * Weekday picker for an alarm's repeat period, where a day row's detail view being VISIBLE marks
 * that day as selected. onInit hides every detail view, then toggles on each day whose numeral, or
 * 日 for Sunday, appears in the "period" extra. Tapping a row flips that day. The back button
 * returns the result: a string of "周X " tokens in Monday-to-Sunday order, under "selPreiod" with
 * RESULT_OK.
 */
package cn.quatevia.mine;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.component.NormalInfoItem;
import cn.quatevia.object.Constant;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.BgTransitionUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_setting_alarm_period)
public class MyAlarmSelectPeriodActivity extends BaseActivity implements NaviBarCallback {
    static String TAG = MyAlarmSelectPeriodActivity.class.getName();

    @ViewById(R.id.navi)
    NaviBar naviBar;
    @ViewById(R.id.main_layout)
    LinearLayout mainPage;

    @Pref
    UserPref_ userPref;

    /**
     * Stays empty when no extra is supplied, which leaves every day unselected.
     */
    @Extra("period")
    String period = "" ;

    @ViewById(R.id.item_monday)
    NormalInfoItem itemMonday;
    @ViewById(R.id.item_tuesday)
    NormalInfoItem itemTuesday;
    @ViewById(R.id.item_wednesday)
    NormalInfoItem itemWednesday;
    @ViewById(R.id.item_thursday)
    NormalInfoItem itemThursday;
    @ViewById(R.id.item_friday)
    NormalInfoItem itemFriday;
    @ViewById(R.id.item_saturday)
    NormalInfoItem itemSaturday;
    @ViewById(R.id.item_sunday)
    NormalInfoItem itemSunday;

    @AfterViews
    void onInit() {
        naviBar.setCallback(this);
        // All days start unselected. Because setPeriod toggles, this reset is what makes each
        // matching day below end up selected rather than flipped off.
        itemMonday.getDetail().setVisibility(View.GONE);
        itemTuesday.getDetail().setVisibility(View.GONE);
        itemWednesday.getDetail().setVisibility(View.GONE);
        itemThursday.getDetail().setVisibility(View.GONE);
        itemFriday.getDetail().setVisibility(View.GONE);
        itemSaturday.getDetail().setVisibility(View.GONE);
        itemSunday.getDetail().setVisibility(View.GONE);
        // Matches are substring checks, so a day named twice still toggles only once. For example,
        // "周二 周五 " selects Tuesday and Friday.
        if(period != null && !period.isEmpty()){
            // Monday is left unselected whenever the text contains Constant.AlARM_LABEL_ONCE, even
            // if "一" is also present.
            if(period.contains("一") && !period.contains(Constant.AlARM_LABEL_ONCE)){
                this.setPeriod(itemMonday);
            }
            if(period.contains("二")){
                this.setPeriod(itemTuesday);
            }
            if(period.contains("三")){
                this.setPeriod(itemWednesday);
            }
            if(period.contains("四")){
                this.setPeriod(itemThursday);
            }
            if(period.contains("五")){
                this.setPeriod(itemFriday);
            }
            if(period.contains("六")){
                this.setPeriod(itemSaturday);
            }
            if(period.contains("日")){
                this.setPeriod(itemSunday);
            }
        }
    }

    @Override
    public void onLeftBtnClick() {
        // Builds the result from the rows' visibility, so it reflects the taps made here rather
        // than the incoming extra.
        Intent data = new Intent();
        String currPeriod = "";
        // Each selected day adds its token plus a trailing space. Tuesday and Friday give "周二 周五
        // ", and no selection gives an empty string.
        if (itemMonday.getDetail().getVisibility() == View.VISIBLE) {
            currPeriod += "周一 ";
        }
        if (itemTuesday.getDetail().getVisibility() == View.VISIBLE) {
            currPeriod += "周二 ";
        }
        if (itemWednesday.getDetail().getVisibility() == View.VISIBLE) {
            currPeriod += "周三 ";
        }
        if (itemThursday.getDetail().getVisibility() == View.VISIBLE) {
            currPeriod += "周四 ";
        }
        if (itemFriday.getDetail().getVisibility() == View.VISIBLE) {
            currPeriod += "周五 ";
        }
        if (itemSaturday.getDetail().getVisibility() == View.VISIBLE) {
            currPeriod += "周六 ";
        }
        if (itemSunday.getDetail().getVisibility() == View.VISIBLE) {
            currPeriod += "周日 ";
        }
        // The caller has to read the result under this exact key spelling.
        data.putExtra("selPreiod", currPeriod);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Flips the given day's detail view between VISIBLE and GONE. That visibility is the only
     * selection state this screen keeps.
     */
    private void setPeriod(NormalInfoItem itemView) {
        if (itemView.getDetail().getVisibility() == View.VISIBLE) {
            itemView.getDetail().setVisibility(View.GONE);
        } else {
            itemView.getDetail().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRightBtnClick() {

    }

    @Override
    protected void initActivityName() {
        this.activityName = TAG;
    }

    @Override
    protected void setActivityBg() {
        // Uses the shared background drawable when one has been set. Otherwise the layout's own
        // background stays.
        if (BgTransitionUtil.bgDrawable != null) {
            this.mainPage.setBackgroundDrawable(BgTransitionUtil.bgDrawable);
        }
    }

    /**
     * Each row click toggles only its own day, leaving the other days as they are.
     */
    @Click(R.id.item_monday)
    void onClickMonday() {
        this.setPeriod(itemMonday);
    }

    @Click(R.id.item_tuesday)
    void onClickTuesday() {
        this.setPeriod(itemTuesday);
    }

    @Click(R.id.item_wednesday)
    void onClickWednesday() {
        this.setPeriod(itemWednesday);
    }

    @Click(R.id.item_thursday)
    void onClickThursday() {
        this.setPeriod(itemThursday);
    }

    @Click(R.id.item_friday)
    void onClickFriday() {
        this.setPeriod(itemFriday);
    }

    @Click(R.id.item_saturday)
    void onClickSaturday() {
        this.setPeriod(itemSaturday);
    }

    @Click(R.id.item_sunday)
    void onClickSunday() {
        this.setPeriod(itemSunday);
    }
}
