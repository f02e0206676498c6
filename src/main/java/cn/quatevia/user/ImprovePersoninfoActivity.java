/*
 * Collects a nickname and gender and then opens ImproveBasicInfoActivity_. The gender field is set
 * by setSex from the two image clicks and starts as female in onInit. The nickname can be typed or
 * filled from the server through getNick and GetNickHandler. Start sends both with
 * updatePersonalInfo, and on success UpdateMsgHanlder stores the gender as "0" or "1" and the
 * nickname, then moves to the basic-info screen.
 */
package cn.quatevia.user;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.filter.EditTextLengthFilter;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.object.Constant;
import cn.quatevia.prefs.DeviceBindPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@EActivity(R.layout.activity_improve_personinfo)
public class ImprovePersoninfoActivity extends BaseActivity implements NaviBarCallback {
    static String TAG = ImprovePersoninfoActivity.class.getName();

    /**
     * tvContent is shown only when this is true and a device serial is stored; in every other case
     * it is hidden.
     */
    @Extra boolean isBindSuccess;

    @ViewById(R.id.improve_personinfo_main_layout) LinearLayout mainPage;

    @ViewById(R.id.navi) NaviBar naviBar;
    @ViewById(R.id.nick_name) EditText editTextNick;
    @ViewById(R.id.boy) ImageView imageViewBoy;
    @ViewById(R.id.girl) ImageView imageViewGirl;
    @ViewById(R.id.start) Button btnStart;
    @ViewById(R.id.improve_content) TextView tvContent;
    @ViewById(R.id.improve_content2) TextView tvContent2;

    @Pref UserPref_ userPref;
    @Pref
    DeviceBindPref_ deviceBindPref;

    /**
     * -1 means nothing chosen, but onInit calls setSex with female before any click, so a submit
     * never sends -1 unless setSex got another value.
     */
    private int gender = -1;

    @Click(R.id.boy)
    void onBoyClick(){
        setSex(Constant.GENDER_MALE);
    }
    @Click(R.id.girl)
    void onGirlClick(){
        setSex(Constant.GENDER_FEMALE);
    }

    @AfterViews
    void onInit(){
        naviBar.setCallback(this);

        editTextNick.setFilters(new InputFilter[]{new EditTextLengthFilter(16)});
        editTextNick.setText(userPref.nickname().get());
        // Preselects female, so a user who never taps an image still submits a gender.
        setSex(Constant.GENDER_FEMALE);

        if(isBindSuccess){
            if(!TextUtils.isEmpty(deviceBindPref.deviceSerial().get())){
                tvContent.setVisibility(View.VISIBLE);
            }else{
                tvContent.setVisibility(View.GONE);
            }
        }else{
            tvContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    public void onRightBtnClick() {
    }

    /**
     * Hides the keyboard, clears both backgrounds and swaps in the selected and default drawables.
     * A value matching neither constant is stored in the field but leaves the images unchanged.
     */
    private void setSex(int gender){
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextNick.getWindowToken(), 0);

        imageViewGirl.setBackgroundColor(Color.TRANSPARENT);
        imageViewBoy.setBackgroundColor(Color.TRANSPARENT);

        this.gender = gender;
        if(gender == Constant.GENDER_MALE){
            imageViewBoy.setImageDrawable(getResources().getDrawable(R.drawable.boy));
            imageViewGirl.setImageDrawable(getResources().getDrawable(R.drawable.girldefault));
        }else if(gender == Constant.GENDER_FEMALE){
            imageViewGirl.setImageDrawable(getResources().getDrawable(R.drawable.girl));
            imageViewBoy.setImageDrawable(getResources().getDrawable(R.drawable.boydefault));
        }
    }

    @Click(R.id.start)
    void onStartClick(){
        String nickName = editTextNick.getText().toString();
        // An empty nickname only shows a toast, and no request is sent.
        if(MyStringUtils.isNotNullAndEmpty(nickName)){
            ProtocolUtil.updatePersonalInfo(this, updateMsgHanlder, userPref.accessToken().get(), nickName, gender);
        }else{
            Util.showToast(this, "请输入昵称");
        }
    }

    @Override
    protected void initActivityName() {
        activityName = TAG;
    }

    @Override
    protected void setActivityBg() {

    }

    //更新用户信息消息
    private class UpdateMsgHanlder extends BaseMessageHandler {
        @Override
        protected void handleResp(JSONObject resp) {
            Log.d(TAG, "recv resp " + resp.toString());
            if(ProtocolUtil.isSuccess(resp)){
                // "0" for male matches the check ImproveBasicInfoActivity uses to pick male height
                // and weight defaults.
                if(gender == Constant.GENDER_MALE) userPref.gender().put("0");
                else if(gender == Constant.GENDER_FEMALE) userPref.gender().put("1");

                Util.startActivity(ImprovePersoninfoActivity.this, ImproveBasicInfoActivity_.class);
                finish();

                // The text is read after finish(), which only schedules the activity to close, so
                // the EditText still holds the entered nickname.
                userPref.nickname().put(editTextNick.getText().toString());
            }else{
                Util.showToast(ImprovePersoninfoActivity.this, "更新个人资料失败");
            }
        }
    }
    private UpdateMsgHanlder updateMsgHanlder = new UpdateMsgHanlder();

    @Click(R.id.get_nick)
    void getNick(){
        //收起软键盘
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextNick.getWindowToken(), 0);

        // The reply goes to GetNickHandler, which replaces the field text only when the response
        // contains "nickName".
        ProtocolUtil.getNickName(this, getNickMsgHanlder);
    }

    //获取昵称消息
    private class GetNickHandler extends BaseMessageHandler {
        @Override
        protected void handleResp(JSONObject resp) {
            Log.d(TAG, "recv resp " + resp.toString());
            if(ProtocolUtil.isSuccess(resp)){
                // A failure reading "nickName" is printed and ignored, keeping the current text.
                try {
                    if(resp.has("nickName")){
                        editTextNick.setText(resp.getString("nickName"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                Util.showToast(ImprovePersoninfoActivity.this, "获取昵称失败");
            }
        }
    }
    private GetNickHandler getNickMsgHanlder = new GetNickHandler();
}
