/*
 * Runs the first step of topping up a Shanghai transit card held on a paired Bluetooth bracelet.
 * The user taps the sync button or the animated GIF, and the activity checks for Bluetooth LE
 * support and an enabled adapter. A background task then reads the card number and balance through
 * NfcosClientManager. The bracelet address, serial and card number come from a shared preferences
 * file, and the task writes the card number and balance back to it. On success it opens
 * SHWalletrRechargePayingActivity and finishes; on failure stopSearch resets the screen, and the
 * busy flag keeps the back key blocked while a read runs.
 */
package com.calnenix.sh_wallet_sdk.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.melrevik.nfcos.client.libs.general.NfcosClientManager;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;

import com.calnenix.baiduwallet.activity.BaiduWalletWebviewActivity;
import com.calnenix.baiduwallet.activity.R;
import com.calnenix.baiduwallet.network.Constant;
import com.calnenix.baiduwallet.network.Protocol;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.BluetoothDoneUtil;
import com.calnenix.baiduwallet.util.CustomDialog;
import com.calnenix.baiduwallet.util.GifView;
import com.calnenix.baiduwallet.util.WebViewForImage;
import com.calnenix.sh_wallet_sdk.fmsh.BluetoothManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class SHWalletrRechargeActivity extends Activity implements OnClickListener, Protocol.CallBack {
    ProgressBar progressBar;
    private LinearLayout title_left;
    private TextView title_left_botton1, title_left_botton2, title_right, title_text;
    private NfcosClientManager nfcosClientManager;
    /**
     * True from startSearch until stopSearch; while it is true, onBackPressed refuses to leave.
     * The success path finishes the activity without clearing it.
     */
    private Boolean boolSearchBluetooth = false;
    private Boolean boolOpenBlu = false;
    /**
     * Bluetooth address of the bound bracelet, loaded from preferences key deviceAddress. An empty
     * value makes getCardAndCardMoney refuse to start the background task.
     */
    private String blindDeviceId;
    /**
     * Balance as text, set by the background task from the card's integer balance divided by 100.
     */
    private String deviceOtherMoney;
    /**
     * Card number, loaded from preferences and read from the card only when empty; it is sent as
     * cardSerial in the bind request.
     */
    private String deviceCardId;
    private String deviceSerial;
    private LinearLayout title_right_button_linear;
    private GifView gf2;
    private TextView wallet_button_sycn, recharge_redring_comment;
    private WebViewForImage first_wallet_ad_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_read_recharge_activity);
        intview();
    }

    /**
     * Wires the title bar, sync button and GIF, then loads the bracelet's stored identifiers.
     * Every view is looked up by id, so this must run after setContentView.
     */
    private void intview() {
        /**title*/
        progressBar = (ProgressBar) findViewById(R.id.progressBar3);
        title_left_botton1 = (TextView) findViewById(R.id.title_left_botton1);
        title_left_botton1.setVisibility(View.VISIBLE);
        title_left_botton2 = (TextView) findViewById(R.id.title_left_button2);
        title_left_botton2.setVisibility(View.GONE);
        title_left = (LinearLayout) findViewById(R.id.title_left_botton);
        title_left.setOnClickListener(this);
        title_right_button_linear = (LinearLayout) findViewById(R.id.title_right_button_linear);
        title_right_button_linear.setOnClickListener(this);
        title_right = (TextView) findViewById(R.id.title_right_button1);
        title_right.setVisibility(View.VISIBLE);
        title_right.setText("我的卡片");
        title_text = (TextView) findViewById(R.id.title_middle_textview);
        title_text.setText("上海公共交通卡充值");
        /**title*/
        wallet_button_sycn = (TextView) findViewById(R.id.wallet_button_sycn);
        wallet_button_sycn.setOnClickListener(this);
        recharge_redring_comment = (TextView) findViewById(R.id.recharge_redring_comment);
        first_wallet_ad_id = (WebViewForImage) findViewById(R.id.first_wallet_ad_id);
        gf2 = (GifView) findViewById(R.id.gif2);
        gf2.setMovieResource(R.drawable.read_card_move);
        // Starts paused; getCardAndCardMoney unpauses it during a read and stopSearch pauses it
        // again.
        gf2.setPaused(true);
        gf2.setVisibility(View.VISIBLE);
        // Tapping the GIF also starts a read, but through NoDoubleClickListener, so taps within
        // one second of the last accepted tap are dropped.
        gf2.setOnClickListener(new NoDoubleClickListener() {
            @Override
            void onNoDoubleClick(View v) {
                startSearch();
            }
        });
        // Same preferences file that the background task and readSuccesMoneyAndCardID write to;
        // missing keys come back as empty strings.
        SharedPreferences sp = SHWalletrRechargeActivity.this.getSharedPreferences("cn.quatevia_preferences", MODE_APPEND);
        blindDeviceId = sp.getString("deviceAddress", "");
        deviceSerial = sp.getString("deviceSerial", "");
        deviceCardId = sp.getString("deviceCardId", "");

        LinearLayout unconnect_ring_help_line_Id = (LinearLayout) findViewById(R.id.unconnect_ring_help_line_Id);
        unconnect_ring_help_line_Id.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The help page is opened with the stored access token, which is empty if none was
                // saved.
                SharedPreferences sharedPreferences = getSharedPreferences(Constant.getSharedFileKeyName(SHWalletrRechargeActivity.this), MODE_PRIVATE);
                String accessToken = sharedPreferences.getString("accessToken", "");
                Intent intent = new Intent(SHWalletrRechargeActivity.this, BaiduWalletWebviewActivity.class);
                intent.putExtra("title", "常见问题");
                intent.putExtra("url", "http://api001.vendor.example/vendor-web/wallet/faq");
                intent.putExtra("accessToken", accessToken);
                startActivity(intent);
            }
        });
    }

    /**
     * Protocol.CallBack hook; it is empty, so the reply to the bind request is not handled here.
     */
    @Override
    public void getMessage(String infomation, String url) {
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);//统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the identity of the clicked view. The sync button has no double-click
        // guard, but startSearch makes it unclickable right away.
        if (v.equals(title_left)) {
            this.onBackPressed();
        } else if (v.equals(title_right_button_linear)) {
            Intent intent = new Intent(SHWalletrRechargeActivity.this, SHWalletrMyCardActivity.class);
            startActivity(intent);
        } else if (v.equals(wallet_button_sycn)) {
            startSearch();
        }
    }

    /**
     * Sets the busy flag and disables the sync button before checking Bluetooth, so a second tap
     * cannot start another read while this one runs.
     */
    public void startSearch() {
        boolSearchBluetooth = true;
        recharge_redring_comment.setText(R.string.wallet_first_read_ring);
        MobclickAgent.onEvent(SHWalletrRechargeActivity.this, "Yinlian_recharge_click", "上海银联充值第一步读取余额");
        wallet_button_sycn.setText("正在连接手环...");
        wallet_button_sycn.setClickable(false);
        wallet_button_sycn.setBackground(getResources().getDrawable(R.drawable.rounded_gray_wallet));
        doCardAndCardMoney();
    }

    /**
     * Undoes startSearch: it pauses the animation, clears the busy flag so back works again, and
     * re-enables the button. Every failure or cancel path in this activity ends here.
     */
    public void stopSearch() {
        gf2.setPaused(true);
        recharge_redring_comment.setText(R.string.wallet_recharge_redring_com4);
        boolSearchBluetooth = false;
        wallet_button_sycn.setText("搜索手环");
        wallet_button_sycn.setClickable(true);
        wallet_button_sycn.setBackground(getResources().getDrawable(R.drawable.rounded_change_wallet));
    }

    public void doCardAndCardMoney() {
        // BLE needs API 18 or later plus the hardware feature. Without either, only a toast is
        // shown and no read starts.
        if (Build.VERSION.SDK_INT >= 18 && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            boolean boolOpenBluetooth = new BluetoothDoneUtil().boolOpenBluetoothFunc(this);
            if (!boolOpenBluetooth) {
                openBluetoothDialog();
            } else {
                getCardAndCardMoney();
            }
        } else {
            WalletUtil.ToastTime(this, getResources().getString(R.string.Not_System_Support_Comment));
        }
    }

    /**
     * Asks to turn Bluetooth on. Confirm posts the enable call to the main looper and shows a
     * toast; it does not itself start the card read. Cancel calls stopSearch so the button and
     * back key work again.
     */
    private void openBluetoothDialog() {
        CustomDialog.Builder ibuilder = new CustomDialog.Builder(this);
        ibuilder.setTitle(R.string.prompt);
        ibuilder.setMessage("手环同步操作需要开启手机蓝牙功能，是否允许？");
        ibuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WalletUtil.ToastTime(SHWalletrRechargeActivity.this, "正在打开手机蓝牙。。。");
                Handler mHandler = new Handler(SHWalletrRechargeActivity.this.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        new BluetoothDoneUtil().openBluetoothFunc(SHWalletrRechargeActivity.this);
                        WalletUtil.ToastTime(SHWalletrRechargeActivity.this, "蓝牙打开成功");
                    }
                });
                dialog.dismiss();
            }
        });
        ibuilder.setNegativeButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        stopSearch();
                    }
                });
        CustomDialog dialog = ibuilder.create();
        // Touching outside cannot close the dialog, so the user must pick one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * 过程控制
     */
    private class BluetoothAysncTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... btns) {
            int type = btns[0].intValue();
            String balanceFormat = null;
            // Gets the client for the stored bracelet address; every read below goes through it.
            NfcosClientManager nfcosClientManager = BluetoothManager.getInstanceNfcosClientManager(blindDeviceId, SHWalletrRechargeActivity.this);
            /*************************读取卡片信息**********************************/
            try {
                /** cardid */
                if (!WalletUtil.isNotNullAndEmpty(deviceCardId)) {
                    // The card number is fetched from the card only when none was stored, so a
                    // cached value is reused.
                    deviceCardId = nfcosClientManager.getFaceID(EnumCardAppType.CARD_APP_TYPE_SH);
                }
                /** 读取余额 */
                Integer balance = nfcosClientManager.getBalance(EnumCardAppType.CARD_APP_TYPE_SH);
                // The balance arrives as an integer in hundredths. For example, 1250 becomes 12.5,
                // and string concatenation gives "12.5", not "12.50". A null balance fails
                // unboxing and falls into the catch.
                Double balanceDou = balance.doubleValue() / 100;
                deviceOtherMoney = "" + balanceDou;
                // Stores both values with commit, which writes synchronously; this is fine here
                // because doInBackground runs off the main thread.
                SharedPreferences.Editor editor = SHWalletrRechargeActivity.this.getSharedPreferences("cn.quatevia_preferences", MODE_PRIVATE).edit();
                editor.putString("deviceCardId", deviceCardId);
                editor.putString("deviceOtherMoney", deviceOtherMoney);
                editor.commit();
                return deviceOtherMoney;
            } catch (Exception e) {
                // Any failure while connecting or reading returns null, and onPostExecute treats
                // that as a failed connection.
                return balanceFormat;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A non-null result means the balance was read, so the flow moves on to payment.
            if (result != null) {
                Intent intent = new Intent(SHWalletrRechargeActivity.this, SHWalletrRechargePayingActivity.class);
                startActivity(intent);
                SHWalletrRechargeActivity.this.finish();
            } else {
                WalletUtil.Toast(SHWalletrRechargeActivity.this, "手环连接失败");
                SHWalletrRechargeActivity.this.stopSearch();
            }
            /**发送网络请求，绑定 */
            try {
                // Runs after either branch, using whatever deviceCardId currently holds. Any
                // exception thrown while building or sending the request is swallowed.
                readSuccesMoneyAndCardID(deviceCardId);
            } catch (Exception e) {
                // 发送失败
            }
        }
    }

    public void getCardAndCardMoney() {
        // With no stored bracelet address there is nothing to connect to, so the user is told to
        // bind one and the search is reset.
        if (WalletUtil.isNotNullAndEmpty(blindDeviceId)) {
            gf2.setPaused(false);
            gf2.setVisibility(View.VISIBLE);
            BluetoothAysncTask aysncTask = new BluetoothAysncTask();
            aysncTask.execute(1);
        } else {
            WalletUtil.Toast(this, "请先绑定手环");
            stopSearch();
        }
    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        // While a read is running, back only shows a wait message. Without this, leaving mid-read
        // would let onPostExecute start the payment screen after the user had left.
        if (this.boolSearchBluetooth) {
            WalletUtil.Toast(this, "正在搜索手环，请耐心等待");
        } else {
            super.onBackPressed();
            SHWalletrRechargeActivity.this.finish();
        }
    }

    /*********************************************
     * 网络请求
     ************************************************************/
    /**
     * 发送网络请求，绑定
     */
    public void readSuccesMoneyAndCardID(String FaceID) {
        // Saves the given card number to the field and the preferences. It then sends the number,
        // with the token, bracelet address and serial, to the bind endpoint. The parameters are
        // nested under SHANGHAI_OTHER_POST with type 2, and the Protocol instance gets this
        // activity as its callback.
        this.deviceCardId = FaceID;
        SharedPreferences.Editor editor = SHWalletrRechargeActivity.this.getSharedPreferences("cn.quatevia_preferences", MODE_PRIVATE).edit();
        editor.putString("deviceCardId", deviceCardId);
        editor.commit();
        Map<String, Object> map = new HashMap<String, Object>();
        String JsonData = WalletUtil.getToken(this);
        map.put("accessToken", JsonData);
        map.put("deviceAddress", blindDeviceId);
        map.put("deviceSerial", deviceSerial);
        map.put("cardSerial", deviceCardId);
        map.put("type", "2");
        Map<String, Object> paramsSH = new HashMap<String, Object>();
        paramsSH.put("SHANGHAI_OTHER_POST", map);
        Protocol protocol = new Protocol(this, "http://api001.vendor.example/vendor-web/wallet/bind", paramsSH, this);
    }

    /**
     * Filters rapid taps: a click passes only if more than MIN_CLICK_DELAY_TIME milliseconds have
     * passed since the last accepted one. Since lastClickTime starts at 0, the first click passes.
     * After a click is accepted at time T, a click at T+1000 is dropped and one at T+1001 reaches
     * onNoDoubleClick.
     */
    public abstract class NoDoubleClickListener implements OnClickListener {
        public static final int MIN_CLICK_DELAY_TIME = 1000;
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                // Only accepted clicks update the timestamp, so the window is measured from the
                // last click that went through.
                lastClickTime = currentTime;
                onNoDoubleClick(v);
            }
        }

        abstract void onNoDoubleClick(View v);
    }
}
