/*
 * Screen that shows the user's health index and lets them set a daily step target and a
 * sleep-duration target. On start it fills the views from a stored index, then asks the server for
 * the index and recommendations and fills them again through setBmiContent. The sport seek bar's
 * progress is the step count itself, clamped to minSport..maxSport+minSport. The sleep seek bar's
 * progress is minutes of sleep minus 270, which sleepTime turns back into hours and minutes. On
 * confirm the targets go first to a bound bracelet when the screen is opened for settings;
 * otherwise, or after the bracelet reports success, they go to the server, whose sport reply
 * stores the targets and closes the screen.
 */
package cn.quatevia.user;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.bluetooth.SetBraceletTargetUtil;
import cn.quatevia.component.IntroDialog;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.event.BMI2RunEvent;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.BMIDate;
import cn.quatevia.object.Constant;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.IntroPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.Util;
import cn.quatevia.wheeldialog.DialogWheelTime;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SeekBarProgressChange;
import org.androidannotations.annotations.SeekBarTouchStop;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_bmi)
public class BMIActivity extends BaseActivity implements NaviBarCallback, SetBraceletTargetUtil.ISetTarget {
    static final String TAG = BMIActivity.class.getName();
    @ViewById(R.id.navi)
    NaviBar naviBar;
    @ViewById(R.id.bmi_now_tv)
    TextView bmiNowTv;
    @ViewById(R.id.bmi_hint)
    TextView bmiHint;
    @ViewById(R.id.sleep_advise)
    TextView tvAdviseSleep;
    @ViewById(R.id.sport_advise)
    TextView tvAdviseSport;
    @ViewById(R.id.advise_tv_weight)
    TextView tvWeight;
    @ViewById(R.id.seekbar_sport)
    SeekBar seekBarSport;
    @ViewById(R.id.seekbar_sleep)
    SeekBar seekBarSleep;
    @ViewById(R.id.bmi_input_target)
    LinearLayout inputTarget;
    @ViewById(R.id.bmi_input_target_ed)
    EditText inputEdit;
    DialogWheelTime wheelDialog;

    /**
     * Layout weights given to tvWeight by setBmiContent: 7 for the middle index band, 4.7 for the
     * other non-obese values and 2 for an index above 27.
     */
    float sportview2_1 = 7;
    float sportview2_2 = (float) 4.7;
    float sportview2_3 = 2;

    @Extra
    double bmiNum;
    @ViewById(R.id.bmi_start)
    Button btnSubmit;
    @Extra
    boolean isSetting;
    @Pref
    UserPref_ userPref;
    @Pref
    DeviceBindPref_ deviceBindPref;
    @Pref
    ConfigPref_ configPref;
    /**
     * Step count the sport bar snaps to when released nearby; setBmiContent replaces it with
     * 17000, 6000 or 10000 according to the index.
     */
    int sportNum = 17000;
    /**
     * Sleep-bar progress that the bar snaps to; 210 + 270 = 480 minutes, shown as 8 hours 00
     * minutes.
     */
    int sleepNum = 210;
    /**
     * Typed step targets must lie in minSport..maxSport (3000..50000), while the seek bar itself
     * is clamped to 3000..53000.
     */
    int maxSport = 50000;
    int minSport = 3000;
    HeightCallback heightCallback = new HeightCallback();
    @ViewById(R.id.scrollView)
    ScrollView scrollView;
    @ViewById(R.id.ll_main_layout)
    LinearLayout mainLayout;
    @ViewById(R.id.fm_main_layout)
    FrameLayout mainPage;
    @Pref
    IntroPref_ introPref;
    @AfterViews
    void onInit(){
        naviBar.setCallback(this);
        MobclickAgent.onEvent(BMIActivity.this, "bmi_target_click", "我的目标");
        if(!TextUtils.isEmpty(userPref.bmi().get())) {
            bmiNum = Double.parseDouble(userPref.bmi().get());
            setBmiContent(bmiNum,0,0);
        }
        ProtocolUtil.getBmiHealthNum(this, bmiMsgHandler, userPref.accessToken().get());
        if(isSetting){
            btnSubmit.setText("保存并写入手环");
        }
        showIntroDialog();
    }

    @Click(R.id.bmi_input_cancel)
    void clickSportSure() {
        int checkText = 0;
        boolean isnull = TextUtils.isEmpty(inputEdit.getText());
        try {
            // An empty field or non-numeric text leaves the panel and keyboard open: the hiding
            // steps below run only after a successful parse, and a NumberFormatException skips
            // them.
            if (!isnull) {
                checkText = Integer.parseInt(inputEdit.getText().toString());
                // Out-of-range values only show a warning toast; the seek bar keeps its old value,
                // but the panel still closes.
                if (checkText < minSport) {
                    Util.showToast(BMIActivity.this, "运动量过低对健康无益");
                } else if (checkText > maxSport) {
                    Util.showToast(BMIActivity.this, "过度运动会对身体造成损害");
                } else {
                    seekBarSport.setProgress(checkText);
                    tvAdviseSport.setText(checkText + "");
                }
                inputTarget.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);

            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

    }

    @Override
    protected void initActivityName() {
        activityName = TAG;
    }

    @Override
    protected void setActivityBg() {
    }

    @Click(R.id.advise_sport)
    void onClickSport() {
        inputTarget.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field is cleared each time the panel opens, so a rejected or earlier entry is not
        // shown again.
        inputEdit.setText("");
        inputEdit.setFocusable(true);
        inputEdit.requestFocus();
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Touch(R.id.fm_main_layout)
    void touchMain(){
        inputTarget.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
    }

    @Touch(R.id.advise_tv_weight)
    boolean touchTarget(){
        if(inputTarget.getVisibility() == View.VISIBLE) {
            inputTarget.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    @Click(R.id.advise_sleep)
    void onClickSleep() {
        // Only one wheel dialog is kept; an earlier one is dismissed before it is replaced.
        if(wheelDialog != null){
            wheelDialog.dismiss();
        }
        // The dialog starts from the sleep bar's current progress, and its chosen value comes back
        // through heightCallback.
        wheelDialog = new DialogWheelTime(this,
                android.R.style.Theme_Translucent_NoTitleBar,
                seekBarSleep.getProgress(),
                heightCallback,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Resets the negative margin set below, so the content returns to its
                        // place when the dialog closes.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)scrollView.getLayoutParams();
                        params.topMargin = 0;
                        mainLayout.requestLayout();
                    }
                });
        wheelDialog.showDialog();
        LinearLayout ll = (LinearLayout) wheelDialog.findViewById(R.id.ll_main_layout);
        int height = Util.getViewMeasuredHeight(ll);

        // Shift the content up so it stays visible above the dialog
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)scrollView.getLayoutParams();
        // The margin is measured from the shown dialog layout. For example, a 600 px dialog on a
        // 2x-density screen gives -600 - 90 = -690 px.
        params.topMargin = height * -1 - Util.dipToPx(this, 45);
        mainLayout.requestLayout();
    }

    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    public void onRightBtnClick() {

    }

    @SeekBarTouchStop(R.id.seekbar_sleep)
    void onTouchStopBySleep(){
        // Snaps to the default sleep value when released within 10 progress units of it, e.g. 205
        // becomes 210.
        if(Math.abs(seekBarSleep.getProgress() - sleepNum) < 10) {
            seekBarSleep.setProgress(sleepNum);
        }
    }
    @SeekBarProgressChange(R.id.seekbar_sleep)
    void onProgressChangeOnSeekBarBySleep(SeekBar seekBar, int progress, boolean fromUser) {
        tvAdviseSleep.setText(sleepTime(progress));

    }

    private String sleepTime(int progress){
        // Progress p shows as p + 270 minutes: p + 30 is split into hours and minutes, and 4 hours
        // are added. For example, p = 180 gives 210 → 3 + 4 = 7 hours, 30 minutes.
        int sleepTime = progress + 30;
        int hour = (sleepTime / 60) + 4;
        int minu = sleepTime % 60;
        String time =  "";
        // Minutes below 10 are padded with a leading zero.
        if(minu > 9){
            time = (hour + "小时" + minu + "分钟");
        }else{
            time = (hour + "小时" + "0" + minu + "分钟");
        }
        return time;
    }
    @SeekBarTouchStop(R.id.seekbar_sport)
    void onTouchStopBySport(){
        // Snaps to sportNum when released within 500 steps of it.
        if(Math.abs(seekBarSport.getProgress() - sportNum) < 500) {
            seekBarSport.setProgress(sportNum);
        }
    }

    @SeekBarProgressChange(R.id.seekbar_sport)
    void onProgressChangeOnSeekBar(SeekBar seekBar, int progress, boolean fromUser) {
        // Calling setProgress with the clamped value keeps the bar inside 3000..53000; the text
        // then shows the clamped value.
        if(progress < minSport){
            progress = minSport;
            seekBar.setProgress(progress);
        }else{
            if(progress > maxSport + minSport){
                progress = maxSport + minSport;
                seekBar.setProgress(progress);
            }
        }
        tvAdviseSport.setText(progress + "");
    }

    @Click(R.id.confirm_btn)
    void setHealth(){
        // Bracelet writing is only tried when the screen is opened for settings and a device
        // address is stored. Its result arrives in onSucces or onError.
        if(isSetting){
            // 非注册, 调用写入接口
            if(!TextUtils.isEmpty(deviceBindPref.deviceAddress().get())){
                SetBraceletTargetUtil setBraceletTargetUtil = new SetBraceletTargetUtil(this, this, deviceBindPref.deviceAddress().get());
                setBraceletTargetUtil.startSetTarget(seekBarSport.getProgress());
            }else{
                // The sleep target is sent as minutes, progress + 270, the same value sleepTime
                // displays.
                ProtocolUtil.setSleeptarget(this, sleepMsgHandler, userPref.accessToken().get(), (seekBarSleep.getProgress() + 270) + "");
                ProtocolUtil.setSporttarget(this, sportMsgHandler, userPref.accessToken().get(), seekBarSport.getProgress() + "");
            }
        }else{
            ProtocolUtil.setSleeptarget(this, sleepMsgHandler, userPref.accessToken().get(), (seekBarSleep.getProgress() + 270) + "");
            ProtocolUtil.setSporttarget(this, sportMsgHandler, userPref.accessToken().get(), seekBarSport.getProgress() + "");
        }
    }

    @Override
    public void onSucces() {
        // After the bracelet accepts the step target, the targets are stored locally and also sent
        // to the server, whose sport reply closes the screen.
        Util.eventPost(new BMI2RunEvent());
        userPref.sportNum().put(seekBarSport.getProgress() + "");
        userPref.sleepTime().put(seekBarSleep.getProgress() + 270 + "");
        ProtocolUtil.setSleeptarget(this, sleepMsgHandler, userPref.accessToken().get(), (seekBarSleep.getProgress() + 270) + "");
        ProtocolUtil.setSporttarget(this, sportMsgHandler, userPref.accessToken().get(), seekBarSport.getProgress() + "");
    }

    @Override
    public void onError() {
        // On a bracelet failure the server is not updated and the screen stays open.
        Util.showToast(BMIActivity.this, "同步手环失败");
    }

    private BMIMsgHandler bmiMsgHandler = new BMIMsgHandler();
    private class BMIMsgHandler extends RowMessageHandler {
        @Override
        protected void handleResp(String resp) {
            Gson gson = new Gson();
            BMIDate bmiDate = gson.fromJson(resp, BMIDate.class);
            // Replies that fail to parse, or whose return code is not the success code, leave the
            // views as they are.
            if(bmiDate != null && !TextUtils.isEmpty(bmiDate.returnCode) && bmiDate.returnCode.equals(Constant.RES_SUCCESS)) {
                Log.d(BMIActivity.TAG, "bmi " + resp.toString());

                double bmiNum = Double.parseDouble(bmiDate.healthNumber);
                // Defaults: 3000 steps gives sportTagNum 0 and sleep 0 gives the 480-minute
                // default. A failed parse keeps whichever defaults were not yet replaced.
                int ssport = 3000;
                int ssleep = 0;
                try {
                    ssport = Integer.parseInt(bmiDate.ssportRecommen);
                    ssleep = Integer.parseInt(bmiDate.sleepRecommen);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Sport is passed as an offset above 3000, e.g. 8000 recommended steps becomes
                // 5000, which setBmiContent adds back to get progress 8000.
                setBmiContent(bmiNum, ssport - 3000, ssleep);
            }

        }
    }
    private SleepMsgHandler sleepMsgHandler = new SleepMsgHandler();
    private class SleepMsgHandler extends BaseMessageHandler {
        @Override
        protected void handleResp(JSONObject resp) {
            if (ProtocolUtil.isSuccess(resp)) {
                // The sleep target is stored only after the server accepts it; this handler does
                // not close the screen.
                userPref.sleepTime().put(seekBarSleep.getProgress() + 270 + "");
            }
        }
    }
    private SportMsgHandler sportMsgHandler = new SportMsgHandler();
    private class SportMsgHandler extends BaseMessageHandler {
        @Override
        protected void handleResp(JSONObject resp) {
            if (ProtocolUtil.isSuccess(resp)) {
                userPref.sportNum().put(seekBarSport.getProgress() + "");
                Util.showToast(BMIActivity.this, "设置目标成功");
                // finish() only schedules closing, so the preference update below still runs.
                BMIActivity.this.finish();
                try {
                    JSONObject jo = null;
                    if(!TextUtils.isEmpty(configPref.userTarget().get())){
                        jo = new JSONObject(configPref.userTarget().get());
                    }

                    if(jo == null){
                        jo = new JSONObject();
                    }

                    // Marks in the userTarget JSON that this user has set a target, keyed and
                    // valued by the user id; an existing entry is overwritten and not duplicated.
                    jo.put(userPref.userId().get() +"", userPref.userId().get() +"");

                    // A corrupt stored string makes the JSONObject constructor throw, and the map
                    // is then left unchanged.
                    configPref.userTarget().put(jo.toString());
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Receives the wheel's chosen value. Values from 90 to 390 map to progress value - 30, i.e.
     * value + 240 minutes. For example, 240 gives progress 210, shown as 8 hours 00 minutes.
     */
    private class HeightCallback implements DialogWheelTime.IWheelCallBack {

        @Override
        public void getWheelCallBack(int value) {
            // A value of zero or below is ignored; values outside 90..390 only show a warning
            // toast and leave the bar unchanged.
            if(value > 0){
                if(value > 390){
                    Util.showToast(BMIActivity.this, "睡眠过多增加患病风险");
                }else {
                    if(value < 90){
                        Util.showToast(BMIActivity.this, "睡眠太少影响健康");
                    }else {
                        tvAdviseSleep.setText(sleepTime(value - 30));
                        seekBarSleep.setProgress(value - 30);
                    }
                }
            }
        }
    }

    private void setBmiContent(double bmiNum, int sportTagNum, int sleepTagNum){
        String bmiNow = String.format(getString(R.string.health_index_number),bmiNum);
        bmiNowTv.setText(bmiNow);
        // Index bands: above 27 means 6000 steps? No — above 27 gives 17000 steps; strictly
        // between 18.5 and 23.9 gives 6000; anything else, including exactly 18.5 or 23.9 and
        // values from 23.9 to 27, gives 10000. For example, 25 gives 10000.
        if (bmiNum > 27) {
            // 肥胖
            sportNum = 17000;
            tvWeight.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, sportview2_3));
        } else if (bmiNum > 18.5 && bmiNum < 23.9) {
            // 适中
            sportNum = 6000;
            tvWeight.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, sportview2_1));
        } else {
            // 偏肥或偏瘦
            sportNum = 10000;
            tvWeight.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, sportview2_2));
        }
        String bmiSportNum = String.format(getString(R.string.health_index_content), sportNum);
        int sleepTemNum;
        // A sleep recommendation of zero or less falls back to 480 minutes, which is progress 210.
        if(sleepTagNum > 0){
            sleepTemNum = sleepTagNum;
        }else{
            sleepTemNum = 480;
        }
        bmiHint.setText(bmiSportNum);
        tvAdviseSleep.setText(sleepTime(sleepTemNum - 270));
        seekBarSleep.setProgress(sleepTemNum - 270);
        // A non-negative sportTagNum is an offset above minSport, so the bar is set to sportTagNum
        // + 3000. A negative one means the recommendation was below 3000, and the band value
        // sportNum is used instead.
        if(sportTagNum >= 0){
            tvAdviseSport.setText(sportTagNum + "");
            // An offset of 0 shows 3000 rather than 0, matching the bar's position.
            if(sportTagNum == 0){
                tvAdviseSport.setText(minSport + "");
            }
            seekBarSport.setProgress(sportTagNum + minSport);
        }else{
            tvAdviseSport.setText(sportNum + "");
            seekBarSport.setProgress(sportNum + minSport);
        }

    }

    void showIntroDialog(){
        // The intro is shown at most once; the flag is saved only after a successful show, so a
        // screen that is finishing tries again next time.
        if(!introPref.isShowIntroTarget().get()){
            IntroDialog dialog = new IntroDialog( this, new IntroDialog.Callback() {
                @Override
                public void onClick() {
                }
            });
            dialog.setIntroResId(R.drawable.intro_target);
            if(!isFinishing()){
                dialog.show();
                introPref.isShowIntroTarget().put(true);
            }
        }
    }
}
