/*
 * Runs the card-writing step of a recharge: on creation it takes the current order from the
 * application object, shows a timed progress animation and starts a Bluetooth task whose request
 * depends on the order's trade state. The task's callback decides what happens next. A non-null
 * result goes to handleUnsolvedRechargeUI, which opens the finish screen either normally or as an
 * unhandled order. A null result opens a retry dialog that either restarts dischargePayWallet or
 * gives up through unHandleOrder. The progress runnable, the handler and the process counter are
 * shared state that every start, retry and result path either resets or cancels.
 */
package com.calnenix.sh_wallet_sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;

import com.calnenix.baiduwallet.activity.BaiduWalletWebviewActivity;
import com.calnenix.baiduwallet.activity.R;
import com.calnenix.baiduwallet.application.SapiApplication;
import com.calnenix.baiduwallet.network.Constant;
import com.calnenix.baiduwallet.network.Protocol;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.FoxDialogInterface;
import com.calnenix.baiduwallet.util.GifView;
import com.calnenix.sh_wallet_sdk.fmsh.FmshBluetoothAysncTask;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener for the title bar and as a Protocol.CallBack, whose getMessage
 * only hides the spinner.
 */
public class SHWalletrRechargeWriteCardActivity extends Activity implements View.OnClickListener, Protocol.CallBack {
    private TextView recharge_redring, title_right, title_text, title_left_botton1, title_left_botton2, sky_write_progress_comment;
    private String blindDeviceId, deviceSerial, deviceCardId, deviceOtherMoney, errorMsgContent;
    private BusinessOrder businessOrder;
    /**
     * Gates the back key in onBackPressed; while it is false, leaving the screen is refused.
     */
    private Boolean boolSearchBluetooth = false;
    private LinearLayout title_left;
    ProgressBar progressBar, sky_write_progress1;
    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;
    /**
     * Counter of server sends, initialised to zero.
     */
    private Integer sendServerCount = 0;
    /**
     * Non-empty when the launching intent carried UN_FINISH, which switches the layout to the
     * pending-recharge summary.
     */
    private String unFinish = null;
    private GifView gif_writecard;
    /**
     * Created during construction on the main thread, so the progress runnable posted to it
     * updates views on the UI thread.
     */
    final Handler writehandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_writecard_recharge_activity);
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // A full wake lock keeps the screen and CPU on during the write; it is only acquired in
        // onResume and released in onPause, so it is held only while the screen is in the
        // foreground.
        wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        intview();
    }

    private void intview() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar3);
        Intent intent = getIntent();
        // Read before the layout branch below, which depends on it.
        unFinish = intent.getStringExtra("UN_FINISH");

        SapiApplication application = (SapiApplication) getApplicationContext();
        // The order is shared through the application object rather than the intent, so it must be
        // set there before this screen is started.
        businessOrder = application.businessOrder;

        if (WalletUtil.isNotNullAndEmpty(unFinish)) {
            // Trade date and time are concatenated and then reformatted for the pending-recharge
            // time label.
            String time = WalletUtil.getNowTimeFormat9(businessOrder.getTradeDate() + businessOrder.getTradeTime());
            // The stored amount is divided by 100 for display in 元.
            String money = businessOrder.getAmount() / 100 + "";

            RelativeLayout recharge_img_rel = (RelativeLayout) findViewById(R.id.recharge_img_rel);
            recharge_img_rel.setVisibility(View.GONE);

            LinearLayout recharge_unfinish_line = (LinearLayout) findViewById(R.id.recharge_unfinish_line);
            recharge_unfinish_line.setVisibility(View.VISIBLE);

            TextView card_unfinish_money = (TextView) findViewById(R.id.card_unfinish_money);
            card_unfinish_money.setText(money + "元(待充值)");

            TextView card_unfinish_time = (TextView) findViewById(R.id.card_unfinish_time);
            card_unfinish_time.setText(time);

        }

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
        gif_writecard = (GifView) findViewById(R.id.gif_writecard);
        gif_writecard.setMovieResource(R.drawable.write_card_gif);
        title_text.setText("写卡");
        sky_write_progress_comment = (TextView) findViewById(R.id.sky_write_progress_comment);
        sky_write_progress1 = (ProgressBar) findViewById(R.id.sky_write_progress1);
        sky_write_progress1.setMax(100);
        sky_write_progress1.setProgress(1);
        recharge_redring = (TextView) findViewById(R.id.recharge_redring);


        // Device address, serial, card id and other-money values come from this preference file,
        // each defaulting to an empty string when missing.
        SharedPreferences sp = getSharedPreferences("cn.quatevia_preferences", Context.MODE_APPEND);
        blindDeviceId = sp.getString("deviceAddress", "");
        deviceSerial = sp.getString("deviceSerial", "");
        deviceCardId = sp.getString("deviceCardId", "");
        deviceOtherMoney = sp.getString("deviceOtherMoney", "");
        // Both branches start the write with the application's order, so every creation of this
        // screen begins writing immediately.
        if (WalletUtil.isNotNullAndEmpty(businessOrder) && WalletUtil.isNotNullAndEmpty(unFinish)) {
            this.dischargePayWallet(businessOrder);
        } else {
            this.dischargePayWallet(businessOrder);
        }

        LinearLayout unconnect_ring_help_line_Id = (LinearLayout) findViewById(R.id.unconnect_ring_help_line_Id);
        unconnect_ring_help_line_Id.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SHWalletrRechargeWriteCardActivity.this, BaiduWalletWebviewActivity.class);
                SharedPreferences preferences = null;
                // The access token is read from the preference file named by Constant and defaults
                // to empty; it is passed so the FAQ web view can use it.
                preferences = getSharedPreferences(Constant.getSharedFileKeyName(SHWalletrRechargeWriteCardActivity.this), MODE_PRIVATE);
                String accessToken = preferences.getString("accessToken", "");
                intent.putExtra("title", "常见问题");
                intent.putExtra("url", "http://api001.wallet-service.example/web/wallet/faq");
                intent.putExtra("accessToken", accessToken);
                startActivity(intent);
            }
        });
    }

    public void unHandleOrder() {
        SapiApplication application = (SapiApplication) getApplicationContext();
        // Setting boolNormalDetail before launching tells the finish screen which detail mode to
        // show; the empty extras mark that no instruction or result code is available.
        application.boolNormalDetail = true;
        Intent mIntent = new Intent(SHWalletrRechargeWriteCardActivity.this, SHWalletWritecardFinishActivity.class);
        mIntent.putExtra("instructionNo", "");
        mIntent.putExtra("resultNumCode", "");
        mIntent.putExtra("errorMsgContent", "");
        startActivity(mIntent);
        // Finishing removes this screen from the back stack, so returning from the finish screen
        // does not restart the write.
        finish();
    }

    @Override
    public void getMessage(String infomation, String url) {
        progressBar.setVisibility(View.GONE);
    }

    public void toFinishException() {
        finish();
        WalletUtil.ToastTime(this, "对不起，充值发送异常");
    }


    /**
     * Records the analytics event for the fourth recharge step, then opens the finish screen with
     * no extras, unlike unHandleOrder.
     */
    public void toFinishWriteCardActivity(String resultNumCode) {
        MobclickAgent.onEvent(SHWalletrRechargeWriteCardActivity.this, "Yinlian_recharge_click", "上海银联充值第四步写卡");
        SapiApplication application = (SapiApplication) getApplicationContext();
        application.boolNormalDetail = true;
        Intent mIntent = new Intent(SHWalletrRechargeWriteCardActivity.this, SHWalletWritecardFinishActivity.class);
        startActivity(mIntent);
        finish();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with the release in onPause, so each acquire has exactly one matching release
        // across the lifecycle.
        wakeLock.acquire();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        wakeLock.release();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(title_left)) {

            this.onBackPressed();
        }

    }

    @Override
    public void onBackPressed() {
        // While the flag is false, back only shows a waiting toast; once true, it returns to the
        // paying screen and closes this one.
        if (!boolSearchBluetooth) {
            WalletUtil.Toast(this, "正在搜索手环，请耐心等待");
        } else {
            super.onBackPressed();
            Intent intent = new Intent(SHWalletrRechargeWriteCardActivity.this, SHWalletrRechargePaying2Activity.class);
            startActivity(intent);
            finish();
        }
    }

    public void dischargePayWalletFinish(BusinessOrder businessOrder) {
        progressBar.setVisibility(View.VISIBLE);
    }


    /**
     * Stops the animation a second time because this method can be reached directly, not only
     * through the task callbacks that already cancel it.
     */
    public void handleUnsolvedRechargeUI(Object result) {
        writehandler.removeCallbacks(runnable);
        progressBar.setVisibility(View.GONE);
        // The task result must be a Boolean; any other non-null type fails this cast.
        Boolean resultBool = (Boolean) result;
        // True means the write succeeded and leads to the normal finish screen; false routes to
        // unHandleOrder.
        if (resultBool) {
            toFinishWriteCardActivity("");
        } else {
            unHandleOrder();
        }
    }


    /**
     * Shared between the runnable and dischargePayWallet, which resets it to 1 on every start or
     * retry.
     */
    int process = 1;
    // Advances the displayed progress by one percent every 110 ms until it reaches 100.
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each run shows the current value and reposts itself 110 ms later; after 100 it stops
            // reposting, so a full pass takes about 100 × 110 ms ≈ 11 s unless removeCallbacks
            // cancels it first.
            if (process <= 100) {
                sky_write_progress1.setProgress(process);
                sky_write_progress_comment.setText("充值进度（" + process + "%）");
                writehandler.postDelayed(this, 110);
                process++;
            }
        }
    };

    public void dischargePayWallet(BusinessOrder businessOrder) {
        // Resetting before posting makes a retry from the dialog restart the bar at 1% instead of
        // continuing from where it stopped.
        process = 1;
        writehandler.post(runnable);
        EnumOrderStatus enumOrderStatus = businessOrder.getTradeState();
        // Failed and already-paid orders send event 12, unsettled orders send event 13, and any
        // other state starts no task, so only the animation runs.
        if (enumOrderStatus == EnumOrderStatus.failure || enumOrderStatus == EnumOrderStatus.hasPaid) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put(Constant.EVENT_ID, 12);
            params.put(Constant.ORDER_NO, businessOrder.getOrder());
            new FmshBluetoothAysncTask(new FmshBluetoothAysncTask.FmshCallBackUI() {
                @Override
                public void fmshExcuteUI(Object result) {
                    // A null result from the task is treated as a failed write and opens the retry
                    // dialog; anything else is handed on as the write outcome.
                    if (result != null) {
                        writehandler.removeCallbacks(runnable);
                        handleUnsolvedRechargeUI(result);
                    } else {
                        exceptionDialog();
                    }
                }
            }, SHWalletrRechargeWriteCardActivity.this).execute(params);
        } else if (enumOrderStatus == EnumOrderStatus.unsettled) {
            SapiApplication application = (SapiApplication) getApplicationContext();
            // Marks the unsettled state on the application object before the event-13 task is
            // sent.
            application.boolUnsettled = true;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put(Constant.EVENT_ID, 13);
            params.put(Constant.ORDER_NO, businessOrder.getOrder());
            new FmshBluetoothAysncTask(new FmshBluetoothAysncTask.FmshCallBackUI() {
                @Override
                public void fmshExcuteUI(Object result) {
                    if (result != null) {
                        writehandler.removeCallbacks(runnable);
                        handleUnsolvedRechargeUI(result);
                    } else {
                        exceptionDialog();
                    }
                }
            }, SHWalletrRechargeWriteCardActivity.this).execute(params);
        }
    }

    public void exceptionDialog() {
        // Stops the animation before the dialog appears, so the bar freezes at its last value
        // while the user chooses.
        writehandler.removeCallbacks(runnable);
        FoxDialogInterface.commonnDialog("提示", "您的本次写卡可能由于蓝牙或者网络不良或者系统不稳定导致写卡失败，需要重新尝试一次吗？", "确定", "取消", this, new FoxDialogInterface.CallBackDialog() {

            @Override
            public void handleDialogResultOk(DialogInterface dialog, int which) {
                // Retry reuses the same shared order, so the request is chosen again from its
                // trade state.
                dischargePayWallet(businessOrder);
            }

            @Override
            public void handleDialogResultCancle(DialogInterface dialog, int which) {
                // Cancelling leaves the recharge unresolved and opens the finish screen through
                // unHandleOrder.
                unHandleOrder();
            }
        });
    }
}
