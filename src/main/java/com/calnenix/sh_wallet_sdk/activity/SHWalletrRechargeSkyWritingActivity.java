/*
 * Drives a two-stage card write over Bluetooth: the issue (open-card) order is written first, then
 * the recharge order, each with a timed progress bar on screen. Device values are read from shared
 * preferences when the view is built, and the main order is taken from the application object.
 * When the issue step returns a card id, the id is saved and sent to the bind endpoint, and the
 * recharge step starts at once. A true recharge result opens the finish screen. Each stage has its
 * own retry dialog that either repeats that stage or closes the activity, and both progress
 * runnables share one Handler, bar and label.
 */
package com.calnenix.sh_wallet_sdk.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melrevik.tsm.business.bean.BusinessOrder;
import cn.com.melrevik.tsm.business.bean.MainOrder;
import cn.com.melrevik.tsm.business.enums.EnumBusinessOrderType;

import com.calnenix.baiduwallet.activity.R;
import com.calnenix.baiduwallet.application.SapiApplication;
import com.calnenix.baiduwallet.network.Constant;
import com.calnenix.baiduwallet.network.Protocol;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.FoxDialogInterface;
import com.calnenix.sh_wallet_sdk.fmsh.BluetoothManager;
import com.calnenix.sh_wallet_sdk.fmsh.FmshBluetoothAysncTask;

import java.util.HashMap;
import java.util.Map;

/***
 * 上海充值的界面
 */
public class SHWalletrRechargeSkyWritingActivity extends Activity implements
        View.OnClickListener, Protocol.CallBack {
    private LinearLayout title_left;
    private TextView title_text;
    private LinearLayout title_right_button_linear;
    private TextView title_right;
    TextView sky_write_progress_comment;
    private TextView wallet_money_reloading;
    private TextView wallet_money_pic_web;
    private TextView devicecard_id;
    private TextView devicecard_city;
    private TextView devicecard_othermoney;
    private TextView recharge_notice_id;
    ProgressBar progressBar;
    private TextView title_left_botton1;
    private TextView title_left_botton2;
    private RelativeLayout recharge_pay_rel1_id;
    private RelativeLayout recharge_pay_rel2_id;
    private TextView recharge_tips_id;
    /**
     * Bluetooth device address read from the deviceAddress preference key; it is sent as
     * deviceAddress in the bind request.
     */
    private String blindDeviceId;
    private String deviceSerial;
    private String deviceCardId;
    private String deviceCity;
    private String deviceOtherMoney;
    ProgressBar sky_write_progress1;
    /**
     * Set by the order scan in writeOpenCard; when several orders share a type, the last one in
     * the list wins.
     */
    BusinessOrder rechargeBusinessOrder = null;
    BusinessOrder opencardBusinessOrder = null;
    private MainOrder mainOrder;
    /**
     * Created on the thread that builds the activity, so both progress runnables run on that
     * thread's looper and can update views.
     */
    final Handler writehandler = new Handler();
    TextView wallet_button_sycn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_sky_write_recharge_activity);
        // Building the view also starts the open-card write, so the first stage begins as soon as
        // the screen is created.
        intview();
    }

    private void intview() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar3);
        title_left_botton1 = (TextView) findViewById(R.id.title_left_botton1);title_left_botton1.setVisibility(View.GONE);
        title_left_botton2 =(TextView)findViewById(R.id.title_left_button2);title_left_botton2.setVisibility(View.GONE);
        title_left = (LinearLayout) findViewById(R.id.title_left_botton);
        title_left.setOnClickListener(this);
        title_right_button_linear =(LinearLayout)findViewById(R.id.title_right_button_linear);
        title_right_button_linear.setOnClickListener(this);
        title_right = (TextView) findViewById(R.id.title_right_button1);title_right.setVisibility(View.GONE);
        title_text = (TextView) findViewById(R.id.title_middle_textview);
        title_text.setText("开卡");
        ImageView sky_image_write_id = (ImageView) findViewById(R.id.sky_image_write_id);
        sky_image_write_id.setImageBitmap(WalletUtil.getImageViewBitmap(SHWalletrRechargeSkyWritingActivity.this, R.drawable.writing_open_card));
        TextView sky_write_notice_id=(TextView)findViewById(R.id.sky_write_notice_id);
        SapiApplication sapiApplication = (SapiApplication) getApplication();
        // The notice text comes from the application's comment map; a missing key yields null,
        // which the TextView shows as empty text.
        String air_write_comment = (String) sapiApplication.commentMap.get("air_write_comment");
        sky_write_notice_id.setText(air_write_comment);
        sky_write_progress_comment = (TextView)findViewById(R.id.sky_write_progress_comment);
        sky_write_progress1=(ProgressBar)findViewById(R.id.sky_write_progress1);
        sky_write_progress1.setMax(100);
        // The bar starts at 1 of 100, matching the starting value of process.
        sky_write_progress1.setProgress(1);
        // Each key defaults to an empty string, so absent values go into the bind request as empty
        // strings.
        SharedPreferences sp = getSharedPreferences("cn.quatevia_preferences", MODE_APPEND);
        blindDeviceId = sp.getString("deviceAddress","");
        deviceSerial = sp.getString("deviceSerial","");
        deviceCardId = sp.getString("deviceCardId","");//开卡成功返回返回cardId
        deviceOtherMoney = sp.getString("deviceOtherMoney","");
        deviceCity = sp.getString("deviceCity","");
        writeOpenCard();
    }

    /**
     * Empty body: neither the system back key nor the title-left button that calls this leaves the
     * screen. Only the finish calls in the dialogs and the success path close it.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        if (v.equals(title_left)) {
            onBackPressed();
        }
    }

    @Override
    public void getMessage(String infomation, String url) {
        // Only the bind response is handled, and only by logging it; recharge starts without
        // waiting for this reply.
        if(url.equals("https://api001.wallet.example/wallet-web/wallet/bind") && infomation != null){
            Log.i("NetApi.BIND_WALLET_INFO", infomation);
        }
    }


    public void writeOpenCard(){
        //开始激活卡片
        process =1;//当前进度
        writehandler.post(runnable);//进度条Runnable
        SapiApplication application = (SapiApplication)getApplicationContext();
        mainOrder = application.mainOrder;
        // Bluetooth login is initialised on every call, including retries.
        BluetoothManager.initLoginFmsh(getApplicationContext(),null);//初始化蓝牙登录
        //订单信息的分解
        for (BusinessOrder businessOrder : mainOrder.getBusinessOrders()) {
            EnumBusinessOrderType businessOrderType = businessOrder.getBusinessOrderType();
            if (businessOrderType == EnumBusinessOrderType.ORDER_TYPE_RECHARGE) {
                rechargeBusinessOrder = businessOrder;
            }else if(businessOrderType == EnumBusinessOrderType.ORDER_TYPE_ISSUE){
                opencardBusinessOrder = businessOrder;
            }
        }
        //如果开卡订单号存在，则进行开卡操作
        if(opencardBusinessOrder != null){
            Map<String, Object> params = new HashMap<String, Object>();
            // Event 17 is sent with the issue order number; the callback treats the result as the
            // card id string.
            params.put(Constant.EVENT_ID, 17);
            params.put(Constant.ORDER_NO, opencardBusinessOrder.getOrder());
            Log.e("开卡订单号",BluetoothManager.bytesToHex(opencardBusinessOrder.getOrder()));
            new FmshBluetoothAysncTask(new FmshBluetoothAysncTask.FmshCallBackUI() {
                @Override
                public void fmshExcuteUI(Object result) {
                    if(result != null){
                        // The animation stops as soon as any result arrives, even if it has not
                        // reached 100.
                        writehandler.removeCallbacks(runnable);
                        String faceId = (String)result;
                        // A non-null but empty card id shows the failure text and then offers the
                        // retry dialog. A null result goes to exceptionDialog directly.
                        if(faceId != null && !faceId.equals("")){//开卡成功，充值
                            // The card id is saved and the bind request is made before the
                            // recharge step is launched; the bind reply is not awaited.
                            readSuccesMoneyAndCardID(faceId);//把读取成功的数据上传服务器一次钱包的信息,然后直接充值
                            sky_write_progress1.setProgress(100);
                            sky_write_progress_comment.setText("激活卡片成功（100%），马上开始充值");
                            writeRechargeCard();//充值卡片
                        }else{
                            sky_write_progress_comment.setText("激活卡片失败");
                            exceptionDialog();
                        }
                    }else{//开卡失败提示错误信息：
                            exceptionDialog();
                    }
                }
            }, this).execute(params);
        }
    }


    int process = 1;//激活进度
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each tick shows process percent and reposts itself after 625 ms. Starting at 1, 100%
            // is shown after 99 ticks, about 61.9 s. The next tick sees 101 and stops reposting.
            if(process <= 100){
                sky_write_progress1.setProgress(process);
                sky_write_progress_comment.setText("激活卡片（"+process+"%）");
                writehandler.postDelayed(this,625);
                process = process+1;
            }
        }
    };

    public void readSuccesMoneyAndCardID(String faceID){//把读取成功的数据上传服务器一次钱包的信息
        deviceCardId = faceID;
        SharedPreferences sp = getSharedPreferences("cn.quatevia_preferences",Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("deviceCardId", deviceCardId);
        // commit writes synchronously, so the new card id is stored before the bind request is
        // built.
        editor.commit();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("accessToken", WalletUtil.getToken(SHWalletrRechargeSkyWritingActivity.this));
        map.put("deviceAddress", blindDeviceId);
        map.put("deviceSerial", deviceSerial);
        map.put("cardSerial", deviceCardId);
        map.put("type", "2");
        Map<String, Object> paramsSH = new HashMap<String, Object>();
        // The request fields are nested under the single key SHANGHAI_OTHER_POST.
        paramsSH.put("SHANGHAI_OTHER_POST", map);
        // This activity is passed as the callback, so the reply comes back through getMessage with
        // this same URL.
        new Protocol(SHWalletrRechargeSkyWritingActivity.this, "https://api001.wallet.example/wallet-web/wallet/bind", paramsSH, this);//向服务器提交卡制
    }


    int processRecharge = 1;//充值进度
    public void writeRechargeCard(){//充值卡片
        processRecharge = 1;
        // Posted before the null check, so the animation runs even when no recharge order exists.
        writehandler.post(runnableRecharge);//进度条Runnable
        if(null!=rechargeBusinessOrder){
            Map<String, Object> params = new HashMap<String, Object>();
            // Event 12 goes with the recharge order number; the callback treats the result as a
            // Boolean.
            params.put(Constant.EVENT_ID, 12);
            params.put(Constant.ORDER_NO, rechargeBusinessOrder.getOrder());
            Log.e("充值订单号",BluetoothManager.bytesToHex(rechargeBusinessOrder.getOrder()));
            new FmshBluetoothAysncTask(new FmshBluetoothAysncTask.FmshCallBackUI() {
                @Override
                public void fmshExcuteUI(Object result) {
                    if(null != result){
                        writehandler.removeCallbacks(runnableRecharge);//进度条Runnable
                        Boolean writeBool = (Boolean)result;
                        // Only true shows success and moves on to the finish screen. With false,
                        // the retry dialog is offered.
                        if(writeBool){
                            sky_write_progress1.setProgress(100);
                            sky_write_progress_comment.setText("充值成功（100％）");
                            Intent intent = new Intent(SHWalletrRechargeSkyWritingActivity.this,SHWalletWritecardSkyFinishActivity.class);
                            startActivity(intent);
                            // finish removes this screen so the finish activity is not stacked
                            // above it.
                            finish();
                        }else{
                            exceptionDialogRecharge();//充值失败
                        }
                    }else{
                        exceptionDialogRecharge();//充值失败
                    }
                }
            },this).execute(params);
        }
    }
    //充值进度的runnable
    Runnable runnableRecharge = new Runnable() {
        @Override
        public void run() {
            // Steps of 2 every 250 ms show 1, 3, …, 99 over 49 reposts, about 12.25 s. The tick
            // that would show 101 stops, so 100% appears only from the success branch.
            if(processRecharge <= 100){
                sky_write_progress1.setProgress(processRecharge);
                sky_write_progress_comment.setText("充值进度（"+processRecharge+"%）");
                writehandler.postDelayed(this,250);
                processRecharge = processRecharge+2;
            }
        }
    };

    /**
     * Failure path for the open-card stage. OK repeats the whole stage, including Bluetooth init
     * and the order scan, and cancel closes the activity.
     */
    public  void exceptionDialog(){
        // Needed because the null-result path reaches this method without having removed the
        // open-card runnable.
        writehandler.removeCallbacks(runnable);//进度条Runnable
        FoxDialogInterface.commonnDialog("提示", "您的本次写卡可能由于蓝牙或者网络不良或者系统不稳定导致写卡失败，需要重新尝试一次吗？", "确定", "取消", this, new FoxDialogInterface.CallBackDialog(){
            @Override
            public void handleDialogResultOk(DialogInterface dialog, int which) {
                writeOpenCard();
            }

            @Override
            public void handleDialogResultCancle(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    /**
     * OK repeats only the recharge write with the stored recharge order; the card is not issued
     * again.
     */
    public  void exceptionDialogRecharge(){
        // The null-result path of the recharge callback relies on this call to stop its animation.
        writehandler.removeCallbacks(runnableRecharge);//进度条Runnable
        FoxDialogInterface.commonnDialog("提示", "您的本次写卡可能由于蓝牙或者网络不良或者系统不稳定导致写卡失败，需要重新尝试一次吗？", "确定", "取消", this, new FoxDialogInterface.CallBackDialog(){
            @Override
            public void handleDialogResultOk(DialogInterface dialog, int which) {
                writeRechargeCard();
            }

            @Override
            public void handleDialogResultCancle(DialogInterface dialog, int which) {
                finish();
            }
        });
    }



}
