/*
 * Registers a new account by phone number through two server round trips. Tapping the get-code
 * button checks the phone number and password, asks the server for a code and starts a 60-second
 * resend countdown. Submitting sends that code to be checked; the token it returns feeds the
 * register request. Each request takes one of the inner handler objects, which drive the next step
 * or update the UI. A successful registration saves the account into UserPref_ and opens the main
 * screen.
 */
package cn.quatevia.user;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quatevia.BaseActivity;
import cn.quatevia.MainActivity_;
import cn.quatevia.R;
import cn.quatevia.CalneNixHandler;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.component.SSEditBox;
import cn.quatevia.listener.TextClassNumberListener;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.prefs.ConfigPref_;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;
import cn.quatevia.util.ValidatingUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_register)
public class RegisterActivity extends BaseActivity implements NaviBarCallback {
    private static String TAG = RegisterActivity.class.getName();

    @ViewById(R.id.navi)
    NaviBar naviBar;
    
    @ViewById(R.id.register_main_layout)
    LinearLayout mainPage;
    
    @Touch({R.id.register_main_layout})
    public void touchMainLayout() {
    	// Any view in this window can supply the token, so the verify-code box's token also hides
    	// a keyboard opened for the phone or password fields.
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(ssEditBox.getEditText().getWindowToken(), 0);
    }

    @AfterViews
    void onInit() {
        naviBar.setCallback(this);
        // phone_num and passwd are compound boxes, so their inner EditText (content) and button
        // (right_btn) are looked up inside each container.
        phonenumEdit = ((EditText)phone_num.findViewById(R.id.content));
        passwdEdit = ((EditText)passwd.findViewById(R.id.content));
        passCheckBox = ((ImageView)passwd.findViewById(R.id.right_btn));
        passCheckBox.setOnClickListener(passBtnListener);
        phonenumEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        ssEditBox.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        getCodeTv = ssEditBox.getRightButton(); 
        getCodeTv.setOnClickListener(getPhoneCodeListener);
    }

    @ViewById(R.id.verify_code)
    SSEditBox ssEditBox;

    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    public void onRightBtnClick() {

    }

    @ViewById(R.id.passwd)
    ViewGroup passwd;

    @ViewById(R.id.phone_num)
    ViewGroup phone_num;
    
    @ViewById(R.id.register_code_hint)
    TextView registerCodeHint;
    
    EditText passwdEdit;
    EditText phonenumEdit;
    TextView getCodeTv;
    @Click(R.id.submit)
    void rigisterUser(){
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(ssEditBox.getEditText().getWindowToken(), 0);
    	String verifyCode = ssEditBox.getEditText().getText().toString();

        // The code is checked first, then the phone number; the password is only checked later, in
        // DoVerifyHandler, before the register call.
        if(MyStringUtils.isNotNullAndEmpty(verifyCode)){
        	String phonenum = phonenumEdit.getText().toString();
        	if(ValidatingUtil.isMobileNO(phonenum)){
        		// The trailing 1 is the same mode value passed to fectchVerifyCode for the code
        		// request.
        		ProtocolUtil.doVerify(this,doVerifyHandler,phonenum,verifyCode,1);
        	}else{
        		Util.showToast(this, getString(R.string.err_phone_num));
        	}
        }else{
            Util.showToast(this, "请输入验证码");
        }
    }
    
    @Pref
    UserPref_ userPref;
    
    @Pref
    ConfigPref_ configPref;
    
    // Message id for the once-a-second resend-code countdown
    final int BIND_GET_PHONE=(1<<12)+1;
    
    /**
     * Starts false to match the masked password type set in the else branch of passBtnListener.
     */
    boolean isShowPasswd = false;
    
    ImageView passCheckBox;
    
    OnClickListener passBtnListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Each tap flips the flag and swaps both the icon and the input type, so the icon
            // always shows the current visibility.
            isShowPasswd = !isShowPasswd;
            if (isShowPasswd) {
                passCheckBox.setImageResource(R.drawable.turn_on);
            	passwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            	// A new key listener is set with the same type flags as setInputType, so key
            	// handling follows the chosen mode.
            	passwdEdit.setKeyListener(new TextClassNumberListener(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
            } 
            else {
                passCheckBox.setImageResource(R.drawable.turn_off);
            	passwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwdEdit.setKeyListener(new TextClassNumberListener(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
            }
            // Puts the cursor back at the end of the text after the type change.
            passwdEdit.setSelection(passwdEdit.getText().length());
        }
    }; 
    OnClickListener getPhoneCodeListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {  
        	String phonenum = phonenumEdit.getText().toString();
        	String password = passwdEdit.getText().toString();
        	if(ValidatingUtil.isMobileNO(phonenum)){
        		if(ValidatingUtil.isValidPasswd(password)){
	        		ProtocolUtil.fectchVerifyCode(RegisterActivity.this,getVerifyCodeHandler,phonenum,1) ;
	            	// The button stays disabled until GetVerifyCodeHandler replies, which stops a
	            	// second request while the first is pending.
	            	getCodeTv.setClickable(false);
        		}else{
	        		Util.showToast(RegisterActivity.this, getString(R.string.err_password));
        		}
        	}else{
        		Util.showToast(RegisterActivity.this, getString(R.string.err_phone_num));
        	}
        }
    };
    private DoVerifyHandler doVerifyHandler = new DoVerifyHandler();
    private RegisterMsgHandler registerMsgHandler = new RegisterMsgHandler();
    private GetVerifyCodeHandler getVerifyCodeHandler = new GetVerifyCodeHandler();
    private class GetVerifyCodeHandler extends BaseMessageHandler{

		@Override
		protected void handleResp(JSONObject resp) {
            Log.d(TAG, "recv resp "+resp.toString());
            if (ProtocolUtil.isSuccess(resp)) { 
            	registerCodeHint.setVisibility(View.VISIBLE);
            	// Stores an absolute deadline 60 seconds from now; each countdown tick works out
            	// the seconds left from this value and does not count down by itself.
            	configPref.codeTime().put(System.currentTimeMillis()+60*1000);
            	handler.sendEmptyMessageDelayed(BIND_GET_PHONE, 1000);
            	// The first label is set straight to 59 because the first tick only runs one
            	// second later.
            	String codeStr = String.format(getString(R.string.resend_code), 59);
            	getCodeTv.setText(codeStr);
            	getCodeTv.setClickable(false);
            }else{
             	// On failure the button is re-enabled at once so the user can try again without
             	// waiting.
             	getCodeTv.setText(R.string.send_phone_code2);
            	getCodeTv.setClickable(true);
            }
		}

    }
    private class DoVerifyHandler extends BaseMessageHandler{

        @Override
        protected void handleResp(JSONObject resp) {
            if (ProtocolUtil.isSuccess(resp)) {
                Log.d(TAG, "recv resp");
            	try {
					// The verification token from this reply is passed into the register request
					// below.
					String verifyToken = (String) resp.get("token");
		        	String phonenum = phonenumEdit.getText().toString();
		        	String password = passwdEdit.getText().toString();
		        	// Phone and password are read again from the fields, since they may have
		        	// changed after the code was sent; if either fails, no register request is
		        	// sent.
		        	if(ValidatingUtil.isMobileNO(phonenum)&&ValidatingUtil.isValidPasswd(password)){
		        		TelephonyManager mTm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		        		String imei= mTm.getDeviceId();
		        		String mtype= android.os.Build.MODEL ;
		    			// The phone number and password are kept in the RegisterParam singleton so
		    			// RegisterMsgHandler can save them once the server replies.
		    			RegisterParam.getInstance().setPhonenum(phonenum);
		    			RegisterParam.getInstance().setPassword(password);
		    			ProtocolUtil.register(RegisterActivity.this, registerMsgHandler, phonenum, password, verifyToken, imei,mtype);
		        	}
				} catch (JSONException e) {
					Log.d(TAG, "error "+e.toString());
				}
                
            }
        }

    }
    private class RegisterMsgHandler extends BaseMessageHandler{
        @Override
        protected void handleResp(JSONObject resp) {

            if (ProtocolUtil.isSuccess(resp)) { 
            try {
    			// Each field is stored as soon as it is read, so a JSONException keeps the fields
    			// already written and skips the rest.
    			String registerToken = resp.getString("accessToken");		
    			userPref.accessToken().put(registerToken);
            	userPref.username().put(RegisterParam.getInstance().getPhonenum());
            	userPref.password().put(RegisterParam.getInstance().getPassword());
            	userPref.mobile().put(RegisterParam.getInstance().getPhonenum());
    			userPref.regDT().put(resp.getJSONObject("account").getString("regDT"));
    			userPref.userId().put(resp.getJSONObject("account").getString("userId"));
    			userPref.nickname().put(resp.getJSONObject("account").getString("nickname"));
    		} catch (JSONException e) {
				Log.e(TAG, "error "+e.toString());				
			}
                // This runs after the try block, so the main screen opens on any successful reply,
                // whether or not every field was saved; finish() takes this screen off the back
                // stack.
                Util.startActivityNewTask(RegisterActivity.this, MainActivity_.class);
                finish();
            } else {
                Util.showToast(RegisterActivity.this, "注册失败");
            }

        }

    }

    CalneNixHandler handler = new CalneNixHandler(this) {

        @Override
        public void handleMessage(Message msg) {
            // The base handler runs first, then only BIND_GET_PHONE is handled; other message ids
            // are ignored here.
            super.handleMessage(msg);
            switch (msg.what) {

                case BIND_GET_PHONE: {
                	long oldtime =configPref.codeTime().get();
                	// Whole seconds left until the stored deadline, truncated toward zero; 59.4
                	// seconds left gives 59, and 0.6 seconds past the deadline still gives 0, so
                	// "0" is shown for one more tick.
                	int time =(int) ((oldtime-System.currentTimeMillis())/1000);
                	if(time>=0){
	                    // Each tick schedules the next one only while time is not negative, so the
	                    // loop stops by itself once the deadline has passed.
	                    handler.sendEmptyMessageDelayed(BIND_GET_PHONE, 1000);
	                	String codeStr = String.format(getString(R.string.resend_code), time);
	                	getCodeTv.setText(codeStr);
	                	getCodeTv.setClickable(false);
                	}else{
	                	// When the time is negative the countdown ends, and the button text and
	                	// clickability are restored.
	                	getCodeTv.setText(R.string.send_phone_code2);
	                	getCodeTv.setClickable(true);
                	}
                    break;
                }
            }

        }
    };
	@Override
	protected void initActivityName() {
		// The class name in TAG serves as this screen's activity name.
		activityName = TAG;
	}
	@Override
	protected void setActivityBg() {
        mainPage.setBackgroundResource(R.drawable.v6_login_bg);
	}
}
