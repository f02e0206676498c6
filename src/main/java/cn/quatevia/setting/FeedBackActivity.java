/*
 * Sends the typed feedback text with the user's access token and reacts to the server reply. Empty
 * text only shows a toast. On success, a non-empty "ideaSendSucOrFail" string is shown in a dialog
 * whose confirm closes the screen; otherwise, or if reading the reply throws, a success toast is
 * shown and the screen closes. A failed reply leaves the screen open with no message.
 */
package cn.quatevia.setting;

import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.component.SSDialogSure;
import cn.quatevia.network.BaseMessageHandler;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.Util;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@EActivity(R.layout.activity_setting_feedback)
public class FeedBackActivity extends BaseActivity implements NaviBarCallback {

    static final String TAG = ChangePasswordActivity.class.getName();
    @ViewById(R.id.navi)
    NaviBar naviBar;
    @ViewById(R.id.feedback_main_layout)
    LinearLayout mainPage;
    @ViewById(R.id.feedback_edit)
    EditText feedback_edit;
    @Pref
    UserPref_ userPref;


    @Override
    public void onLeftBtnClick() {
        this.finish();
    }

    @Override
    public void onRightBtnClick() {

    }

    @AfterViews
    void onInit() {
        naviBar.setCallback(this);
    }

    @Click(R.id.feed_back_submit)
    void clickFeedNack() {
        String msgContent = feedback_edit.getText().toString();
        // TextUtils.isEmpty checks only length, so text made of spaces is still sent.
        if (!TextUtils.isEmpty(msgContent)) {
            ProtocolUtil.feedback(this, feedBackHandler, userPref.accessToken().get(), msgContent);
        } else {
            Util.showToast(this, getString(R.string.feed_back_content));
        }

    }

    @Override
    protected void initActivityName() {
        activityName = TAG;
    }

    @Override
    protected void setActivityBg() {

    }

    FeedBackHandler feedBackHandler = new FeedBackHandler();

    private class FeedBackHandler extends BaseMessageHandler {

        @Override
        protected void handleResp(JSONObject resp) {

            Log.d(TAG, "recv resp " + resp.toString());
            if (ProtocolUtil.isSuccess(resp)) {
                try {
                    // Checks has before getString, because getString throws when the key is absent
                    // and would send the flow into the catch block.
                    if (resp.has("ideaSendSucOrFail") && !TextUtils.isEmpty(resp.getString("ideaSendSucOrFail"))) {
                        SSDialogSure ssDialogSure = new SSDialogSure(FeedBackActivity.this, new SSDialogSure.Callback() {

                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        });
                        ssDialogSure.setStringTitle("意见反馈");
                        ssDialogSure.setStringContent(resp.getString("ideaSendSucOrFail"));
                        ssDialogSure.setStringConfirm(getString(R.string.confirm));
                        ssDialogSure.setImgEable(false);
                        ssDialogSure.show();
                    } else {
                        Util.showToast(FeedBackActivity.this, "提交成功！");
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.showToast(FeedBackActivity.this, "提交成功！");
                    finish();
                }

            }

        }

    }

}
