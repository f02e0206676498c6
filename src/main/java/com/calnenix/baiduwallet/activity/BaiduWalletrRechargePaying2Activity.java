/*
 * Runs the payment step of a card top-up: it shows the bound card, city, balance and phone from
 * shared preferences and intent extras, and on the pay button sends an order request. The order
 * response handled in getMessage yields a cashier string and an order number. The cashier string
 * goes to the wallet SDK's doPay, and the order number waits in a field until the pay callback
 * reports success, when the write-card screen is opened with it. A shared flag spans request and
 * payment so back presses are refused while either is pending; otherwise backing out returns to
 * the previous recharge screen.
 */
package com.calnenix.baiduwallet.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.PayCallBack;
import com.baidu.wallet.api.BaiduWallet;
import com.baidu.wallet.core.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnenix.baiduwallet.network.Protocol;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.FoxDialogInterface;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class BaiduWalletrRechargePaying2Activity extends Activity implements View.OnClickListener,
        Protocol.CallBack {

    ProgressBar progressBar;

    private LinearLayout title_left;
    private TextView title_text;
    private TextView wallet_button_sycn;
    private TextView title_left_botton1;
    private TextView title_left_botton2;
    private TextView title_right;
    private TextView telephone_edit_id;
    private TextView devicecard_id;
    private TextView devicecard_city;
    private TextView devicecard_othermoney;

    /**
     * Set true when the pay button is pressed and cleared by either wallet callback, or when the
     * order response starts no payment. While it is true, the back press is refused.
     */
    private Boolean boolSearchBluetooth = false;
    private String blindDeviceId;
    private String deviceSerial;
    private String deviceCardId;
    private String deviceOtherMoney;
    private String deviceCity;
    private String username;
    private String recharge_money = null;

    private String mobile = null;
    private String orderNo = null;
    private String needSendMobile = null;
    private String phoneNum;
    private TextView telephone_icon_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_pay2_recharge_activity);
        intview();
    }

    /**
     * Reads the intent extras first, falling back to a default tip text and an empty kind tip when
     * they are absent. It then wires the title bar and pay button to onClick and loads the card
     * details saved in shared preferences, where missing values become empty strings.
     */
    private void intview() {

        progressBar = (ProgressBar) findViewById(R.id.progressBar3);

        Intent intent = getIntent();
        needSendMobile = intent.getStringExtra("needSendMobile");
        mobile = intent.getStringExtra("mobile");
        String kindTip = intent.getStringExtra("kindTip");
        String tip = intent.getStringExtra("tip");
        recharge_money = intent.getStringExtra("recharge_money");

        TextView wallet_pay_tips_id = (TextView) findViewById(R.id.wallet_pay_tips_id);
        if (tip == null) {
            tip = "为方便日后您对卡片进行挂失和管理，首次充值需要将您卡片和手机号绑定";
        }
        wallet_pay_tips_id.setText(tip);

        TextView wallet_pay_kindtips_id = (TextView) findViewById(R.id.wallet_pay_kindtips_id);
        if (kindTip == null) {
            kindTip = "";
        }
        wallet_pay_kindtips_id.setText(kindTip);

        telephone_edit_id = (TextView) findViewById(R.id.telephone_edit_id);

        title_left_botton1 = (TextView) findViewById(R.id.title_left_botton1);
        title_left_botton1.setVisibility(View.VISIBLE);
        title_left_botton2 = (TextView) findViewById(R.id.title_left_button2);
        title_left_botton2.setVisibility(View.GONE);
        title_left = (LinearLayout) findViewById(R.id.title_left_botton);
        title_left.setOnClickListener(this);
        title_right = (TextView) findViewById(R.id.title_right_button1);
        title_right.setOnClickListener(this);
        title_right.setVisibility(View.GONE);
        title_text = (TextView) findViewById(R.id.title_middle_textview);
        title_text.setText("付款");
        wallet_button_sycn = (TextView) findViewById(R.id.wallet_button_sycn);
        wallet_button_sycn.setOnClickListener(this);

        SharedPreferences sp = this.getSharedPreferences("cn.quatevia_preferences",
                MODE_APPEND);
        blindDeviceId = sp.getString("deviceAddress", "");
        deviceSerial = sp.getString("deviceSerial", "");
        deviceCardId = sp.getString("deviceCardId", "");
        deviceOtherMoney = sp.getString("deviceOtherMoney", "");
        deviceCity = sp.getString("deviceCity", "");
        username = sp.getString("username", "");

        // The stored username is shown as the phone number and is the same value sent as mobile in
        // lightPayWallet.
        telephone_edit_id.setText(username);
        phoneNum = username;

        devicecard_id = (TextView) findViewById(R.id.devicecard_id);
        if (WalletUtil.isNotNullAndEmpty(deviceCardId)) {
            // Splits the card number after its eighth character and appends an asterisk, e.g.
            // 12345678901 is shown as 12345678 901*.
            devicecard_id.setText(deviceCardId.substring(0, 8) + " " + deviceCardId.substring(8, deviceCardId.length()) + "*");
        }

        devicecard_city = (TextView) findViewById(R.id.devicecard_city);
        devicecard_city.setText(deviceCity);

        devicecard_othermoney = (TextView) findViewById(R.id.devicecard_othermoney);
        // The balance is shown only when one was stored, with the currency unit appended.
        if (WalletUtil.isNotNullAndEmpty(deviceOtherMoney)) {
            devicecard_othermoney.setText(deviceOtherMoney + "元");
        }

    }

    /**
     * Turns the SDK status code into a toast: 0 success, 1 processing, 2 cancelled, 3 unsupported
     * method, 4 invalid login, 5 login failure, and 6 or any other code payment failure. Moving to
     * the next screen on success is done by the caller, not here.
     */
    private void handlepayResult(int statecode, String payDesc) {
        LogUtil.logd("payDesc=" + payDesc + "#len=" + payDesc.length());
        switch (statecode) {
            case 0:
                Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, "支付处理中",
                        Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, "取消",
                        Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(this, "不支持该种支付方式",
                        Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(this, "无效的登录状态",
                        Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(this, "登录失败",
                        Toast.LENGTH_SHORT).show();
                break;
            case 6:
                Toast.makeText(this, "支付失败",
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, "支付失败",
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Opens the wallet cashier with the order string taken from getMessage. Login type and token
     * are added only when the SDK reports a logged-in user; otherwise an empty map is passed.
     */
    private void realPay(String orderinfo) {
        Map<String, String> mapKeyValues = new HashMap<String, String>();
        if (BaiduWallet.getInstance().isLogin()) {
            mapKeyValues.put("userType",
                    String.valueOf(BaiduWallet.getInstance()
                            .getLoginType()));
            mapKeyValues.put("tokenValue", BaiduWallet.getInstance()
                    .getLoginToken());
        }
        BaiduWallet.getInstance().doPay(
                BaiduWalletrRechargePaying2Activity.this, orderinfo,
                new PayCallBack() {
                    public void onPayResult(int statecode, String payDesc) {
                        handlepayResult(statecode, payDesc);
                        // Clearing the flag re-enables the back press whatever the outcome.
                        boolSearchBluetooth = false;
                        // Only status 0 moves on: the order number stored by getMessage goes to
                        // the write-card screen, and this screen finishes so back does not return
                        // to it.
                        if (statecode == 0) {
                            MobclickAgent.onEvent(BaiduWalletrRechargePaying2Activity.this, "Baidu_recharge_click", "百度充值第三步支付成功");
                            Intent intent = new Intent(BaiduWalletrRechargePaying2Activity.this, BaiduWalletrRechargeWriteCardActivity.class);
                            intent.putExtra("orderNo", orderNo);
                            BaiduWalletrRechargePaying2Activity.this.startActivity(intent);
                            BaiduWalletrRechargePaying2Activity.this.finish();
                        }
                    }

                    // Also clears the flag, so back press works again once the SDK asks about its
                    // loading dialog; false is the answer the SDK receives.
                    public boolean isHideLoadingDialog() {
                        boolSearchBluetooth = false;
                        return false;
                    }
                }, mapKeyValues);
    }

    /*
	 * 协议回调
	 * (non-Javadoc)
	 * @see com.calnenix.baiduwallet.network.Protocol.CallBack#getMessage(java.lang.String)
	 */
    @Override
    public void getMessage(String res, String url) {
        // Hides the spinner and clears the flag before parsing, so a response that starts no
        // payment leaves back press enabled.
        progressBar.setVisibility(View.GONE);
        boolSearchBluetooth = false;
        String return_code = null;
        String orderinfo = null;
        Map<String, Object> map = null;
        // Only responses for the order address used in lightPayWallet are handled; any other url
        // shows a network error toast. A null body for that url does nothing further.
        if (url.equals("https://chong.baidu.com/ebbp/order/lightApply")) {
            if (res != null) {
                Gson g = new Gson();
                // Gson parses the JSON into nested maps, so the content object can be read as a
                // map; its cashierUrl becomes the pay string and its orderNo is kept in the field
                // for the success callback.
                map = g.fromJson(res.toString(), new TypeToken<Map<String, Object>>() {
                }.getType());
                if (WalletUtil.isNotNullAndEmpty(map)
                        && map.size() > 0) {
                    Map<String, String> map1;
                    map1 = (Map<String, String>) map.get("content");
                    if (map1 != null) {
                        orderinfo = map1.get("cashierUrl");
                        orderNo = map1.get("orderNo");
                    }
                    return_code = (String) map.get("ret");
                }
                // Return code 6500013 is the case the dialog text describes as the card being
                // bound to another phone, and both dialog buttons close this screen. Any other
                // code, including a missing one, sets the flag again and starts payment.
                if ("6500013".equals(return_code)) {
                    FoxDialogInterface.commonnDialog("提示", "对不起，您的卡号已被其他手机号绑定，请拨打客服电话4000000000", "确定", "取消", BaiduWalletrRechargePaying2Activity.this, new FoxDialogInterface.CallBackDialog() {

                        @Override
                        public void handleDialogResultOk(DialogInterface dialog, int id) {
                            BaiduWalletrRechargePaying2Activity.this.finish();
                        }

                        @Override
                        public void handleDialogResultCancle(DialogInterface dialog, int id) {
                            BaiduWalletrRechargePaying2Activity.this.finish();
                        }
                    });
                } else {
                    boolSearchBluetooth = true;
                    realPay(orderinfo);
                }
            }
        } else {
            WalletUtil.Toast(this, "网络出错，请稍后重试");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics library sees each visible period of
        // this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    public void onClick(View view) {
        if (view.equals(title_left)) {
            onBackPressed();
        } else if (view.equals(wallet_button_sycn)) {
            // The flag is set before the request so back press is refused until getMessage or a
            // pay callback clears it.
            boolSearchBluetooth = true;
            lightPayWallet();
        }
    }

    @Override
    public void onBackPressed() {
        // While a request or payment is pending, the press only shows a wait toast.
        if (boolSearchBluetooth) {
            WalletUtil.Toast(this, "正在加载百度收银台，请耐心等待");
        } else {
            // Otherwise the default handling runs, and the previous recharge screen is started
            // explicitly before finishing.
            super.onBackPressed();
            Intent intent = new Intent(this, BaiduWalletrRechargePayingActivity.class);
            this.startActivity(intent);
            this.finish();
        }
    }

    /**
     * Builds the order request from the card fields loaded in intview and hands it to Protocol
     * with this activity as callback. getMessage handles the reply only when its url matches this
     * same address.
     */
    public void lightPayWallet() {
        progressBar.setVisibility(View.VISIBLE);
        SharedPreferences sp = this.getSharedPreferences("cn.quatevia_preferences",
                MODE_APPEND);
        String SESSION_BDUSS = sp.getString("SESSION_BDUSS", "");
        String SESSION_PTOKEN = sp.getString("SESSION_PTOKEN", "");
        Map<String, Object> params = new HashMap();
        params.put("accountNo", deviceCardId);
        params.put("accountName", deviceCardId);
        params.put("modelId", "35");
        params.put("cityCode", "1000");

        if (WalletUtil.isNotNullAndEmpty(recharge_money)) {
            // The amount is truncated to whole units, e.g. 50.9 becomes 50; when no amount was
            // passed, 1 is sent.
            params.put("orderAmount", "" + Double.valueOf(recharge_money).intValue());
        } else {
            params.put("orderAmount", "1");
        }

        params.put("currency", "0156");
        params.put("bizType", "1003000");
        params.put("subBizType", "1003001");
        params.put("accessChannel", "APP");
        params.put("imei1", WalletUtil.getPhoneImeil(this));
        // The mobile number is sent only when the intent extra needSendMobile is exactly 1.
        if ("1".equals(needSendMobile)) {
            params.put("mobile", username);
        }

        // card balance in fen
        if (WalletUtil.isNotNullAndEmpty(deviceOtherMoney)) {
            // For example, a stored balance of 5.5 becomes 550.0 and is sent as 550.
            Double balance = Double.valueOf(deviceOtherMoney) * 100;
            params.put("cardBalance", "" + balance.intValue());
        }

        params.put("returnType", "2");
        params.put("mobileType", "2");
        params.put("ua", WalletUtil.getUA(this));
        // The session value read from preferences travels as a cookie parameter, with an empty
        // value when none was stored.
        params.put("Cookie", "BDUSS=" + SESSION_BDUSS);
        new Protocol(this, "https://chong.baidu.com/ebbp/order/lightApply", params, this);
    }
}
