package com.calnenix.baiduwallet.activity;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import cn.quatevia.device.OldBindChainTest;
import cn.quatevia.pay.WalletFixture;
import cn.symenia.quinticble.QuinticBleAPISdkBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import stub.bracelet.Bracelet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The wallet's test screen and its copy of the bind chain: search, light, bind (kept in the wallet's prefs). */
@RunWith(RobolectricTestRunner.class)
public class WalletCopiesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The app's one device factory and BLE scanner, made again on this test's phone (it scans for the bracelet). */
    @Before
    public void scannerOnThisPhone() throws Exception {
        OldBindChainTest.forgetScanner();
    }

    @After
    public void tearDown() {
        QuinticBleAPISdkBase.getInstanceFactory(context).abort();
    }

    @Test(timeout = 90000)
    public void testScreenBindsTheBraceletThroughItsCopies() throws Exception {
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        QuinticBleAPISdkBase.resultDevice = null;
        Bracelet bracelet = new Bracelet("C0:00:00:00:12:07", 300);
        bracelet.setSerial("SN0000001207");
        bracelet.powerOn(context);

        Activity wallet = Robolectric.buildActivity(BaiduWalletMainTESTActivity.class).setup().get();
        wallet.findViewById(com.calnenix.baiduwallet.R.id.wallet_blind_bluetooth).performClick();
        Activity search = WalletFixture.next(wallet);
        Activity found = WalletFixture.next(search);
        found.findViewById(R.id.botton_next).performClick(); // 点亮手环
        Activity bind = WalletFixture.next(found);
        bind.findViewById(R.id.botton_next).performClick(); // 确认绑定
        WalletFixture.waitFor(bind::isFinishing);
        assertEquals("C0:00:00:00:12:07", context.getSharedPreferences("cn.quatevia_preferences", 0).getString("deviceAddress", ""));
        assertEquals("SN0000001207", context.getSharedPreferences("cn.quatevia_preferences", 0).getString("deviceSerial", ""));
    }
}
