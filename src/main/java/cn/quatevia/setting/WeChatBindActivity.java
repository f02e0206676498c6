/*
 * Shows whether WeChat sport is bound and starts the binding flow. Each onResume asks the server
 * for WeChat info and updates the button text, hint, nickname, divider image and avatar. Tapping
 * the button requests device info: if a qrticket is available, it jumps to WeChat; otherwise it
 * fetches a token and starts WxUtil.wxGetTokenThread. A SportEvent with witch 8193 sends a
 * device-bind request, and success jumps to WeChat with WxUtil.qrticket.
 */
package cn.quatevia.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.event.SportEvent;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.ImageLoaderUtil;
import cn.quatevia.util.Util;
import cn.quatevia.wxapi.WxUtil;

import com.baidu.sapi2.utils.SapiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_wechat_bind)
public class WeChatBindActivity extends BaseActivity implements NaviBarCallback {
    @ViewById(R.id.navi)
    NaviBar naviBar;

    @ViewById(R.id.wechat_bind_icon_id)
    ImageView wechat_iv;

    @ViewById(R.id.wechat_bind_nick)
    TextView wechat_nick;

    @ViewById(R.id.wechat_bind_line_iv)
    ImageView wechat_line_iv;

    @ViewById(R.id.wechat_bind_hint)
    TextView wechat_hint;

    @ViewById(R.id.wechat_bind_btn)
    Button wechat_btn;

    /**
     * Both are set in onInit and used by the onResume response handler to load the avatar.
     */
    public ImageLoader imageLoader;
    public DisplayImageOptions options;

    @Pref
    UserPref_ userPref;

    GetWXDeviceMsgHandler getWXDeviceMsgHandler = new GetWXDeviceMsgHandler();
    GetWXTokenMsgHandler getWXTokenMsgHandler = new GetWXTokenMsgHandler();
    BindWXDeviceMsgHandler bindWXDeviceMsgHandler = new BindWXDeviceMsgHandler();

    /**
     * Besides registering for SportEvents, records an analytics event each time the activity is
     * created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.eventRegister(this);
        MobclickAgent.onEvent(this, "wechat_sport_click", "微信运动");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Util.eventUnregister(this);
    }

    /**
     * Each tap sends a new device-info request; GetWXDeviceMsgHandler decides the next step.
     */
    @Click(R.id.wechat_bind_btn)
    void clickBtn(){
        ProtocolUtil.getWXDevice(this, getWXDeviceMsgHandler, userPref.accessToken().get());
    }

    /**
     * Only witch 8193 is acted on; its deviceType, deviceId and qrticket go straight into the bind
     * request.
     */
    public void onEventMainThread(SportEvent sportEvent) {
        switch (sportEvent.witch) {
            case 8193:{
                ProtocolUtil.bindWXDevice(this,bindWXDeviceMsgHandler, userPref.accessToken().get(), sportEvent.deviceType, sportEvent.deviceId, sportEvent.qrticket);
                break;
            }
        }
    }

    @Override
    protected void initActivityName() {
        activityName = WeChatBindActivity.class.getName();
    }

    @Override
    protected void setActivityBg() {

    }

    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    public void onRightBtnClick() {

    }

    @AfterViews
    void onInit(){
        naviBar.setCallback(this);
        imageLoader = ImageLoader.getInstance();
        // Passes 120 dp, converted to pixels for this screen, to build the rounded display options
        // for the avatar.
        options = ImageLoaderUtil.getRoundedOptionsInstance(SapiUtils.dip2px(this, 120));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new anonymous handler is created on every resume, so coming back from WeChat refreshes
        // the bound state.
        ProtocolUtil.getWechatInfo(this, new BaseMessageHandler() {
            @Override
            protected void handleResp(JSONObject resp) {
                boolean suc = ProtocolUtil.isSuccess(resp);
                try {
                    if (suc) {
                        // Any isBind value other than 1 shows the unbound texts. A missing isBind
                        // or headimgurl throws JSONException, which is caught; in the headimgurl
                        // case the texts above are already updated.
                        if (resp.getInt("isBind") == 1) {
                            wechat_btn.setText("查看微信运动排行榜");
                            wechat_hint.setText(R.string.wechat_bind_ed);
                            wechat_line_iv.setImageResource(R.drawable.wechat_bind_line);

                            // An empty nickname leaves the nick view with whatever text it already
                            // had.
                            if(!TextUtils.isEmpty(resp.getString("nickname"))){
                                wechat_nick.setText(resp.getString("nickname"));
                            }
                        }else{
                            wechat_btn.setText("绑定微信运动");
                            wechat_hint.setText(R.string.wechat_bind_un);
                            wechat_nick.setText("未绑定");
                            wechat_line_iv.setImageResource(R.drawable.wechat_bind_unline);
                        }

                        imageLoader.displayImage(resp.getString("headimgurl"), wechat_iv, options);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, userPref.accessToken().get());
    }

    /**
     * On success, opens WeChat using the static WxUtil.qrticket, the value GetWXDeviceMsgHandler
     * may have stored, not the qrticket carried by the event.
     */
    private class BindWXDeviceMsgHandler extends BaseMessageHandler {
        @Override
        protected void handleResp(JSONObject resp) {
            boolean suc = ProtocolUtil.isSuccess(resp);
            if (suc) {
                WxUtil.jumpToWx(WeChatBindActivity.this, WxUtil.qrticket);
            }
        }
    }

    /**
     * Only a successful reply with a non-empty token starts the background token thread; any other
     * reply does nothing.
     */
    private class GetWXTokenMsgHandler extends BaseMessageHandler {
        @Override
        protected void handleResp(JSONObject resp) {
            boolean suc = ProtocolUtil.isSuccess(resp);

            if (suc) {
                try {
                    String acctoken = resp.getString("token");
                    if (!TextUtils.isEmpty(acctoken)) {
                        new WxUtil.wxGetTokenThread(acctoken).start();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * WxUtil.qrticket is a shared static field that is overwritten only when deviceInfo has a
     * qrticket. Example: deviceInfo with qrticket "q" stores "q" and jumps to WeChat with it. If
     * the key is absent and the static field is null or empty, a token request is sent instead.
     * Exceptions end the handler with no user feedback.
     */
    private class GetWXDeviceMsgHandler extends BaseMessageHandler {
        @Override
        protected void handleResp(JSONObject resp) {
            boolean suc = ProtocolUtil.isSuccess(resp);
            try {
                if (suc) {
                    JSONObject object = resp.getJSONObject("deviceInfo");
                    if(object != null &&  object.has("qrticket")){
                        WxUtil.qrticket = object.getString("qrticket");
                    }

                    if( !TextUtils.isEmpty(WxUtil.qrticket)){
                        WxUtil.jumpToWx(WeChatBindActivity.this, WxUtil.qrticket);
                    }else{
                        ProtocolUtil.getWXToken(WeChatBindActivity.this, getWXTokenMsgHandler, userPref.accessToken().get());
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
