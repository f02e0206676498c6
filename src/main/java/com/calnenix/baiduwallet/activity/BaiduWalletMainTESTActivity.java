/*
 * Shows the wallet balance screen for a bound Bluetooth LE wristband and reads that band's balance
 * over Bluetooth. On creation, intview loads the bound device id, serial, firmware version and
 * last cached balance from the "accessToken" preferences and picks the bound or unbound layout.
 * When BLE is supported and a device is bound, it wires the sync and recharge buttons. A sync tap
 * passes a firmware check, a battery warning and, if needed, a Bluetooth enable prompt; then
 * sysnWalletMoney shows a non-cancelable spinner, connectFindDevice obtains the device and
 * useWalletSdk reads the balance, with callbacks posted to the main looper.
 */
package com.calnenix.baiduwallet.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;

import com.baidu.sapi2.SapiAccountManager;
import com.calnenix.baiduwallet.R;
import com.calnenix.baiduwallet.network.Protocol;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.BaiduLoginUtil;
import com.calnenix.baiduwallet.util.BluetoothDoneUtil;
import com.calnenix.baiduwallet.util.CustomDialog;
import com.calnenix.baiduwallet.util.QuinticBleAPISdk;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class BaiduWalletMainTESTActivity extends Activity implements View.OnClickListener,Protocol.CallBack {

    private TextView title_left_botton1, title_left_botton2, title_right, title_text;
    private Dialog dialog;
    private ProgressBar progressBar1 ;

    private RelativeLayout city_beijing_rel;
    /**
     * Id of the bound wristband from preferences, empty when none is bound; it decides the layout
     * in intview and is the key passed to findDevice.
     */
    private String blindDeviceId;
    private String deviceSerial;
    private String deviceOtherMoney;
    private TextView wallet_lastmoney,wallet_lastdate,wallet_last_sycn_time,wallet_othermoney,wallet_common_problems,wallet_recharge_history;
    private WebView wallet_webview;
    private TextView wallet_button_sycn;
    RelativeLayout bj_wallet_recharge_sycn;
    private RelativeLayout  history_detail_rl, wallet_normal_rl;
    /**
     * Firmware version read from preferences and mapped into 0..255; sync and recharge are only
     * allowed at 230 or above.
     */
    private Integer RING_VERSION_NOW=0;
    private ImageView wallet_bind_image ;
    private RelativeLayout wallet_readyblind_rel,wallet_addcard_rel;
    private LinearLayout wallet_choosecity_rel;

    /**
     * Not read or written anywhere in this class.
     */
    private Map<String, Object> walletHistoryServer = new HashMap<String, Object>();

    View view ;
    private RotateAnimation rotateAnimation;

    private boolean isRotating = false;
    Integer errorCount = 0;
    private TextView wallet_sycn_comment;
    private LinearLayout wallet_bind_line;
    private LinearLayout title_left;
    /**
     * Device handle used by useWalletSdk, set either from the static cache or from a successful
     * findDevice.
     */
    private QuinticDevice resultAll;
    /**
     * Retry counter shared by connectFindDevice and useWalletSdk, so connect failures and balance
     * failures draw on the same budget; nothing here resets it.
     */
    Integer countError = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leftwallet_addcard);
        intview();
    }

    private void intview() {

        progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);

        title_left_botton1 = (TextView) findViewById(R.id.title_left_botton1);
        title_left_botton1.setVisibility(View.GONE);
        title_left_botton2 = (TextView) findViewById(R.id.title_left_button2);
        title_left_botton2.setVisibility(View.GONE);
        title_left = (LinearLayout) findViewById(R.id.title_left_botton);
        title_left.setOnClickListener(this);
        title_right = (TextView) findViewById(R.id.title_right_button1);
        title_right.setOnClickListener(this);
        title_right.setVisibility(View.GONE);
        title_text = (TextView) findViewById(R.id.title_middle_textview);

        history_detail_rl = (RelativeLayout) findViewById(R.id.history_detail_rl);
        // 普通状态
        wallet_normal_rl = (RelativeLayout) findViewById(R.id.wallet_normal_rl);
        wallet_webview = (WebView)findViewById(R.id.wallet_webview);
        wallet_othermoney = (TextView) findViewById(R.id.wallet_othermoney);
        wallet_othermoney.setText("--");
        wallet_lastmoney = (TextView) findViewById(R.id.wallet_lastmoney);
        wallet_lastdate = (TextView) findViewById(R.id.wallet_lastdate);
        wallet_last_sycn_time = (TextView) findViewById(R.id.wallet_last_sycn_time);


        wallet_common_problems = (TextView) findViewById(R.id.wallet_common_problems);
        wallet_recharge_history = (TextView) findViewById(R.id.wallet_recharge_history);
        wallet_common_problems.setOnClickListener(this);
        wallet_recharge_history.setOnClickListener(this);


        // The same "accessToken" preference file is later written through an editor opened with
        // mode 0, so these reads and the writes below touch one store.
        SharedPreferences sp = getSharedPreferences("accessToken", 0x8000);
        blindDeviceId=sp.getString("blindDeviceId", "");
        deviceSerial=sp.getString("deviceSerial", "");
        deviceOtherMoney=sp.getString("deviceOtherMoney", "");

        RING_VERSION_NOW =sp.getInt("RING_VERSION_NOW",0);
        // The version is stored as a signed byte value, so negatives are shifted back into 0..255;
        // for example a stored -26 becomes -26+256 = 230, which passes the >=230 gate in onClick.
        RING_VERSION_NOW = RING_VERSION_NOW<0? RING_VERSION_NOW+256: RING_VERSION_NOW;

        // A blank cached balance leaves the "--" placeholder set above; otherwise the string is
        // parsed with Double.valueOf and shown with the pattern "0.00".
        if(WalletUtil.isNotNullAndEmpty(wallet_othermoney) && WalletUtil.isNotNullAndEmpty(deviceOtherMoney)){
            wallet_othermoney.setText(""+ WalletUtil.getDoubleDecimal(Double.valueOf(deviceOtherMoney),"0.00"));
        }

        //TODO 保存城市和手环信息demo
        String deviceCity = "北京";
        // Writes back the id and serial just read, plus a fixed city and username, so other
        // screens reading these keys see values even before any sync.
        SharedPreferences.Editor editor = getSharedPreferences("accessToken", 0).edit();
        editor.putString("deviceCity",deviceCity);
        editor.putString("blindDeviceId",blindDeviceId);
        editor.putString("deviceSerial",deviceSerial);
        editor.putString("username","13000000000");
        editor.commit();

        // API level 18 is where Android's BLE API first appears, and the feature check covers
        // devices on newer releases without BLE hardware; only then are the sync controls wired
        // up.
        if (Build.VERSION.SDK_INT>=18 && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            if(WalletUtil.isNotNullAndEmpty(blindDeviceId)){
                sendServerGetWalletInfo();
            }else{
                WalletUtil.Toast(this,"请先绑定手环");
            }
        }else{
            WalletUtil.ToastTime(this,getResources().getString(R.string.Not_System_Support_Comment));
        }

        RelativeLayout wallet_unblind_rl =  (RelativeLayout) findViewById(R.id.wallet_unblind_rl);
        // Unbound users see only the bind panel; its button opens the binding screen and finishes
        // this one, so returning means a fresh onCreate with new preferences.
        if(!WalletUtil.isNotNullAndEmpty(blindDeviceId)){
            wallet_unblind_rl.setVisibility(View.VISIBLE);
            wallet_normal_rl.setVisibility(View.GONE);
            TextView wallet_blind_bluetooth = (TextView) findViewById(R.id.wallet_blind_bluetooth);
            wallet_blind_bluetooth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BaiduWalletMainTESTActivity.this,BindingBluetoothActivity.class);
                    startActivity(intent);
                    BaiduWalletMainTESTActivity.this.finish();
                }
            });
        }else {
            wallet_unblind_rl.setVisibility(View.GONE);
            wallet_normal_rl.setVisibility(View.VISIBLE);
        }

        // This second bind button is wired whether or not a device is bound, letting a bound user
        // rebind from the normal panel.
        TextView wallet_blind_bluetooth2 = (TextView) findViewById(R.id.wallet_blind_bluetooth2);
        wallet_blind_bluetooth2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaiduWalletMainTESTActivity.this,BindingBluetoothActivity.class);
                startActivity(intent);
                BaiduWalletMainTESTActivity.this.finish();
            }
        });
    }

    /**
     * wallet_button_sycn and bj_wallet_recharge_sycn stay null until sendServerGetWalletInfo runs,
     * and equals(null) is false, so those branches can only match after that setup.
     */
    public void onClick(View v) {
         if(v.equals(wallet_common_problems)){
            Intent intent = new Intent(this, BaiduWalletWebviewActivity.class);
            intent.putExtra("title","常见问题");
            intent.putExtra("url","http://static.wallet.example/prepaidQuestion.html");
            startActivity(intent);
        }else if(v.equals(wallet_recharge_history)){
            // Viewing card history needs a logged-in session; the session is pushed into the login
            // helper before opening the card screen, otherwise the login screen opens instead.
            if(SapiAccountManager.getInstance().isLogin()){
                BaiduLoginUtil.setLoginSession(this);
                Intent intent = new Intent(this, BaiduWalletrMyCardActivity.class);
                startActivity(intent);
            }else{
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
        }else if(v.equals(wallet_button_sycn)){
            if(RING_VERSION_NOW>=230){
                isNeedBluetoothDialog();
            }
            else {
                WalletUtil.Toast(this,"您的固件版本过低，不支持此功能，请先升级固件，谢谢！");
            }
        } else if(v.equals(bj_wallet_recharge_sycn)){
            if(RING_VERSION_NOW>=230){
                Intent intent = new Intent(this, BaiduWalletrRechargeActivity.class);
                startActivity(intent);
                finish();
            }
            else {
                WalletUtil.Toast(this,"您的固件版本过低，不支持此功能，请先升级固件，谢谢！");
            }
        }
    }

    /**
     * The animation is built once and reused across sync dialogs, even though wallet_bind_image is
     * replaced each time sysnWalletMoney creates a new dialog.
     */
    public void startWaiting() {
        if (rotateAnimation == null) {
            // Relative-to-self pivots of 0.5 spin the image about its centre, one full turn per
            // second, repeating without end until cancelled.
            rotateAnimation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
            rotateAnimation.setDuration(1000L);
            rotateAnimation.setRepeatCount(-1);
            rotateAnimation.setInterpolator(new LinearInterpolator());

            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    isRotating = true;
                }
                public void onAnimationRepeat(Animation animation) {
                }
                public void onAnimationEnd(Animation animation) {
                    isRotating = false;
                }
            });
        }
        // The flag set by the listener keeps a second call from restarting the spin while it is
        // already running.
        if (!isRotating) {
            wallet_bind_image.startAnimation(rotateAnimation);
        }
    }

    /**
     * Cancelling lets the end callback clear isRotating, so the next startWaiting can start the
     * animation again.
     */
    public void stopWaiting() {
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
    }

    public void updateCardInfo() {

    }

    /**
     * type selects what runs after Bluetooth is switched on: 1 refreshes the wallet panel and 2
     * starts a balance sync; any other value only opens Bluetooth.
     */
    private void openBluetoothDialog(final Integer type) {
        CustomDialog.Builder ibuilder = new CustomDialog.Builder(this);
        ibuilder.setTitle(R.string.prompt);
        ibuilder.setMessage("手环同步操作需要开启手机蓝牙功能，是否允许？");
        ibuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The follow-up action is started right after the open request, without waiting
                // for the adapter to report it is on.
                new BluetoothDoneUtil().openBluetoothFunc(BaiduWalletMainTESTActivity.this);
                if(type==1){
                    sendServerGetWalletInfo();
                }else if(type==2) {
                    sysnWalletMoney();
                }
                dialog.dismiss();
            }
        });
        ibuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog dialog = ibuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Called only when BLE is supported and a device is bound; it shows the normal panel and
     * registers the click handlers that onClick dispatches on.
     */
    public void sendServerGetWalletInfo(){
        title_text.setText("刷刷钱包");
        wallet_normal_rl.setVisibility(View.VISIBLE);
        wallet_button_sycn = (TextView)findViewById(R.id.wallet_button_sycn);
        bj_wallet_recharge_sycn = (RelativeLayout) findViewById(R.id.bj_wallet_recharge_sycn);
        bj_wallet_recharge_sycn.setOnClickListener(this);
        wallet_button_sycn.setOnClickListener(this);
        history_detail_rl.setOnClickListener(this);
        updateCardInfo();
    }

    public void sysnWalletMoney(){
        // The dialog can be closed by neither back nor outside touch, so one of the success or
        // give-up paths in the SDK callbacks must dismiss it.
        dialog = new Dialog(this,R.style.myprocessstyle);
        dialog.setContentView(R.layout.popupwindow_alert);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // A failure to show the dialog is swallowed so the Bluetooth read still starts.
        try{dialog.show();}catch(Exception e){
        }
        // The spinner image and status text live inside the dialog, so they are looked up on it
        // rather than on the activity.
        wallet_bind_image = (ImageView)dialog.findViewById(R.id.wallet_bind_image);
        wallet_sycn_comment = (TextView) dialog.findViewById(R.id.wallet_sycn_comment);
        wallet_sycn_comment.setText("正在获取手环余额...");
        startWaiting();
        connectFindDevice();
    }

    public void useWalletSdk(){
        final Activity activity = this;
        // The callback may run off the UI thread, so both outcomes post their work to the main
        // looper before touching views or the dialog.
        resultAll.getBalance(1, new QuinticCallback<BigDecimal>(){

            @Override
            public void onComplete(final BigDecimal resultInt) {
                super.onComplete(resultInt);
                Handler handler = new Handler(activity.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        wallet_othermoney.setText(""+ String.valueOf(resultInt));
                        stopWaiting();
                        dialog.dismiss();
                        WalletUtil.ToastTime(BaiduWalletMainTESTActivity.this,"获取手环余额成功");
                        // The balance is saved under deviceOtherMoney so intview can show it at
                        // the next launch without contacting the band.
                        SharedPreferences.Editor editor = getSharedPreferences("accessToken", 0).edit();
                        editor.putString("deviceOtherMoney", ""+String.valueOf(resultInt));
                        editor.commit();
                    }
                });

            }
            @Override
            public void onError(final QuinticException ex) {
                Handler handler = new Handler(activity.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The check runs before the increment, so with the counter at 0 three
                        // retries happen (at 0, 1 and 2) and the fourth failure gives up; the same
                        // counter may already be raised by connect failures.
                        if(countError<3) {
                            Log.d("useWalletSdk ex" ,ex.getCode() + ex.getMessage());
                            useWalletSdk();
                            countError++;
                        }else{
                            // give up: close the non-cancelable progress dialog
                            stopWaiting();
                            dialog.dismiss();
                            WalletUtil.Toast(activity,"手环连接失败");
                        }
                    }
                });
            }
            @Override
            public void onProgress(int progress) {
                super.onProgress(progress);
            }
        });
    }

    public void connectFindDevice(){
        // A device already found, cached statically in QuinticBleAPISdk, is reused so the balance
        // is read without a new search.
        if(WalletUtil.isNotNullAndEmpty(QuinticBleAPISdk.resultDeviceAll)){
            resultAll = QuinticBleAPISdk.resultDeviceAll;
            useWalletSdk();
        }else {
            final Activity activity = this;
            QuinticDeviceFactory quinticDeviceFactory = QuinticBleAPISdk.getInstanceFactory(this);
            quinticDeviceFactory.findDevice(blindDeviceId, new QuinticCallback<QuinticDevice>() {
                @Override
                public void onComplete(final QuinticDevice resultDevice) {
                    // The result is kept both in the static cache for later screens and in
                    // resultAll, which useWalletSdk reads, before the read is posted to the main
                    // thread.
                    QuinticBleAPISdk.resultDeviceAll = resultDevice;
                    resultAll = resultDevice;
                    Handler handler = new Handler(activity.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            useWalletSdk();
                        }
                    });

                }
                @Override
                public void onError(final QuinticException ex) {
                    Handler handler = new Handler(activity.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Shares the retry budget with useWalletSdk: each failed search
                            // retries while the counter is below three, then stops the spinner and
                            // closes the progress dialog.
                            if(countError<3){
                                Log.d("connectBlutoothWriteCard ex" ,ex.getCode() + ex.getMessage());
                                connectFindDevice();
                                countError++;
                            }else{
                                // give up: close the non-cancelable progress dialog
                                stopWaiting();
                                dialog.dismiss();
                                WalletUtil.Toast(activity,"手环连接失败");
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Shown after the firmware check passes: on confirm it reads the balance at once if Bluetooth
     * is on, otherwise it first asks to enable Bluetooth with type 2 so the sync follows.
     */
    private void isNeedBluetoothDialog() {
        CustomDialog.Builder ibuilder = new CustomDialog.Builder(this);
        ibuilder.setTitle(R.string.prompt);
        ibuilder.setMessage("同步余额会消耗比较大的电量，当电量下降到一定程度时，将无法同步余额，但健康功能还可以使用较长时间，确定同步余额吗？");
        ibuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean boolOpenBluetooth = new BluetoothDoneUtil().boolOpenBluetoothFunc(BaiduWalletMainTESTActivity.this);
                if(!boolOpenBluetooth){
                    openBluetoothDialog(2);
                }else {
                    sysnWalletMoney();
                }
                dialog.dismiss();
            }
        });
        ibuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog dialog = ibuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void getMessage(String infomation, String url) {

    }
}
