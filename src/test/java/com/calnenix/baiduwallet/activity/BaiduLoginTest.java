package com.calnenix.baiduwallet.activity;

import android.app.Activity;

import cn.quatevia.pay.WalletFixture;

import com.baidu.sapi2.SapiAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Baidu login on the SAPI stand-in: a fast registration fails, and so does the login that started it. */
@RunWith(RobolectricTestRunner.class)
public class BaiduLoginTest {

    @Test
    public void failedFastRegistrationEndsTheLogin() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WalletFixture.find(login.getWindow().getDecorView(), "快速注册").performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FastRegActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity reg = Robolectric.buildActivity(FastRegActivity.class, started.intent).setup().get();
        WalletFixture.find(reg.getWindow().getDecorView(), "注册").performClick();
        assertTrue(reg.isFinishing());

        shadowOf(login).receiveResult(started.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertTrue(login.isFinishing());
        assertEquals("登录失败(-1:无法连接百度帐号服务)", ShadowToast.getTextOfLatestToast());
        assertFalse(SapiAccountManager.getInstance().isLogin());
    }
}
