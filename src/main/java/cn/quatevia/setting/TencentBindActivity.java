/*
 * Links and unlinks the user's QQ account, tracking the state in status. onResume asks getQQInfo
 * for the current state and sets status to 1 or 0 from the server, or to 2 for any other value,
 * while saving the returned token and openid. A click binds when status is 0 and unbinds when it
 * is 1. When status is 2 it starts a QQ login through TencentUtils, whose result comes back
 * through onActivityResult and then a UserEvent. That event registers the third-party account with
 * tpAccountAdd. On success, AccountMsgHandler binds and then calls onResume again to redraw from
 * server state.
 */
package cn.quatevia.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.event.UserEvent;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.object.Constant;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.tencent.TencentUtils;
import cn.quatevia.util.Util;
import cn.quatevia.util.ValidatingUtil;

import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_tencent_bind)
public class TencentBindActivity extends BaseActivity implements NaviBarCallback {

    @ViewById(R.id.navi)
    NaviBar naviBar;

    @ViewById(R.id.tencent_bind_nick)
    TextView tencentNick;

    @ViewById(R.id.tencent_bind_line_iv)
    ImageView tencentLine;

    @ViewById(R.id.tencent_bind_button)
    ImageView tencentBtn;

    /**
     * Set either from the getQQInfo response or from a UserEvent, and later sent with bindQQInfo;
     * both stay null until one of these has happened.
     */
    String qqAccessToken;
    String opendId;

    private TencentUtils tencentUtils;

    @Pref
    UserPref_ userPref;

    /**
     * 0 = known but not bound, 1 = bound, 2 = no QQ account known. It is 0 by field default until
     * getQQInfo answers.
     */
    int status;

    /**
     * One handler instance is shared by every tpAccountAdd call made from onEventMainThread.
     */
    AccountMsgHandler accountMsgHandler = new AccountMsgHandler();

    @Override
    protected void initActivityName() {
        activityName = WeChatBindActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with Util.eventUnregister in onDestroy.
        Util.eventRegister(this);

        MobclickAgent.onEvent(this, "tencent_sport_click", "QQ健康");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Util.eventUnregister(this);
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
    void onInit() {
        naviBar.setCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the QQ login, so the view and status
        // follow the server each time the screen shows.
        ProtocolUtil.getQQInfo(this, new BaseMessageHandler() {
            @Override
            protected void handleResp(JSONObject resp) {
                if (ProtocolUtil.isSuccess(resp)) {
                    try {
                        // Status 1 and 0 differ only in the button image and status value; both
                        // keep the token and openid so a later bind can reuse them.
                        if (resp.getInt("status") == 1) {
                            tencentLine.setImageResource(R.drawable.wechat_bind_line);
                            if (!TextUtils.isEmpty(resp.getString("qqNickname"))) {
                                tencentNick.setText(resp.getString("qqNickname"));
                            }
                            // status is set before the token keys are read. If the qqAccessToken
                            // key is missing, the catch below leaves status at 1 without a new
                            // token.
                            status = 1;
                            tencentBtn.setImageResource(R.drawable.tencent_turn_off);
                            qqAccessToken = resp.getString("qqAccessToken");
                            opendId = resp.getString("opendId");
                        } else if (resp.getInt("status") == 0) {
                            tencentLine.setImageResource(R.drawable.wechat_bind_line);
                            if (!TextUtils.isEmpty(resp.getString("qqNickname"))) {
                                tencentNick.setText(resp.getString("qqNickname"));
                            }
                            tencentBtn.setImageResource(R.drawable.tencent_turn_on);
                            status = 0;
                            qqAccessToken = resp.getString("qqAccessToken");
                            opendId = resp.getString("opendId");
                        } else {
                            // Any status other than 0 or 1 shows the fixed unbound label and leads
                            // the next click to start a QQ login.
                            tencentNick.setText("未绑定");
                            tencentLine.setImageResource(R.drawable.wechat_bind_unline);
                            tencentBtn.setImageResource(R.drawable.tencent_turn_on);
                            status = 2;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, userPref.accessToken().get());

    }

    @Click(R.id.tencent_bind_button)
    void onClickBtn() {
        // On success, bind and unbind each flip the image and status locally without asking the
        // server again. A failure changes nothing.
        if (status == 0) {
            // 绑定
            ProtocolUtil.bindQQInfo(this, new BaseMessageHandler() {
                @Override
                protected void handleResp(JSONObject resp) {
                    if (ProtocolUtil.isSuccess(resp)) {
                        tencentBtn.setImageResource(R.drawable.tencent_turn_off);
                        status = 1;
                    }
                }
            }, userPref.accessToken().get(), opendId, qqAccessToken);
        } else if (status == 1) {
            // 解绑
            ProtocolUtil.unbindQQInfo(this, new BaseMessageHandler() {
                @Override
                protected void handleResp(JSONObject resp) {
                    if (ProtocolUtil.isSuccess(resp)) {
                        tencentBtn.setImageResource(R.drawable.tencent_turn_on);
                        status = 0;
                    }
                }
            }, userPref.accessToken().get());
        } else if (status == 2) {
            // A fresh TencentUtils is made per login attempt; onActivityResult forwards results
            // only once one exists.
            tencentUtils = new TencentUtils(this, false);
            tencentUtils.sendQQ();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only after a login was started from this screen; until then
        // tencentUtils is null and nothing happens.
        if (tencentUtils != null) {
            ValidatingUtil.showDialog(this, "");
            tencentUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onEventMainThread(UserEvent userEvent) {
        // Only witch 257 is handled; other events are ignored.
        switch (userEvent.witch) {
            case 257: {
                // The login's token and openid are kept so AccountMsgHandler's bind call can send
                // them.
                qqAccessToken = userEvent.token;
                opendId = userEvent.openid;

                ProtocolUtil.tpAccountAdd(this, accountMsgHandler, userPref.accessToken().get(),
                        Constant.THIRD_TYPE_QQ, userEvent.token, userEvent.openid);

                break;
            }
            default:
                break;
        }
    }

    /**
     * After a successful account add, status is set to 0 and the bind follows at once. Only a
     * successful bind triggers onResume, which refetches the state. A failure at either step
     * leaves the view as it was.
     */
    private class AccountMsgHandler extends BaseMessageHandler {
        @Override
        protected void handleResp(JSONObject resp) {
            if (ProtocolUtil.isSuccess(resp)) {
                status = 0;
                ProtocolUtil.bindQQInfo(TencentBindActivity.this, new BaseMessageHandler() {
                    @Override
                    protected void handleResp(JSONObject resp) {
                        if (ProtocolUtil.isSuccess(resp)) {

                            onResume();
                        }
                    }
                }, userPref.accessToken().get(), opendId, qqAccessToken);
            }
        }
    }

}
