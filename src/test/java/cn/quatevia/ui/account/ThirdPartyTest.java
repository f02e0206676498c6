package cn.quatevia.ui.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import cn.quatevia.R;
import cn.quatevia.component.SSEditBox;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.tencent.TencentUtils;
import cn.quatevia.ui.main.ActivityMain_;
import cn.quatevia.user.BindPhoneActivity_;
import cn.quatevia.weibo.WBAuthListener;
import cn.quatevia.wxapi.WXEntryActivity;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.StandInServer;

import static cn.quatevia.ui.account.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QQ, Weibo and WeChat sign-in from the account screen, and binding a phone to such an account. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {

    private AccountMainActivity_ account;

    @Before
    public void openAccountScreen() {
        StandInServer.start();
        account = Robolectric.buildActivity(AccountMainActivity_.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * WeChat answers the app's WXEntryActivity, whose event starts the account screen's WeChat
     * sign-in (code for token, then tplogin); new WeChat and Weibo users are asked for a phone.
     */
    @Test
    public void newWeChatAndWeiboUsersAreAskedForAPhone() throws Exception {
        account.findViewById(R.id.wechat_login).performClick();
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-1";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(account, WXEntryActivity.class).putExtras(extras)).setup().get();
        assertTrue(entry.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("微信登录...", ((TextView) dialog.findViewById(R.id.progress_loading_tv)).getText().toString());
        Intent wxBind = waitForStart();
        assertEquals(BindPhoneActivity_.class.getName(), wxBind.getComponent().getClassName());
        assertEquals("weixin", wxBind.getStringExtra("thirdType"));

        Bundle weibo = new Bundle();
        weibo.putString("access_token", "wb-token-1");
        weibo.putString("expires_in", "3600");
        new WBAuthListener().onComplete(weibo);
        Intent bind = waitForStart();
        assertEquals(BindPhoneActivity_.class.getName(), bind.getComponent().getClassName());
        assertEquals("weibo", bind.getStringExtra("thirdType"));
        assertEquals("wb-token-1", bind.getStringExtra("acctoken"));
    }

    /** A QQ user binds a phone (code by SMS), is signed in, and the next QQ sign-in goes straight in. */
    @Test
    public void qqUserBindsAPhoneThenSignsInDirectly() throws Exception {
        Intent bind = signInWithQQ("qq-openid-7");
        assertEquals(BindPhoneActivity_.class.getName(), bind.getComponent().getClassName());

        BindPhoneActivity_ screen = Robolectric.buildActivity(BindPhoneActivity_.class, bind).setup().get();
        ((EditText) screen.findViewById(R.id.phone_num).findViewById(R.id.content)).setText("13700000007");
        SSEditBox code = (SSEditBox) screen.findViewById(R.id.verify_code);
        code.getRightButton().performClick();
        waitFor(() -> StandInServer.lastCode("13700000007") != null);
        code.getEditText().setText(StandInServer.lastCode("13700000007"));
        screen.findViewById(R.id.bindphone_main_layout).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(ActivityMain_.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        UserPref_ userPref = new UserPref_(RuntimeEnvironment.getApplication());
        assertEquals("13700000007", userPref.mobile().get());

        userPref.clear();
        account = Robolectric.buildActivity(AccountMainActivity_.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(ActivityMain_.class.getName(), signInWithQQ("qq-openid-7").getComponent().getClassName());
        assertEquals("13700000007", userPref.username().get());
    }

    /** Taps QQ on the other-accounts page, then answers as QQ would through the listener the app gave it. */
    private Intent signInWithQQ(String openid) throws Exception {
        account.findViewById(R.id.to_login).performClick();
        ShadowLooper.idleMainLooper();
        account.findViewById(R.id.v6_login_to_register).performClick();
        ShadowLooper.idleMainLooper();
        account.findViewById(R.id.v6_fl_other_qq).performClick();
        ShadowLooper.idleMainLooper();
        Field f = AccountMainActivity.class.getDeclaredField("tencentUtils");
        f.setAccessible(true);
        Field l = TencentUtils.class.getDeclaredField("listener");
        l.setAccessible(true);
        ((IUiListener) l.get(f.get(account))).onComplete(
                new JSONObject().put("access_token", "qq-token-" + openid).put("openid", openid));
        return waitForStart();
    }

    private Intent waitForStart() throws Exception {
        waitFor(() -> shadowOf(account).peekNextStartedActivity() != null);
        return shadowOf(account).getNextStartedActivity();
    }
}
