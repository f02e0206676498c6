/*
 * Shows a wallet recharge screen: account data cached on the application object fills a grid of
 * recharge amounts, and picking an enabled amount highlights it and unlocks the recharge button.
 * Pressing that button calls the static payPassword, which asks for the pay password and builds a
 * recharge order from the chosen amount and the stored card and device data. It runs the order on
 * a background task and passes any card-writing commands to the writing screen through the
 * application object. intview must run first, because the click and grid code rely on the views
 * and account data it loads.
 */
package com.calnenix.bj_yjc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symenia.payment.webapi.bean.bmac.GetAccountInfoResp;
import cn.symenia.payment.webapi.bean.bmac.RechargeOrderReq;
import cn.symenia.payment.webapi.bean.bmac.RechargeOrderResp;

import com.jungly.gridpasswordview.GridPasswordView;
import com.calnenix.baiduwallet.activity.R;
import com.calnenix.baiduwallet.application.SapiApplication;
import com.calnenix.baiduwallet.network.Protocol;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.FoxProgressbarInterface;
import com.calnenix.baiduwallet.util.FoxCalnenixPayPasswordInterface;
import com.calnenix.bj_yjc.util.YjcClientAysncTask;
import com.calnenix.bj_yjc.util.YjcWalletMoneyGirdViewAdapter;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YJCWalletrRechargeActivity extends Activity implements View.OnClickListener, Protocol.CallBack{
    ProgressBar progressBar;
    ImageView right_btn;
    /**
     * switchBool and isDefault are kept in step by changeSwitch: true always pairs with isDefault
     * 1, and false with 0.
     */
    boolean switchBool = false;
    Integer totalPayMoney = 0; // 充值的金额
    /**
     * Stays null only until intview's changeSwitch call sets it to 1.
     */
    Integer isDefault = null; //充值后,充值金额是否默认支付
    /**
     * Set only by a click on an enabled grid item. The recharge button is enabled only at that
     * point, so this holds a value whenever a button click reaches payPassword.
     */
    private GetAccountInfoResp.RechargeAmount chooseItem; //选择的金额
    /**
     * These five device values are read from shared preferences in intview and default to an empty
     * string; of them only deviceCardId is used later, as the order's card number.
     */
    private String blindDeviceId;
    private String deviceSerial;
    private String deviceCardId;
    private String deviceOtherMoney;
    private String deviceCity;
    /**
     * Taken from the application object without a null check; intview calls methods on it at once,
     * so it must already be loaded when this screen opens.
     */
    private GetAccountInfoResp getAccountInfoResp;

    TextView sky_amount_total_amount_id;

    TextView wallet_button_sycn ;
    TextView sky_open_card_money;
    TextView sky_recharge_amount_id;
    private TextView title_left_botton1;
    private TextView title_left_botton2;
    private TextView title_right;
    private TextView title_text;

    private LinearLayout title_left;

    private TextView wallet_money_pic_web;
    private TextView wallet_money_reloading;
    private RelativeLayout recharge_pay_rel1_id;
    private RelativeLayout recharge_pay_rel2_id;
    private LinearLayout title_right_button_linear;

    /**
     * last is the text view of the currently highlighted grid cell, kept so the next pick can
     * restore its colors; now is the cell just clicked.
     */
    private TextView wallet_history_money_last;
    private TextView wallet_history_money_now;

    private Drawable drawableGridview;

    private TextView recharge_notice_id;
    private TextView devicecard_id;
    private TextView devicecard_city;
    private TextView devicecard_othermoney;
    private TextView recharge_tips_id;

    private GridView gridview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yjc_pay_recharge_activity);

        intview();
    }

    private void intview() {
        SapiApplication sapiApplication = (SapiApplication) getApplicationContext();
        getAccountInfoResp=sapiApplication.getAccountInfoResp;
            progressBar = (ProgressBar) findViewById(R.id.progressBar3);
            title_left_botton1 = ((TextView) findViewById(R.id.title_left_botton1));
            title_left_botton1.setVisibility(View.VISIBLE);
            title_left_botton2 = ((TextView) findViewById(R.id.title_left_button2));
            title_left_botton2.setVisibility(View.GONE);
            title_left = ((LinearLayout) findViewById(R.id.title_left_botton));
            title_left.setOnClickListener(this);
            title_right_button_linear = ((LinearLayout) findViewById(R.id.title_right_button_linear));
            title_right_button_linear.setOnClickListener(this);
            title_right = ((TextView) findViewById(R.id.title_right_button1));
            title_right.setVisibility(View.GONE);
            title_text = ((TextView) findViewById(R.id.title_middle_textview));
            title_text.setText("快捷支付设置");

            //电子钱包充值按钮
            wallet_button_sycn = (TextView)findViewById(R.id.wallet_button_sycn);
            wallet_button_sycn.setOnClickListener(this);
            wallet_button_sycn.setBackgroundResource(R.drawable.rounded_gray_wallet);
            // Starts disabled and gray; only a click on an enabled amount turns it on.
            wallet_button_sycn.setEnabled(false);

            recharge_pay_rel2_id = (RelativeLayout)findViewById(R.id.recharge_pay_rel2_id);
            recharge_pay_rel2_id.setVisibility(View.GONE);
            recharge_pay_rel1_id = (RelativeLayout)findViewById(R.id.recharge_pay_rel1_id);
            recharge_pay_rel1_id.setVisibility(View.VISIBLE);
            wallet_money_pic_web = (TextView)findViewById(R.id.wallet_money_pic_web);
            // 重新加载button
            wallet_money_reloading = (TextView)findViewById(R.id.wallet_money_reloading);

            right_btn = (ImageView)findViewById(R.id.right_btn);
            TextView sky_amount = (TextView)findViewById(R.id.sky_amount);
            sky_amount.setText("钱包充值额度: "+getAccountInfoResp.getShortcutRechargeAmount() + "元");
            // The first call flips the switch from off to on, so the screen opens with switchBool
            // true and isDefault 1.
            changeSwitch();
            right_btn.setOnClickListener(this);

            // This is the same preference file that payPassword reads the username from.
            SharedPreferences settings = getSharedPreferences("cn.quatevia_preferences", Context.MODE_APPEND);
            blindDeviceId = settings.getString("deviceAddress", "");
            deviceSerial = settings.getString("deviceSerial","");
            deviceCardId = settings.getString("deviceCardId","");
            deviceOtherMoney = settings.getString("deviceOtherMoney","");
            deviceCity =settings.getString("deviceCity","");

            // Runs last, so the grid is built only after the account data and every view have been
            // loaded.
            updateNoticeAndUI();
        }

    /**
     * Toggles the default-payment flag. After the startup call, a user tap shows the off icon and
     * sets isDefault to 0, and that value is what the order sends as isDefaultPayment.
     */
    public void changeSwitch() {
        if(!switchBool) {
            right_btn.setImageResource(R.drawable.turn_on_switch);
            switchBool = true;
            isDefault = 1;
        }else{
            right_btn.setImageResource(R.drawable.turn_off_switch);
            switchBool = false;
            isDefault = 0;

        }
    }

    /**
     * The adapter is given the account's amount list, and clicks go to ItemClickListener, which
     * reads the item back by position from this same list.
     */
    public void initGridView(){
        List<GetAccountInfoResp.RechargeAmount> amountList = getAccountInfoResp.getRechargeAmounts();
        gridview = (GridView)findViewById(R.id.gridview);
        final  YjcWalletMoneyGirdViewAdapter walletMoneyGirdViewAdapter = new YjcWalletMoneyGirdViewAdapter(this);
        walletMoneyGirdViewAdapter.setData(amountList);
        gridview.setAdapter(walletMoneyGirdViewAdapter);
        gridview.setOnItemClickListener(new ItemClickListener());
    }

    @Override
    public void onResume(){
        // Null until the user first picks an amount; once set, resuming recolors that cell's text
        // with the money-number color.
        if(wallet_history_money_last!=null) {
            wallet_history_money_last.setTextColor(getResources().getColor(R.color.wallet_button_money_num));
        }
        super.onResume();
        // Reports the resume to the analytics agent; onPause sends the matching pause.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v){
        // Dispatches by comparing the clicked view with the stored view fields.
        if(v.equals(title_left)){
            onBackPressed();
        }else if(v.equals(wallet_money_reloading)){
            // Puts the loading image back on the money picture, grays the recharge button and
            // hides the reload control.
            wallet_money_pic_web.setBackgroundResource(R.drawable.loading_wallet_money);
            wallet_button_sycn.setBackgroundResource(R.drawable.rounded_gray_wallet);
            wallet_money_reloading.setVisibility(View.GONE);
            wallet_money_reloading.setOnClickListener(this);
        }else if(v.equals(wallet_button_sycn)){
            // Passes true so this screen closes once the writing screen opens; the chosen item's
            // amount is turned into a double for the dialog and the order.
            payPassword(true, isDefault, this, chooseItem.getAmount().doubleValue(), deviceCardId, getAccountInfoResp);
        }else if(v.equals(right_btn)){
            changeSwitch();
        }
    }

    public void updateNoticeAndUI(){
        //更改更新界面和按钮状态
        String ret = getAccountInfoResp.getReturnCode();

        // The return code is read here, and whichever branch runs, the grid is built afterwards.
        if ("0000".equals(ret)) {
            wallet_button_sycn.setBackgroundResource(R.drawable.rounded_gray_wallet);
        } else {
            wallet_button_sycn.setBackgroundResource(R.drawable.rounded_gray_wallet);
        }
        initGridView();
    }

    @Override
    public void onBackPressed(){
        // Calls the default back handling, then finish, which closes this screen.
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void getMessage(String infomation, String url) {
        // Callback from Protocol: it only hides the progress bar and ignores both arguments.
        progressBar.setVisibility(View.GONE);
    }

    //弹出支付密码框，确认后提交充值订单
    public static void payPassword(final boolean thisA, final Integer isDefault, final Activity activity, final Double rechargeAmount,
                                   final String deviceCardId, final GetAccountInfoResp getAccountInfoResp) {
        // Static so any activity can start a recharge; thisA decides whether that activity
        // finishes after the writing screen opens. The dialog title uses the double's text, for
        // example ￥50.0元. Pressing cancel sends nothing.
        FoxCalnenixPayPasswordInterface foxCalnenixPayPasswordInterface = new FoxCalnenixPayPasswordInterface();
        foxCalnenixPayPasswordInterface.startProgressBar(activity, "￥" + rechargeAmount + "元",
                new FoxCalnenixPayPasswordInterface.CallBackPasswordDialog() {
            @Override
            public void handleDialogResultOk(GridPasswordView gpv_normal_paypassword, String pwd) {
                // The stored username is sent as the order's mobile number.
                String username = activity.getSharedPreferences("cn.quatevia_preferences", Context.MODE_APPEND)
                        .getString("username", "");
                Map<String, Object> params = new HashMap<>();
                RechargeOrderReq rechargeOrderReq = new RechargeOrderReq();
                rechargeOrderReq.setAccessToken(WalletUtil.getToken(activity));
                rechargeOrderReq.setMoblieNo(username);
                rechargeOrderReq.setCardNo(deviceCardId);
                rechargeOrderReq.setImei(WalletUtil.getPhoneImeil(activity));
                // The amount reaches the request through a double. It is converted through the
                // double's decimal form, so a chosen amount such as 0.1 stays 0.1.
                rechargeOrderReq.setRechargeAmount(BigDecimal.valueOf(rechargeAmount.doubleValue()));
                //余额不足时用其他方式支付
                Double calnenixMoney = getAccountInfoResp.getBalanceMoney().doubleValue();
                // Example: a balance of 20.0 with 50.0 chosen gives pay type "0". A balance of
                // exactly 50.0 gives "1", because the test is strictly less-than.
                if (calnenixMoney < rechargeAmount) {
                    rechargeOrderReq.setPayType("0");
                } else {
                    rechargeOrderReq.setPayType("1");
                }
                // Carries the value of the switch on the screen that opened the dialog.
                rechargeOrderReq.setIsDefaultPayment(isDefault);
                rechargeOrderReq.setPayPassword(pwd);
                rechargeOrderReq.setMobileSysVer(Build.VERSION.RELEASE);
                rechargeOrderReq.setMobileType(Build.MODEL);
                // The task gets the request, an event id of 2 and the progress dialog through this
                // one map.
                params.put("GET_CALNENIX_WALLET_EVENTID", 2);
                params.put("REQ_OBJECT", rechargeOrderReq);
                final FoxProgressbarInterface foxProgressbarInterface = new FoxProgressbarInterface();
                // The spinner starts before the task runs, and the first step of the result
                // callback stops it.
                foxProgressbarInterface.startProgressBar(activity, "正在加载中...");
                params.put("foxProgressbarInterface", foxProgressbarInterface);
                new YjcClientAysncTask(activity, new YjcClientAysncTask.YjcCallBackUI() {
                    @Override
                    public void yjcExcuteUI(Object result) {
                        foxProgressbarInterface.stopProgressBar();
                        // The task's result is cast to a recharge response with no type check.
                        RechargeOrderResp rechargeOrderResp = (RechargeOrderResp) result;
                        rechargeOrderResp.setProgress(rechargeOrderResp.getProgress());
                        rechargeOrderResp.setApdus(rechargeOrderResp.getApdus());
                        rechargeOrderResp.setOrderNo(rechargeOrderResp.getOrderNo());
                        String[] apduArray = rechargeOrderResp.getApdus();
                        //有写卡指令时进入写卡页面
                        if (apduArray != null && apduArray.length > 0) {
                            SapiApplication application = (SapiApplication) activity.getApplicationContext();
                            // The response reaches the writing screen through this application
                            // field, since the intent carries no extras.
                            application.rechargeOrderResp = rechargeOrderResp;
                            Intent intent = new Intent(activity, YJCWalletrRechargeSkyWritingActivity.class);
                            activity.startActivity(intent);
                            if (thisA) {
                                activity.finish();
                            }
                        }
                    }
                }).execute(new Map[]{params});
            }

            @Override
            public void handleDialogResultCancle() {
            }
        });
    }

    /**
     * An inner class, so it can reach the activity's button, highlight fields and chooseItem.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0,//The AdapterView where the click happened
                                View arg1,//The view within the AdapterView that was clicked
                                int arg2,//The position of the view in the adapter
                                long arg3)//The row id of the item that was clicked
        {
            GetAccountInfoResp.RechargeAmount item = (GetAccountInfoResp.RechargeAmount)arg0.getItemAtPosition(arg2);
            Boolean boolUse = item.getEnabled();
            // For a disabled amount it shows a toast and disables the button, but leaves the
            // previous highlight and chooseItem as they were; nothing can be submitted until an
            // enabled amount is picked again.
            if(!boolUse){
                String errorMsg = "一卡通限制金额，不可选择";
                WalletUtil.ToastTime(YJCWalletrRechargeActivity.this, errorMsg == null ? "" : errorMsg);
                wallet_button_sycn.setEnabled(false);
                wallet_button_sycn.setBackgroundResource(R.drawable.rounded_gray_wallet);
            }else{
                // The clicked cell's own value text view is the one that gets highlighted.
                wallet_history_money_now = (TextView)arg1.findViewById(R.id.recharge_pay_value_id);
                if(wallet_history_money_last!=null) {
                    //恢复上一个点击的item配色
                    wallet_history_money_last.setTextColor(getResources().getColor(R.color.wallet_button_side));
                    // Before the new cell is colored, the previous cell goes back to unfocused
                    // colors, so only one cell at a time shows as selected.
                    wallet_history_money_last.setBackground(getResources().getDrawable(R.drawable.gridview_unfocused));
                }
                //选择这一个Item配色
                wallet_history_money_now.setTextColor(getResources().getColor(R.color.white));
                wallet_history_money_now.setBackgroundColor(getResources().getColor(R.color.wallet_dialog_ok));
                //记住上一个选择的id
                wallet_history_money_last = wallet_history_money_now;
                // The item is stored before the button is enabled, so the button never opens the
                // dialog without an amount.
                chooseItem = item;
                wallet_button_sycn.setEnabled(true);
                wallet_button_sycn.setBackgroundResource(R.drawable.rounded_change_wallet);
            }
        }
    }




}
