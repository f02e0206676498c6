/*
 * Reads the transit card on a bound wristband over Bluetooth LE and hands the balance to the
 * payment screen. Tapping the search button or the GIF calls startSearch, which locks the UI.
 * doCardAndCardMoney checks BLE support and the Bluetooth state, then getCardAndCardMoney,
 * connectFindDevice, connectBleSdkForIdcard and connectBleSdkForOtherMoney run as a chain of
 * callbacks. Each step's result goes into fields and shared preferences, and the chain ends by
 * opening BaiduWalletrRechargePayingActivity. Failures retry from the shared countError budget and
 * end in stopSearch, which restores the idle UI. Separately, walletCms requests an advertisement,
 * and getMessage fills in the ad image from the response.
 */
package com.calnenix.baiduwallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;

import com.baidu.sapi2.SapiAccountManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnenix.baiduwallet.network.Constant;
import com.calnenix.baiduwallet.network.Protocol;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.BaiduLoginUtil;
import com.calnenix.baiduwallet.util.BluetoothDoneUtil;
import com.calnenix.baiduwallet.util.CustomDialog;
import com.calnenix.baiduwallet.util.GifView;
import com.calnenix.baiduwallet.util.QuinticBleAPISdk;
import com.calnenix.baiduwallet.util.WebViewForImage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener and network callback, so onClick tells events apart by
 * the view clicked and getMessage by the request URL.
 */
public class BaiduWalletrRechargeActivity extends Activity implements View.OnClickListener, Protocol.CallBack {

    /**
     * 返回按钮
     */
    private LinearLayout title_left;
    /**
     * 标题栏 右侧按钮
     */
    private TextView title_right;
    private LinearLayout title_right_button_linear;
    /**
     * 标题栏 中间标题
     */
    private TextView title_text;

    /**
     * Status line that startSearch sets to the reading prompt and stopSearch sets back to the idle
     * prompt.
     */
    private TextView recharge_redring_comment;

    /**
     * Balance string from the last successful read; it is also written under "deviceOtherMoney"
     * before the payment screen opens.
     */
    private String deviceOtherMoney;

    private TextView title_left_botton1;
    private TextView title_left_botton2;

    /**
     * The animation runs only while a read is under way; stopSearch pauses it, and clicking it
     * starts a search like the sync button does.
     */
    private GifView gf2;
    /**
     * Ad image view; getMessage sets its image and click target once the ad response arrives.
     */
    private WebViewForImage first_wallet_ad_id;

    /**
     * 等待动画
     */
    ProgressBar progressBar;


    /**
     * Device handle used by the card-number and balance reads; connectFindDevice must set it
     * before either read is called.
     */
    private QuinticDevice resultDeviceAll;
    /**
     * Address of the bound wristband, loaded in intview; when it is empty, getCardAndCardMoney
     * stops the search and asks the user to bind first.
     */
    private String blindDeviceId;
    private String deviceSerial;
    /**
     * Cached card number; when it is empty, the card number is read before the balance, and when
     * it is set that read is skipped.
     */
    private String deviceCardId;
    private TextView wallet_button_sycn;
    /**
     * True from startSearch until stopSearch; while it is set, onBackPressed refuses to leave the
     * screen.
     */
    private Boolean boolSearchBluetooth=false;
    private Boolean boolOpenBlu=false;

    /**
     * One retry budget shared by device search, card read and balance read. Each error handler
     * retries only while it is below 2 and then increments it. Nothing here ever lowers it, so the
     * three steps together get two retries for the life of this screen.
     */
    private Integer countError=0;
    Integer countTrySum=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before intview, because intview resolves every view with
        // findViewById.
        setContentView(R.layout.wallet_read_recharge_activity);
        intview();
    }
    public void initLoginBaiduView() {

        // The label follows the login state, and onClick makes the same check to decide whether to
        // log out before opening the login screen.
        if(SapiAccountManager.getInstance().isLogin()){
            title_right.setText("更换百度账号");
        }else{
            title_right.setText("登录百度账号");
        }
    }
    /**
     * 初始化布局
     */
    private void intview(){

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
        opt.inPurgeable = true;
        opt.inInputShareable = true;

        progressBar = (ProgressBar) findViewById(R.id.progressBar3);
        title_left_botton1= (TextView) findViewById(R.id.title_left_botton1);
        title_left_botton1.setVisibility(View.VISIBLE);
        title_left_botton2= (TextView) findViewById(R.id.title_left_button2);
        title_left_botton2.setVisibility(View.GONE);
        title_left= (LinearLayout) findViewById(R.id.title_left_botton);
        title_left.setOnClickListener(this);

        title_right_button_linear= (LinearLayout) findViewById(R.id.title_right_button_linear);
        title_right_button_linear.setOnClickListener(this);

        title_right= (TextView) findViewById(R.id.title_right_button1);
        title_right.setVisibility(View.VISIBLE);
        title_text= (TextView) findViewById(R.id.title_middle_textview);
        // Must come after title_right is looked up, because initLoginBaiduView writes its text.
        initLoginBaiduView();
        title_text.setText("一卡通充值");
        recharge_redring_comment= (TextView) findViewById(R.id.recharge_redring_comment);
        wallet_button_sycn= (TextView) findViewById(R.id.wallet_button_sycn);
        wallet_button_sycn.setOnClickListener(this);
        first_wallet_ad_id= (WebViewForImage) findViewById(R.id.first_wallet_ad_id);
        // first_wallet_ad_id is assigned before the request starts, because getMessage writes into
        // it when the response comes back.
        walletCms();
        gf2=(GifView) findViewById(R.id.gif2);
        gf2.setMovieResource(R.drawable.read_card_move);
        // The animation starts paused; getCardAndCardMoney unpauses it only once a bound device
        // address is found.
        gf2.setPaused(true);
        gf2.setOnClickListener(this);
        gf2.setVisibility(View.VISIBLE);


        // Device details saved when the wristband was bound; a missing key yields an empty string.
        // The card and balance reads later write back to this same preferences file.
        SharedPreferences sp = getSharedPreferences("cn.quatevia_preferences",Context.MODE_APPEND);
        blindDeviceId = sp.getString("deviceAddress","");
        deviceSerial = sp.getString("deviceSerial", "");
        deviceCardId = sp.getString("deviceCardId", "");

        LinearLayout unconnect_ring_help_line_Id= (LinearLayout) findViewById(R.id.unconnect_ring_help_line_Id);
        unconnect_ring_help_line_Id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The FAQ page gets the stored access token; the token is an empty string if none
                // was saved.
                SharedPreferences answerSharedPreferences = getSharedPreferences(Constant.getSharedFileKeyName(BaiduWalletrRechargeActivity.this), 0);
                String accessToken = answerSharedPreferences.getString("accessToken", "");
                Intent intent = new Intent(BaiduWalletrRechargeActivity.this, BaiduWalletWebviewActivity.class);
                intent.putExtra("title", "常见问题");
                intent.putExtra("url", "http://api001.wristband-app.example/web/wallet/faq");
                intent.putExtra("accessToken", accessToken);
                startActivity(intent);
            }
        });
    }
    /**
     * Copies the bundled APK from assets into the app's private files directory. It then makes the
     * file readable by everyone so the package installer can open it through a file URI. NEW_TASK
     * is added because the context may not be an activity. If the copy fails, nothing is launched.
     */
    public  static  void installUPPayPlugin( Context context) {
        File apkFile = new File( context.getFilesDir(), "eNFPlugrelease.apk" );
        boolean isSuccess = copyApkFromAssets( context, "eNFPlugrelease.apk",
                apkFile.getAbsolutePath() );
        if (isSuccess) {
            apkFile.setReadable( true, false );
            Intent intent = new Intent( Intent.ACTION_VIEW );
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            intent.setDataAndType( Uri.fromFile( apkFile ),
                            "application/vnd.android.package-archive" );
            context.startActivity( intent );
        }
    }
    /**
     * Copies the asset in 1 KB chunks. It returns true only when the whole copy and both closes
     * finish; any IOException is printed and gives false, which can leave a partly written file at
     * the path.
     */
    public static boolean copyApkFromAssets(Context context, String fileName,
                                            String path) {
        boolean copyIsFinish = false;
        try {
            InputStream is = context.getAssets().open(fileName);
            File file = new File(path);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] temp = new byte[1024];
            int i = 0;
            // read returns -1 at end of stream, so the loop stops on any value that is not
            // positive.
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }
            fos.close();
            is.close();
            copyIsFinish = true;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return copyIsFinish;
    }
    @Override
    public void getMessage(String infomation,String url) {
        // The spinner is hidden for every response, whatever its URL.
        progressBar.setVisibility(View.GONE);
        // Only the ad request's response is handled; responses for any other URL are ignored.
        if(url.equals("https://chong.baidu.com/ebbp/nologin/ajax/pubTransCardCms")) {
            if(WalletUtil.isNotNullAndEmpty(infomation)) {
                Gson gson = new Gson();
                // Gson turns nested JSON objects into maps, which is why "content" can be cast to
                // a Map. If "content" is missing, the method returns and no ad is shown.
                Map<String, Object> maps = (Map<String, Object>) gson.fromJson(infomation, new TypeToken<Map<String, Object>>() {
                }.getType());
                Map<String, Object> contentMap = (Map<String, Object>) maps.get("content");
                if (contentMap == null) {
                    return;
                }
                final String imgurl = (String) contentMap.get("imgUrl");
                final String urlson = (String) contentMap.get("url");
                // The ad is shown only when imgUrl is non-empty. Its click opens urlson, which is
                // null if the response has no "url".
                if(WalletUtil.isNotNullAndEmpty(imgurl)){

                    first_wallet_ad_id.setImageUrl(imgurl,0f);
                    first_wallet_ad_id.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(BaiduWalletrRechargeActivity.this, BaiduWalletWebviewActivity.class);
                            intent.putExtra("title", "刷刷手环北京一卡通版充值.." );
                            intent.putExtra("url", urlson);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
      if(v.equals(title_left)){
            onBackPressed();
        }else   if (v.equals(title_right_button_linear)) {
          // When the user is logged in, the session is ended and the login screen opens, followed
          // by a toast. When logged out, only the login screen opens.
          if(SapiAccountManager.getInstance().isLogin()) {
              BaiduLoginUtil.setLoginOutSession(this);
              Intent intent = new Intent(BaiduWalletrRechargeActivity.this,LoginActivity.class);
              startActivity(intent);
              WalletUtil.Toast(BaiduWalletrRechargeActivity.this,"当前账号已退出");
          }else{
              Intent intent = new Intent(BaiduWalletrRechargeActivity.this,LoginActivity.class);
              startActivity(intent);
          }
        }else if(v.equals(gf2)){
          startSearch();
        }else if(v.equals(wallet_button_sycn)){
            startSearch();
        }
    }
    public void doCardAndCardMoney(){
        // BLE needs API level 18 or later and the BLE hardware feature; without either, the search
        // is reset and an unsupported message is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            BluetoothDoneUtil bluetoothDoneUtil = new BluetoothDoneUtil();
            boolean boolOpenBluetooth = bluetoothDoneUtil.boolOpenBluetoothFunc(BaiduWalletrRechargeActivity.this);
            // With Bluetooth off, the UI is reset before the dialog appears. Enabling Bluetooth
            // from the dialog does not restart the read, so the user must tap search again.
            if(!boolOpenBluetooth){
                stopSearch();
                openBluetoothDialog();
            }else{
                getCardAndCardMoney();
            }
        }else{
            stopSearch();
            WalletUtil.ToastTime(this, getResources().getString(R.string.Not_System_Support_Comment));
        }

    }

    private void openBluetoothDialog() {
        CustomDialog.Builder ibuilder = new CustomDialog.Builder(this);
        ibuilder.setTitle(R.string.prompt);
        ibuilder.setMessage("手环同步操作需要开启手机蓝牙功能，是否允许？");
        ibuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WalletUtil.ToastTime(BaiduWalletrRechargeActivity.this, "正在打开手机蓝牙。。。");
                // Enabling Bluetooth is posted to the main looper and runs after the dialog is
                // dismissed.
                Handler handler = new Handler(BaiduWalletrRechargeActivity.this.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        new BluetoothDoneUtil().openBluetoothFunc(BaiduWalletrRechargeActivity.this);
                        WalletUtil.ToastTime(BaiduWalletrRechargeActivity.this, "蓝牙打开成功");
                    }
                });
                dialog.dismiss();
            }
        });
        ibuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        CustomDialog dialog = ibuilder.create();
        // Touching outside does not close the dialog, so the user must pick confirm or cancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    public void getCardAndCardMoney(){

        // A read needs the bound address loaded in intview; without it the search stops.
        if(WalletUtil.isNotNullAndEmpty(blindDeviceId)){
            gf2.setPaused(false);
            gf2.setVisibility(View.VISIBLE);
            connectFindDevice();
        }else{
            stopSearch();
            WalletUtil.Toast(this, "请先绑定手环");
        }
    }
    public void connectFindDevice(){

        // QuinticBleAPISdk.resultDevice is a static cache shared across screens. If it is already
        // set, the device search is skipped and the reads start at once.
        if (WalletUtil.isNotNullAndEmpty(QuinticBleAPISdk.resultDevice)) {
            resultDeviceAll = QuinticBleAPISdk.resultDevice;
            if (!WalletUtil.isNotNullAndEmpty(deviceCardId)) {
                connectBleSdkForIdcard(1);
            } else {
                connectBleSdkForOtherMoney();
            }
        } else {
            QuinticDeviceFactory quinticDeviceFactory = QuinticBleAPISdk.getInstanceFactory(this);
            final Context context = BaiduWalletrRechargeActivity.this;
            quinticDeviceFactory.findDevice(blindDeviceId, new QuinticCallback<QuinticDevice>() {
                @Override
                public void onComplete(QuinticDevice resultDevice) {
                    // The found device is stored in the static cache so later searches reuse it
                    // instead of scanning again.
                    QuinticBleAPISdk.resultDevice = resultDevice;
                    resultDeviceAll = resultDevice;
                    super.onComplete(resultDevice);
                    // Same branch as the cached path: read the card number first only when none is
                    // stored yet.
                    if (!WalletUtil.isNotNullAndEmpty(deviceCardId)) {
                        connectBleSdkForIdcard(1);
                    } else {
                        connectBleSdkForOtherMoney();
                    }
                }

                @Override
                public void onError(final QuinticException ex) {
                    // Retry and UI work is posted to the main looper so that Toast and stopSearch
                    // touch views on the UI thread.
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Example: the first error sees 0, retries, and the counter becomes 1.
                            // The second sees 1, retries, and it becomes 2. The third shows
                            // "connection failed" and calls stopSearch.
                            if (countError < 2) {
                                Log.d("connectFindDevice ex", ex.getCode()+ex.getMessage());
                                connectFindDevice();
                                countError++;
                            } else {
                                WalletUtil.Toast(context, "手环连接失败");
                                stopSearch();
                            }
                        }
                    });
                }

            });
        }

    }

    /**
     * Locks the UI before starting: the flag blocks back navigation, and the button is disabled
     * and greyed out so a second tap cannot start another read.
     */
    public void startSearch(){
        boolSearchBluetooth=true;

        recharge_redring_comment.setText(R.string.wallet_first_read_ring);
        wallet_button_sycn.setText("正在连接手环...");
        wallet_button_sycn.setClickable(false);
        wallet_button_sycn.setBackground(getResources().getDrawable(R.drawable.rounded_gray_wallet));
        doCardAndCardMoney();
    }
    /**
     * Undoes startSearch; every failure path calls it so the button is clickable again.
     */
    public void stopSearch(){
        gf2.setPaused(true);
        recharge_redring_comment.setText(R.string.wallet_recharge_redring_com4);
        boolSearchBluetooth=false;
        wallet_button_sycn.setText("搜索手环");
        wallet_button_sycn.setClickable(true);
        wallet_button_sycn.setBackground(getResources().getDrawable(R.drawable.rounded_change_wallet));
    }
    @Override
    public void onBackPressed() {
        // Back is ignored while a search is under way; otherwise the activity is finished.
        if(boolSearchBluetooth){
            WalletUtil.Toast(this,"正在搜索手环，请耐心等待");
        }else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * cardType is passed unchanged to each retry; the callers here always pass 1.
     */
    public void connectBleSdkForIdcard(final Integer cardType){
        final Context context = BaiduWalletrRechargeActivity.this;
        resultDeviceAll.getCardNo(cardType, new QuinticCallback<String>() {
            @Override
            public void onComplete(final String resultInt) {
                super.onComplete(resultInt);
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The card number is cached in the field and in preferences so later
                        // searches skip this read; the balance read then follows.
                        deviceCardId=""+resultInt;
                        Log.e("cardid=",deviceCardId);
                        SharedPreferences sharedPreferences_Account_Setting = getSharedPreferences("cn.quatevia_preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences_Account_Setting.edit();
                        editor.putString("deviceCardId", resultInt);
                        editor.commit();
                        connectBleSdkForOtherMoney();
                    }
                });
            }

            @Override
            public void onError(final QuinticException ex) {
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(countError<2) {
                            Log.d("connectSDKSycnWalkData ex",ex.getCode()+"");
                            connectBleSdkForIdcard(cardType);
                            countError++;
                        }else{
                            WalletUtil.Toast(context, "手环连接失败");
                            stopSearch();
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

    public void connectBleSdkForOtherMoney(){
        final Context context = BaiduWalletrRechargeActivity.this;
        // Last step of the chain; it reads the balance for card type 1.
        resultDeviceAll.getBalance(1, new QuinticCallback<BigDecimal>() {
            @Override
            public void onComplete(final BigDecimal resultInt) {
                super.onComplete(resultInt);
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // BigDecimal's string form is stored. The intent carries no extras, so the
                        // balance reaches the payment screen only through the preferences entry.
                        deviceOtherMoney= ""+String.valueOf(resultInt);
                            SharedPreferences sharedPreferences_Account_Setting = getSharedPreferences("cn.quatevia_preferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences_Account_Setting.edit();
                            editor.putString("deviceOtherMoney", "" + String.valueOf(resultInt));
                            editor.commit();
                            // An analytics event is logged before moving on; finish() then removes
                            // this screen so back does not return to the read.
                            MobclickAgent.onEvent(BaiduWalletrRechargeActivity.this, "Baidu_recharge_click", "百度充值第一步获取余额");
                            Intent intent = new Intent(BaiduWalletrRechargeActivity.this, BaiduWalletrRechargePayingActivity.class);
                            startActivity(intent);
                            finish();
                    }
                });
            }

            @Override
            public void onError(final QuinticException ex) {
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (countError < 2) {
                            Log.d("connectSDKSycnWalkData ex", ex.getCode() + "");
                            countError++;
                            connectBleSdkForOtherMoney();
                        } else {
                            stopSearch();
                            WalletUtil.Toast(context, "手环连接失败");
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
    public void errorDoing(Context context,QuinticException ex,final String errorType) {
    }
    /**
     * Sends fixed business and content-type parameters plus the device user-agent. The response
     * comes back through getMessage with this same URL string, which is what getMessage matches
     * on.
     */
    public void walletCms() {
        Map<String, Object> params=new HashMap<String, Object>();
    params.put("bizType","1003000");
        params.put("subBizType","1003001");
        params.put("returnType","2");
        params.put("contentType","CMS_SDK_BLUETOOTH_ADVERTISEMENT");
        params.put("ua", WalletUtil.getUA(this));
        new Protocol(this, "https://chong.baidu.com/ebbp/nologin/ajax/pubTransCardCms", params, this);
    }
}
