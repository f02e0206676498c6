/*
 * Lets the user set height, weight and birthday through wheel dialogs and submits them to the
 * server. onInit fills each box and the matching selected* field from stored preferences, or from
 * gender-based defaults when a preference is empty. Each click listener opens a dialog whose
 * callback rewrites both the selected* field and the box text. Submitting sends the selected*
 * strings, and on success UpdateMsgHanlder stores them and sends setHealthnum. That response's
 * handler then returns the new values to the caller or opens BMIActivity_.
 */
package cn.quatevia.user;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.component.SSInputBox;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.Util;
import cn.quatevia.wheeldialog.DialogBasicInfo;
import cn.quatevia.wheeldialog.DialogWheelDate;

import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@EActivity(R.layout.activity_improve_basicinfo)
public class ImproveBasicInfoActivity extends BaseActivity implements NaviBarCallback {
    static String TAG = ImproveBasicInfoActivity.class.getName();

    @ViewById(R.id.improve_basicinfo_main_layout)
    LinearLayout mainPage;
    @ViewById(R.id.navi)
    NaviBar naviBar;
    @ViewById(R.id.basicinfo_height)
    SSInputBox heightSSBox;
    @ViewById(R.id.basicinfo_weight)
    SSInputBox weightSSBox;
    @ViewById(R.id.basicinfo_birthday)
    SSInputBox birthdaySSBox;
    @ViewById(R.id.improve_basicinfo_next)
    Button btnSumbit;
    /**
     * When true, onInit switches the title and button to edit wording, and a successful save
     * returns a result to the caller instead of opening the BMI screen, unless toBMI is also true.
     */
    @Extra("changeInfo")
    boolean changeInfo = false;
    /**
     * Only read together with changeInfo: when true it sends an edit-mode save on to BMIActivity_
     * as well.
     */
    @Extra
    boolean toBMI = false;

    @Pref
    UserPref_ userPref;

    /**
     * One dialog instance serves both height and weight, so opening either dismisses whichever of
     * the two is still showing.
     */
    DialogBasicInfo wheelDialog;
    DialogWheelDate dialgWheelDate;

    /**
     * These strings are exactly what gets submitted and stored: height and weight as bare numbers
     * such as "172", and the birthday as yyyyMMdd digits such as "19910615".
     */
    private String selectedHeight = "";
    private String selectedWeight = "";
    private String selectedBirth = "";
    /**
     * The age comes from the stored birthday or the birthday dialog; with neither, a submit sends
     * and stores "0".
     */
    private String selectedAge = "0";

    @AfterViews
    void onInit() {
        naviBar.setCallback(this);

        heightSSBox.setOnClickListener(heightClickListener);
        weightSSBox.setOnClickListener(weightClickListener);
        birthdaySSBox.setOnClickListener(birthdayClickListener);

        //初始化设置
        if(!TextUtils.isEmpty(userPref.height().get())){
            // The box shows the stored value plus a two-character unit. The click listener strips
            // the last two characters to parse it back, so the suffix length must stay two.
            heightSSBox.getMiddleValueView().setText(userPref.height().get() + "cm");
            selectedHeight = userPref.height().get();
        }else{
            // Gender "0" is what ImprovePersoninfoActivity stores for male; any other stored value
            // gets the lower defaults.
            if(userPref.gender().get().equals("0")){
                heightSSBox.getMiddleValueView().setText("172.0cm");
                selectedHeight = "172";
            }else{
                heightSSBox.getMiddleValueView().setText("162.0cm");
                selectedHeight = "162";
            }
        }

        if(!TextUtils.isEmpty(userPref.weight().get())){
            weightSSBox.getMiddleValueView().setText(userPref.weight().get() + "kg");
            selectedWeight = userPref.weight().get();
        }else{
            if(userPref.gender().get().equals("0")){
                weightSSBox.getMiddleValueView().setText("66.0kg");
                selectedWeight = "66";
            }else{
                weightSSBox.getMiddleValueView().setText("55.0kg");
                selectedWeight = "55";
            }
        }

        // Without a stored birthday, this default date is shown and submitted, while selectedAge
        // keeps its initial value.
        String birth = "1991年06月15日";
        selectedBirth = "19910615";
        if(!TextUtils.isEmpty(userPref.birthday().get())){
            birth = Util.ymwz(userPref.birthday().get());
            selectedBirth = userPref.birthday().get();
            // Age is the current year minus the first four digits of the birthday; month and day
            // play no part.
            selectedAge = (Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(selectedBirth.substring(0, 4))) + "";
        }
        birthdaySSBox.getMiddleValueView().setText(birth);

        if(changeInfo){
            naviBar.setTitle("修改资料");
            btnSumbit.setText(R.string.save);
        }
    }

    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    public void onRightBtnClick() {

    }

    @Click(R.id.improve_basicinfo_next)
    public void onNextClick(){
        // Sends whatever the selected* fields hold at this moment; the reply goes to
        // updateMsgHanlder.
        ProtocolUtil.updatePersonalInfoHWB(this, updateMsgHanlder, userPref.accessToken().get(), selectedHeight, selectedWeight, selectedBirth, selectedAge);
    }

    @Override
    protected void initActivityName() {
        activityName = TAG;
    }

    @Override
    protected void setActivityBg() {

    }

    //身高Callback
    private class HeightCallback implements DialogBasicInfo.IWheelCallBack {
        @Override
        public void getWheelCallBack(int value) {
            // The wheel returns an int, and ".0cm" is appended so the text matches the prefill
            // format "172.0cm". Stripping "cm" leaves "172.0", which the click listener can parse.
            selectedHeight = value + "";
            heightSSBox.getMiddleValueView().setText(selectedHeight + ".0cm");
        }
    }
    private class WeightCallback implements DialogBasicInfo.IWheelCallBack{
        @Override
        public void getWheelCallBack(int value) {
            selectedWeight = value + "";
            weightSSBox.getMiddleValueView().setText(selectedWeight + ".0kg");
        }
    }
    private class BirthCallback implements DialogWheelDate.IWheelCallBack{
        @Override
        public void getWheelCallBack(int curYear, int month, int day) {
            // The month is padded here and the day in the branch below. For example, 1991, 6, 5
            // gives time "19910605" and display "1991年06月05日". The int plus String joins text, so
            // no arithmetic happens.
            String strMonth = "" + month;
            if(strMonth.length() < 2){
                strMonth = "0" + strMonth;
            }
            String birth = curYear + "年" + strMonth + "月" + day + "日"; //显示
            String time = curYear + strMonth + day; //上传数据
            if(day < 10){
                time = curYear + strMonth + "0" + day; //上传数据
                birth = curYear + "年" + strMonth + "月0" + day + "日";
            }

            selectedBirth = time;
            Calendar c = Calendar.getInstance();
            int tempyear = c.get(Calendar.YEAR);
            // Uses the same year-only rule as onInit, so the picked month and day do not change
            // the age.
            selectedAge = (tempyear - curYear) + "";

            birthdaySSBox.getMiddleValueView().setText(birth);
        }
    }

    HeightCallback heightCallback = new HeightCallback();
    WeightCallback weightCallback = new WeightCallback();
    BirthCallback birthCallback = new BirthCallback();

    View.OnClickListener heightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(wheelDialog != null) wheelDialog.dismiss();

            // This gender default is used only if the box text is empty. Otherwise the text minus
            // its last two characters is parsed, e.g. "172.0cm" → "172.0" → 172.0.
            float height = userPref.gender().get().equals("0") ? 172 : 162;
            if(!TextUtils.isEmpty(heightSSBox.getMiddleValueView().getText().toString())){
                String temp = heightSSBox.getMiddleValueView().getText().toString();
                String value = temp.substring(0, temp.length() - 2);
                height = Float.parseFloat(value);
            }

            // The parsed float is truncated when cast to int, so "172.5cm" would open the wheel at
            // 172.
            wheelDialog = new DialogBasicInfo(ImproveBasicInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar, (int)height, 50, 250, heightCallback);
            wheelDialog.showDialog();
        }
    };

    //Weight
    View.OnClickListener weightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(wheelDialog != null) wheelDialog.dismiss();

            // Same parsing as height, relying on "kg" also being two characters long.
            float weight = userPref.gender().get().equals("0") ? 66 : 55;
            if(!TextUtils.isEmpty(weightSSBox.getMiddleValueView().getText().toString())){
                String temp = weightSSBox.getMiddleValueView().getText().toString();
                String value = temp.substring(0, temp.length() - 2);
                weight = Float.parseFloat(value);
            }

            wheelDialog = new DialogBasicInfo(ImproveBasicInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar, (int)weight, 25, 250, weightCallback);
            wheelDialog.showDialog();
        }
    };

    //Birth
    View.OnClickListener birthdayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog receives the box text as shown, in the 年月日 display form, not the yyyyMMdd
            // value held in selectedBirth.
            String birth = "1991年06月15日";
            if(!TextUtils.isEmpty(birthdaySSBox.getMiddleValueView().getText().toString())){
                birth = birthdaySSBox.getMiddleValueView().getText().toString();
            }

            // The date dialog has its own field, so it does not dismiss an open height or weight
            // dialog.
            if(dialgWheelDate != null) dialgWheelDate.dismiss();
            dialgWheelDate = new DialogWheelDate(ImproveBasicInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar, birth, birthCallback);
            dialgWheelDate.showDialog();
        }
    };

    //更新用户信息消息
    private class UpdateMsgHanlder extends BaseMessageHandler {
        @Override
        protected void handleResp(JSONObject resp) {
            Log.d(TAG, "recv resp " + resp.toString());
            if(ProtocolUtil.isSuccess(resp)){
                // Preferences change only after the server reports success. A failed submit leaves
                // the stored values as they were and shows a toast.
                userPref.height().put(selectedHeight);
                userPref.weight().put(selectedWeight);
                userPref.birthday().put(selectedBirth);
                userPref.age().put(selectedAge);

                // Chained so health numbers are sent only after the profile update succeeded,
                // using the height and weight just stored.
                ProtocolUtil.setHealthnum(ImproveBasicInfoActivity.this, sethealthMsgHanlder, userPref.accessToken().get(), userPref.height().get(), userPref.weight().get());

            }else{
                Util.showToast(ImproveBasicInfoActivity.this, "提交失败，请重试");
            }
        }
    }

    //设置健康指数
    private class SethealthMsgHanlder extends BaseMessageHandler {
        @Override
        protected void handleResp(JSONObject resp) {
            Log.d(TAG, "recv resp " + resp.toString());
            if(ProtocolUtil.isSuccess(resp)){
                // There is no else branch, so a failed health-number response only logs and leaves
                // the screen open.
                if(changeInfo && !toBMI){
                    Intent intent = new Intent();
                    // The caller receives the stored strings, with the birthday in yyyyMMdd form.
                    intent.putExtra("NewBirthday", userPref.birthday().get());
                    intent.putExtra("NewHeight", userPref.height().get());
                    intent.putExtra("NewWeight", userPref.weight().get());
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }else{
                    Util.startActivity(ImproveBasicInfoActivity.this, BMIActivity_.class);
                    finish();
                }
            }
        }
    }

    /**
     * Kept as inner-class instances because the handlers read the selected* fields and call
     * activity methods.
     */
    private UpdateMsgHanlder updateMsgHanlder = new UpdateMsgHanlder();
    SethealthMsgHanlder sethealthMsgHanlder = new SethealthMsgHanlder();
}
