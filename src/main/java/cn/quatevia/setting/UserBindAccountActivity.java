/*
 * Shows which third-party accounts (Weibo, QQ, WeChat) are linked to the signed-in user, lets the
 * user link or unlink each one, and opens the phone-binding screen. At startup it requests the
 * linked-account list, and GetAccoountListHandler sets each row's icon and its isClickXxx flag.
 * Those flags decide whether a later tap starts authorization or offers unlinking. Authorization
 * results arrive as UserEvent posts; onEventMainThread records thirdType and thirdToken and sends
 * an add request, and AccountMsgHandler reads thirdType to update the matching row. Unlinking goes
 * through a confirm dialog that sets thirdType before the remove request, and
 * RemoverAccountMsgHandler reads it the same way.
 */
package cn.quatevia.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.component.NormalLineItem;
import cn.quatevia.component.SSDialogYesNo;
import cn.quatevia.component.SSSettingBox;
import cn.quatevia.event.UserEvent;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.object.Constant;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.tencent.TencentUtils;
import cn.quatevia.util.Util;
import cn.quatevia.util.ValidatingUtil;
import cn.quatevia.weibo.WBAuthUtil;
import cn.quatevia.wxapi.WxUtil;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_setting_bind_account)
public class UserBindAccountActivity extends BaseActivity implements NaviBarCallback {
    /**
     * Serves as the log tag and is also assigned as the activity name in initActivityName.
     */
    static final String TAG = UserBindAccountActivity.class.getName();

    @ViewById(R.id.navi)
    NaviBar naviBar;

    @ViewById(R.id.bind_account_weibo)
    SSSettingBox bindAccountWeibo;

    @ViewById(R.id.bind_account_qq)
    SSSettingBox bindAccountQQ;

    @ViewById(R.id.bind_account_wechat)
    SSSettingBox bindAccountWechat;

    @ViewById(R.id.setting_bind_account_main_layout)
    LinearLayout mainPage;

    @ViewById(R.id.bind_account_mobile)
    NormalLineItem bind_mobile;

    @Pref
    UserPref_ userPref;

    /**
     * Each handler is created once and reused for every request of its kind. The add and remove
     * handlers get no request data back, so they learn which account a response belongs to only
     * from the shared thirdType field.
     */
    private GetAccoountListHandler getAccoountListHandler = new GetAccoountListHandler();
    private AccountMsgHandler accountMsgHandler = new AccountMsgHandler();
    private RemoverAccountMsgHandler removeAccountMsgHandler = new RemoverAccountMsgHandler();;
    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    public void onRightBtnClick() {
    }

    /**
     * Runs after the views are bound. The rows keep their layout defaults until
     * GetAccoountListHandler processes the list reply.
     */
    @AfterViews
    void init() {
        naviBar.setCallback(this);
        ProtocolUtil.getAccountList(this, getAccoountListHandler, userPref.accessToken().get());
    }

    /**
     * Re-reads the stored mobile on every return to the foreground, so a number bound in
     * UserBindPhoneActivity shows as soon as the user comes back. TextUtils.isEmpty treats null
     * and "" alike, and either case shows the unbound text.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(TextUtils.isEmpty(userPref.mobile().get())){
            bind_mobile.getContent().setText(R.string.unbind_phone);
        }else{
            bind_mobile.getContent().setText(ValidatingUtil.mobileByPasswd(userPref.mobile().get()));
        }
    }

    @Click(R.id.bind_account_mobile)
    void clickMobile() {
        Util.startActivity(this, UserBindPhoneActivity_.class);
    }

    /**
     * The type argument is one of the Constant third-party types. Only confirming sends a request;
     * cancelling changes no field, so thirdType keeps whatever the last bind or unbind left in it.
     */
    private void showRemoveDialog(final String type) {
        SSDialogYesNo dialogYesNo = new SSDialogYesNo(this ,new SSDialogYesNo.Callback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                // Set before the request so RemoverAccountMsgHandler knows which row and flags to
                // reset when the reply arrives.
                thirdType = type;
                ProtocolUtil.tpAccountRemover(cn.quatevia.setting.UserBindAccountActivity.this, removeAccountMsgHandler, userPref.accessToken().get(), type);
            }
        });
        dialogYesNo.setStringTitle("第三方账号解绑提示");
        dialogYesNo.setStringContent("解除已绑定的第三方账号，下次绑定需重新授权");
        dialogYesNo.setStringCancel("取消");
        dialogYesNo.setStringConfirm("确定");
        dialogYesNo.show();
    }

    /**
     * When true, QQ is linked and removable, and a tap opens the unlink dialog instead of
     * authorization. The list handler sets it only when canRemove is non-zero, AccountMsgHandler
     * sets it on a successful add, and RemoverAccountMsgHandler clears it.
     */
    boolean isClickQQ = false;

    /**
     * These three fields are written by onEventMainThread and onConfirm, then read later by the
     * response handlers and by wxThread.
     */
    String thirdToken;
    String thirdType;
    String thirdOpenId;
    /**
     * Kept as a field so onActivityResult can forward results to it; it stays null until the first
     * QQ tap, and each tap replaces it.
     */
    private TencentUtils tencentUtils;
    @Click(R.id.bind_account_qq)
    void clickQQ() {
        if (!isClickQQ)
        {
            tencentUtils = new TencentUtils(cn.quatevia.setting.UserBindAccountActivity.this,false);
            tencentUtils.sendQQ();
        }else{
            showRemoveDialog(Constant.THIRD_TYPE_QQ);
        }
    }

    /**
     * Same role as isClickQQ, but for the WeChat row.
     */
    boolean isClickWechat = false;

    /**
     * No helper is kept for WeChat and onActivityResult forwards nothing for it. Binding continues
     * only through the UserEvent branch for value 258.
     */
    @Click(R.id.bind_account_wechat)
    void clickWechat() {
        if (!isClickWechat) {
            WxUtil.registerWechat(this);
        }else{
            showRemoveDialog(Constant.THIRD_TYPE_WEIXIN);
        }
    }

    /**
     * Same role as isClickQQ, but for the Weibo row.
     */
    boolean isClickWeibo = false;

    /**
     * Kept so onActivityResult can hand the authorization result back; it is null until the first
     * Weibo tap.
     */
    private WBAuthUtil wbAuthUtil;

    @Click(R.id.bind_account_weibo)
    void clickWeibo() {
        if(!isClickWeibo){
            wbAuthUtil = new WBAuthUtil(this);
            wbAuthUtil.doAuth();
        }else{
            showRemoveDialog(Constant.THIRD_TYPE_WEIBO);
        }
    }

    /**
     * Every result is passed to each helper that has been created so far; nothing here filters by
     * requestCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (wbAuthUtil != null) {
            wbAuthUtil.handleCallback(requestCode, resultCode, data);
        }
        if(tencentUtils != null){
            tencentUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Registering here and unregistering in onDestroy bound the period in which UserEvents reach
     * onEventMainThread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.eventRegister(this);
    }

    @Override
    protected void initActivityName() {
        activityName = TAG;
    }

    @Override
    protected void setActivityBg() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Util.eventUnregister(this);
    }

    /**
     * Example: an event with witch 257, token "t" and openid "o" sets thirdType to QQ and sends an
     * add request with "t" and "o". It also keeps "o" in thirdOpenId so AccountMsgHandler can
     * store it with "t" on success. For Weibo the openid is sent but not kept.
     */
    public void onEventMainThread(UserEvent userEvent) {
        // Assigned before the switch, so every event overwrites thirdToken, including witch values
        // that no branch handles.
        thirdToken = userEvent.token;
        switch (userEvent.witch) {
            case 256:{
                thirdType = Constant.THIRD_TYPE_WEIBO;
                ProtocolUtil.tpAccountAdd(this, accountMsgHandler, userPref.accessToken().get(), thirdType, thirdToken, userEvent.openid);
                break;
            }
            case 257:{
                thirdType = Constant.THIRD_TYPE_QQ;
                ProtocolUtil.tpAccountAdd(this, accountMsgHandler, userPref.accessToken().get(), thirdType, thirdToken, userEvent.openid);
                thirdOpenId = userEvent.openid;
                break;
            }
            case 258: {
                thirdType = Constant.THIRD_TYPE_WEIXIN;
                // For WeChat, the token is first exchanged over HTTP for an access_token and
                // openid. This runs on a background thread because Android rejects network calls
                // on the main thread.
                new wxThread().start();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Reads the shared thirdToken, builds the request URL through WxUtil.wxUserInfo, and parses
     * the reply as JSON. thirdType was already set to WeChat before start, so AccountMsgHandler
     * updates the WeChat row when the add request succeeds.
     */
    class wxThread extends Thread {
        @Override
        public void run() {
            String httpurl = WxUtil.wxUserInfo(thirdToken);
            HttpGet httpRequest = new HttpGet(httpurl);
            HttpClient httpclient = new DefaultHttpClient();
            try {
                HttpResponse httpResponse = httpclient.execute(httpRequest);
                // Any other status, or any exception below, ends the thread without sending a
                // request or showing anything to the user.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    // 取出回应字串
                    String body = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    JSONObject json = new JSONObject(body);
                    String access_token = "";
                    if(json.has("access_token")){
                        access_token = (String) json.get("access_token");
                    }
                    String wxOpenId = "";
                    if (json.has("openid")) {
                        wxOpenId = (String) json.get("openid");
                    }
                    // An add request is sent only with a non-empty access_token; a missing openid
                    // is sent as "".
                    if(!TextUtils.isEmpty(access_token)){
                        ProtocolUtil.tpAccountAdd(UserBindAccountActivity.this, accountMsgHandler, userPref.accessToken().get(), Constant.THIRD_TYPE_WEIXIN, access_token, wxOpenId);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * On success, sets the row named by thirdType back to the "off" icon and clears its flag, so
     * the next tap starts authorization again. For QQ it also blanks the stored openid and token.
     * A failed reply changes nothing.
     */
    private class RemoverAccountMsgHandler extends BaseMessageHandler {
        @Override
        protected void handleResp(JSONObject resp) {
            Log.d(TAG, "recv resp " + resp.toString());
            if (ProtocolUtil.isSuccess(resp)) {
                if (thirdType.equals(Constant.THIRD_TYPE_WEIBO)) {
                    bindAccountWeibo.getRightButton().setImageResource(R.drawable.setting_number_bonded_off);
                    isClickWeibo = false;
                } else if (thirdType.equals(Constant.THIRD_TYPE_QQ)) {
                    bindAccountQQ.getRightButton().setImageResource(R.drawable.setting_number_bonded_off);
                    isClickQQ = false;
                    userPref.qqOpenid().put("");
                    userPref.qqToken().put("");
                }else if (thirdType.equals(Constant.THIRD_TYPE_WEIXIN)) {
                    bindAccountWechat.getRightButton().setImageResource(R.drawable.setting_number_bonded_off);
                    isClickWechat = false;
                }
                Util.showToast(cn.quatevia.setting.UserBindAccountActivity.this, "第三方账号解绑成功");
            }
        }
    }

    /**
     * On success, switches the row to the "on" icon and sets its flag so the next tap offers
     * unlinking. Only the QQ branch persists credentials, using the thirdOpenId and thirdToken
     * saved by onEventMainThread.
     */
    private class AccountMsgHandler extends BaseMessageHandler {
        @Override
        protected void handleResp(JSONObject resp) {
            Log.d(TAG, "recv resp " + resp.toString());
            if (ProtocolUtil.isSuccess(resp)) {
                if (thirdType.equals(Constant.THIRD_TYPE_WEIBO)) {
                    Util.showToast(UserBindAccountActivity.this, "微博登录绑定成功");
                    bindAccountWeibo.getRightButton().setImageResource(R.drawable.setting_number_bonded_on);
                    isClickWeibo = true;
                } else if (thirdType.equals(Constant.THIRD_TYPE_QQ)) {
                    Util.showToast(UserBindAccountActivity.this, "QQ登录绑定成功");
                    bindAccountQQ.getRightButton().setImageResource(R.drawable.setting_number_bonded_on);
                    isClickQQ = true;
                    userPref.qqOpenid().put(thirdOpenId);
                    userPref.qqToken().put(thirdToken);
                }else if (thirdType.equals(Constant.THIRD_TYPE_WEIXIN)) {
                    Util.showToast(UserBindAccountActivity.this, "微信登录绑定成功");
                    bindAccountWechat.getRightButton().setImageResource(R.drawable.setting_number_bonded_on);
                    isClickWechat = true;
                }
            }
        }
    }

    /**
     * Entries without tpType, or with a type matching no branch, are skipped. canRemove defaults
     * to 0 when absent, and 0 makes the row ignore taps, so it can be neither unlinked nor
     * re-authorized. Example: a QQ entry with canRemove 1, openId "o" and no tpAccessToken turns
     * the QQ icon on, sets isClickQQ, and stores "o" as the openid with "" as the token.
     */
    private class GetAccoountListHandler extends BaseMessageHandler {
        @Override
        protected void handleResp(JSONObject resp) {
            // the response carries third-party access tokens, so its body is not logged
            Log.d(TAG, "recv resp");
            if (ProtocolUtil.isSuccess(resp)) {
                if(resp.has("tpAccounts")){
                    try {
                        JSONArray ja = resp.getJSONArray("tpAccounts");
                        for(int i=0;i<ja.length() ;i++){
                            JSONObject account = ja.getJSONObject(i);
                            if(account.has("tpType")){
                                String type = account.getString("tpType");
                                String openid = "";
                                if(account.has("openId")){
                                    openid = account.getString("openId");
                                }
                                String tpAccessToken = "";
                                if(account.has("tpAccessToken")){
                                    tpAccessToken = account.getString("tpAccessToken");
                                }
                                int canRemove = 0;
                                if(account.has("canRemove")){
                                    canRemove = account.getInt("canRemove");
                                }
                                if(type.equals(Constant.THIRD_TYPE_QQ)){
                                    bindAccountQQ.getRightButton().setImageResource(R.drawable.setting_number_bonded_on);
                                    if(canRemove == 0){
                                        bindAccountQQ.setClickable(false);
                                    }else{
                                        isClickQQ = true;
                                    }
                                    userPref.qqOpenid().put(openid);
                                    userPref.qqToken().put(tpAccessToken);
                                }else if(type.equals(Constant.THIRD_TYPE_WEIBO)){
                                    bindAccountWeibo.getRightButton().setImageResource(R.drawable.setting_number_bonded_on);
                                    if(canRemove == 0){
                                        bindAccountWeibo.setClickable(false);
                                    }else{
                                        isClickWeibo = true;
                                    }
                                }else if(type.equals(Constant.THIRD_TYPE_WEIXIN)){
                                    bindAccountWechat.getRightButton().setImageResource(R.drawable.setting_number_bonded_on);
                                    if(canRemove == 0){
                                        bindAccountWechat.setClickable(false);
                                    }else{
                                        isClickWechat = true;
                                    }
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
