/*
 * Runs a phone-number sign-up screen in three network round trips. Tapping the code label requests
 * an SMS verification code, and the register button submits that code for a verify token. The
 * verify reply then triggers the actual registration, whose reply is written into UserPref. Each
 * request goes through ProtocolUtil with one of the inner BaseMessageHandler subclasses, so the
 * chain only advances from inside handleResp. A deadline kept in ConfigPref drives the resend
 * countdown on CalneNixHandler. Four flags set by the text watchers only decide how the register
 * button looks, and RegisterParam carries the phone and password from the verify step to the
 * registration reply.
 */
package cn.quatevia.ui.account;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.CalneNixHandler;
import cn.quatevia.event.V6LoginEvent;
import cn.quatevia.listener.TextClassNumberListener;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.user.RegisterParam;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import cn.quatevia.util.ValidatingUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.v6_framelayout_register)
public class AccountRegisterFragment extends Fragment {

    @Pref
    ConfigPref_ configPref;
    @Pref
    UserPref_ userPref;

    @ViewById(R.id.v6_register_phone_ed)
    EditText phonenumEdit;
    @ViewById(R.id.v6_register_code_ed)
    EditText codeEdit;
    @ViewById(R.id.v6_register_pwd_ed)
    EditText pwdEdit;
    @ViewById(R.id.v6_register_pwd_iv)
    ImageView passCheckBox; //是否显示密码控制按钮
    /**
     * Starts false, so the first tap on the eye icon shows the password.
     */
    boolean isShowPasswd; //是否显示密码
    //密码2
    @ViewById(R.id.v6_register_pwd_ed2)
    EditText pwdEdit2;


    //获取验证码
    @ViewById(R.id.v6_register_get_code)
    TextView getCodeTv;
    //免费注册
    @ViewById(R.id.v6_register_phone_btn)
    Button registerBtn;

    //注册验证码消息
    final int BIND_GET_PHONE = 0x1001;
    //进行注册HANDLER
    private RegisterMsgHandler registerMsgHandler = new RegisterMsgHandler();
    /**
     * There is one handler instance per request type; each is passed to ProtocolUtil and receives
     * that request's JSON reply in handleResp.
     */
    private GetVerifyCodeHandler getVerifyCodeHandler = new GetVerifyCodeHandler();
    private DoVerifyHandler doVerifyHandler = new DoVerifyHandler();

    /**
     * Ticks the resend countdown. Each BIND_GET_PHONE message recomputes the seconds left from the
     * persisted deadline rather than decrementing a counter, then requeues itself one second later
     * while time is not negative.
     */
    CalneNixHandler handler = new CalneNixHandler(getActivity()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try{
                    switch (msg.what){
                        case BIND_GET_PHONE:
                            long oldtime = configPref.codeTime().get();
                            // With a deadline 60000 ms ahead, the first tick one second later
                            // gives 59000 / 1000 = 59. Long division truncates toward zero, so
                            // remainders from -999 to 999 ms all give 0, and the label can read 0
                            // for two ticks before the else branch runs.
                            int time = (int)((oldtime - System.currentTimeMillis()) / 1000);
                            if(time >= 0){
                                this.sendEmptyMessageDelayed(BIND_GET_PHONE , 1000);
                                String codeStr = String.format(getString(R.string.resend_code) , time);
                                getCodeTv.setText(codeStr);
                                getCodeTv.setClickable(false);
                            }else{
                                // Once expired, the label gets its send text back and is clickable
                                // again; no further message is queued, which ends the loop.
                                getCodeTv.setText(R.string.send_phone_code2);
                                getCodeTv.setClickable(true);
                            }
                            break;

                    }
                }catch (Exception e){
                    // An exception from the pref read or the label update is printed here instead
                    // of escaping handleMessage.
                    e.printStackTrace();
                }
            }
        };

    //返回主界面
    @Click(R.id.v6_top_left_layout)
    void backAccount(){
        // Where the screen goes next is decided by whoever handles the posted event; the 1 is only
        // passed through.
        V6LoginEvent loginEvent = new V6LoginEvent(1);
        Util.eventPost(loginEvent);
    }
    /**
     * Each flag mirrors one field's current text and is rewritten by its watcher on every change.
     */
    boolean isPwdOk;
    boolean isPhoneOK;
    boolean isCodeOK;
    boolean isPwd2Ok;
    //密码输入框的监听
    @TextChange(R.id.v6_register_pwd_ed)
    void pwdChange(TextView tv , CharSequence text){
        if(!TextUtils.isEmpty(text)){
            isPwdOk = true;
        }else{
            isPwdOk = false;
        }
        showRegisterBtn();
    }
    @TextChange(R.id.v6_register_pwd_ed2)
    void pwd2Change(TextView tv, CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            isPwd2Ok = true;
        } else {
            isPwd2Ok = false;
        }
        showRegisterBtn();
    }

    //输入框的监听
    @TextChange(R.id.v6_register_phone_ed)
    void phoneChange(TextView tv , CharSequence text){
        // The phone counts as ready at exactly 11 characters; the stricter
        // ValidatingUtil.isMobileNO check runs only when a request is sent.
        if(!TextUtils.isEmpty(text) && text.length() == 11){
            isPhoneOK = true;
        }else{
            isPhoneOK = false;
        }
        showRegisterBtn();
    }
    @TextChange(R.id.v6_register_code_ed)
    void codeChange(TextView tv  , CharSequence text){
        if(!TextUtils.isEmpty(text)){
            isCodeOK = true;
        }else{
            isCodeOK = false;
        }
        showRegisterBtn();
    }
    /**
     * Changes only the button's background, not its enabled state, so rigisterUser still runs on a
     * click with incomplete fields and repeats its own checks.
     */
    void showRegisterBtn(){
        if(isPwdOk && isPhoneOK && isCodeOK && isPwd2Ok){
            registerBtn.setBackgroundResource(R.drawable.v6_phone_account_login_selector);
        }else{
            registerBtn.setBackgroundColor(getResources().getColor(R.color.white_alpha50));
        }
    }

    //获取验证码
    @Click(R.id.v6_register_get_code)
    void getCode(){
        String phonenum = phonenumEdit.getText().toString();
        if(ValidatingUtil.isMobileNO(phonenum)){
            // A successful reply is handled in GetVerifyCodeHandler, which starts the countdown;
            // the label stays clickable until then.
            ProtocolUtil.fectchVerifyCode(getActivity() , getVerifyCodeHandler ,phonenum , 1);
            getCodeTv.setClickable(true);
        }else{
            Util.showV6Toast(this.getActivity() , getString(R.string.err_phone_num));
        }
    }
    //进行注册
    @Click(R.id.v6_register_phone_btn)
    void rigisterUser(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden first, whichever check below fails.
        imm.hideSoftInputFromWindow(phonenumEdit.getWindowToken(), 0);

        String verifyCode = codeEdit.getText().toString();
        // Checks run in a fixed order and only the first failure is reported: empty code, then
        // empty or mismatched passwords, then an invalid phone.
        if(MyStringUtils.isNotNullAndEmpty(verifyCode)){
            String phonenum = phonenumEdit.getText().toString();
            if(!TextUtils.isEmpty(pwdEdit.getText().toString())&&pwdEdit.getText().toString().equals(pwdEdit2.getText().toString())){
                if(ValidatingUtil.isMobileNO(phonenum)){
                    // Only the code is verified here; registration itself is sent from
                    // DoVerifyHandler once the verify reply carries a token.
                    ProtocolUtil.doVerify(getActivity() , doVerifyHandler ,phonenum , verifyCode , 1);
                }else{
                    Util.showV6Toast(getActivity() , getString(R.string.err_phone_num));
                }
            }else{
                Util.showV6Toast(getActivity() , "两次输入的密码不相同");
            }

        }else{
            Util.showV6Toast(getActivity(), "请输入验证码");
        }
    }
    //对密码可见性进行控制
    @Click(R.id.v6_register_pwd_iv)
    void clickShowPwd(){
        // Only pwdEdit is toggled; the confirmation field keeps its input type.
        isShowPasswd = !isShowPasswd;
        if(isShowPasswd){
            passCheckBox.setImageResource(R.drawable.v6_login_pwd_visible);
            //显示密码
            pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // The key listener is replaced together with the input type and is built with the same
            // type value.
            pwdEdit.setKeyListener(new TextClassNumberListener(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
        }else{
            passCheckBox.setImageResource(R.drawable.v6_login_pwd_gone);
            //隐藏密码
            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            pwdEdit.setKeyListener(new TextClassNumberListener(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
        }

        // Puts the cursor back at the end of the text after the input type change.
        pwdEdit.setSelection(pwdEdit.getText().length());
    }

    /**
     * 获取验证码返回的handle信息
     */
    private class GetVerifyCodeHandler extends BaseMessageHandler {

        /**
         * On success, stores an absolute deadline 60 s ahead in ConfigPref and schedules the first
         * countdown tick. The label is set to 59 at once, matching what that tick computes.
         */
        @Override
        protected void handleResp(JSONObject resp) {
            if(ProtocolUtil.isSuccess(resp)){
                configPref.codeTime().put(60000 + System.currentTimeMillis());
                handler.sendEmptyMessageDelayed(BIND_GET_PHONE , 1000);
                int time = 59;
                String codeStr = String.format(getString(R.string.resend_code) , time);
                getCodeTv.setText(codeStr);
                getCodeTv.setClickable(false);
            }else{
                // On a failed request, the label is reset so the user can ask again.
                getCodeTv.setText(R.string.send_phone_code2);
                getCodeTv.setClickable(true);
            }

        }
    }

    /**
     * 验证
     */
    private class DoVerifyHandler extends BaseMessageHandler{

        @Override
        protected void handleResp(JSONObject resp) {
            // Nothing is done here when isSuccess is false.
            if(ProtocolUtil.isSuccess(resp)){
                try {
                    String verifyToken = (String)resp.get("token");
                    // Phone and password are read from the fields when the reply arrives, not when
                    // the button was pressed. The password must also pass
                    // ValidatingUtil.isValidPasswd, which rigisterUser does not check.
                    String phonenum = phonenumEdit.getText().toString();
                    String password = pwdEdit.getText().toString();
                    //校验手机号码和密码的有效性
                    if(ValidatingUtil.isMobileNO(phonenum)
                            && ValidatingUtil.isValidPasswd(password)){

                        // The telephony device id and Build.MODEL are sent along with the
                        // registration.
                        TelephonyManager mTm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                        String imei = mTm.getDeviceId();
                        String mtype = android.os.Build.MODEL;
                        // Kept in the RegisterParam singleton so RegisterMsgHandler stores the
                        // same values that were registered, regardless of later edits to the
                        // fields.
                        RegisterParam.getInstance().setPhonenum(phonenum);
                        RegisterParam.getInstance().setPassword(password);
                        ProtocolUtil.register(getActivity()
                                , registerMsgHandler
                                , phonenum
                                , password
                                , verifyToken
                                , imei
                                , mtype
                        );

                    }else{
                        Util.showV6Toast(getActivity() , "密码格式不正确");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class RegisterMsgHandler extends BaseMessageHandler{
        @Override
        protected void handleResp(JSONObject resp) {
            // On success, writes the access token and the account's regDT, userId and nickname
            // into UserPref, using the phone as both username and mobile.
            if(ProtocolUtil.isSuccess(resp)){
                try {
                    String registerToken = resp.getString("accessToken");
                    //把信息存储到SP里面去
                    userPref.accessToken().put(registerToken);
                    userPref.username().put(RegisterParam.getInstance().getPhonenum());
                    userPref.password().put(RegisterParam.getInstance().getPassword());
                    userPref.mobile().put(RegisterParam.getInstance().getPhonenum());
                    userPref.regDT().put(resp.getJSONObject("account").getString("regDT"));
                    userPref.userId().put(resp.getJSONObject("account").getString("userId"));
                    userPref.nickname().put(resp.getJSONObject("account").getString("nickname"));
                } catch (JSONException e) {
                    // A missing key stops the writes at that point and leaves the earlier ones in
                    // place; the event below is still posted.
                    e.printStackTrace();
                }

                // Sits after the try block, so it fires on every successful reply even if parsing
                // failed partway.
                V6LoginEvent loginEvent = new V6LoginEvent(11);
                Util.eventPost(loginEvent);

            }else{
                Util.showV6Toast(getActivity() , "注册失败");
            }
        }
    }





}
