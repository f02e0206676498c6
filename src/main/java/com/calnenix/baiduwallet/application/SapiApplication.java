/*
 * Application subclass that, at process start, registers account-sharing listeners, configures the
 * account manager, and gives one Login instance to both InterfaceUtil and the wallet SDK. Its
 * public fields hold order, account and recharge objects that activities share through the
 * application object for the life of the process. Listener registration comes before the account
 * manager is initialized, and a received share runs that initialization again with the same
 * settings.
 */
package com.calnenix.baiduwallet.application;

import android.content.Intent;
import android.support.multidex.MultiDexApplication;

import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.bean.MainOrder;
import cn.symenia.payment.webapi.bean.bmac.GetAccountInfoResp;
import cn.symenia.payment.webapi.bean.bmac.GetOrderResp;
import cn.symenia.payment.webapi.bean.bmac.RechargeOrderResp;

import com.baidu.paysdk.demo.login.InterfaceUtil;
import com.baidu.paysdk.demo.login.Login;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiConfiguration;
import com.baidu.sapi2.utils.enums.Domain;
import com.baidu.wallet.api.BaiduWallet;

import java.util.HashMap;
import java.util.Map;

public class SapiApplication extends MultiDexApplication {

    /**
     * Intent action broadcast by the silent-share listener so that other components can react.
     */
    public static final String ACTION_SILENT_SHARE = "com.baidu.intent.action.SILENT_SHARE";

    public boolean boolNormalDetail = true;
    public boolean boolNormalCardBeijing = false;
    public boolean boolUnsettled = false;

    public MainOrder mainOrder;
    public GetOrderResp getOrderResp;
    public BusinessOrder businessOrder;
    public String cardNameApp;

    /**
     * A shared map that starts empty and stays alive for the whole process.
     */
    public Map<String,Object> commentMap = new HashMap<>();

    public GetAccountInfoResp getAccountInfoResp = null;

    public RechargeOrderResp rechargeOrderResp = null;

    public String invoiceAddress = "请凭借此信息到光大银行上海任一网点领取发票。";


    @Override
    public void onCreate() {
        super.onCreate();

        registerShareListeners();
        initSapiAccountManager();

        // The Login is built on the application context, and the same instance is handed to both
        // InterfaceUtil and the wallet.
        Login login = new Login(this.getApplicationContext());
        InterfaceUtil.getInstance().setmLogin(login);
        BaiduWallet.getInstance().initWallet(login);

    }

    private void initSapiAccountManager() {
        // Builds the configuration anew on each call, with fast login, the online runtime domain
        // and debug enabled.
        SapiConfiguration sapiConfiguration = new SapiConfiguration.Builder(this)
                .setProductLineInfo("bfbsy", "YOUR_APP_ID", "YOUR_APP_SIGN_KEY")
                .fastLoginSupport()
                .wxAppID("YOUR_WX_APP_ID")
                .setRuntimeEnvironment(Domain.DOMAIN_ONLINE)
                .debug(true)
                .build();
        SapiAccountManager.getInstance().init(sapiConfiguration);
    }

    private void registerShareListeners() {
        // After its first broadcast the listener unregisters itself, so later silent shares need a
        // new registration.
        SapiAccountManager.registerSilentShareListener(new SapiAccountManager.SilentShareListener() {
            @Override
            public void onSilentShare() {
                sendBroadcast(new Intent(ACTION_SILENT_SHARE));
                SapiAccountManager.unregisterSilentShareListener();
            }
        });

        // Each received share builds the configuration again and initializes the account manager
        // once more.
        SapiAccountManager.registerReceiveShareListener(new SapiAccountManager.ReceiveShareListener() {
            @Override
            public void onReceiveShare() {
                initSapiAccountManager();
            }
        });
    }



}
