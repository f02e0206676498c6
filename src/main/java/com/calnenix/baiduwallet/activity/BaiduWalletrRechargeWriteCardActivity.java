/*
 * Runs the card-writing step of a wallet recharge. It asks the order service for card
 * instructions, sends them packet by packet to a smart card inside a Bluetooth wristband, and
 * reports each round's card replies back to the service until it answers with the instruction
 * "0000". Every server reply arrives in getMessage, which branches on the request URL: the
 * order-status reply drives polling, and the discharge reply either asks for more polling or
 * delivers a new batch of APDU packets. The wristband is searched for and powered on only in the
 * first round; later rounds reuse resultDeviceAll. The per-round fields are reset in getMessage
 * and filled by Bluetooth callbacks posted to the main thread, and one countError budget is shared
 * by search, power-on and transmit retries.
 */
package com.calnenix.baiduwallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnenix.baiduwallet.network.Constant;
import com.calnenix.baiduwallet.network.Protocol;
import com.calnenix.baiduwallet.network.WalletUtil;
import com.calnenix.baiduwallet.util.APDUModle;
import com.calnenix.baiduwallet.util.ContactApduUtil;
import com.calnenix.baiduwallet.util.DialogUtil;
import com.calnenix.baiduwallet.util.GifView;
import com.calnenix.baiduwallet.util.QuinticBleAPISdk;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class BaiduWalletrRechargeWriteCardActivity extends Activity implements View.OnClickListener,
        Protocol.CallBack {
    private LinearLayout title_left;
    private TextView title_text, title_right, title_left_botton1, title_left_botton2,
            recharge_redring;
    /**
     * Gates onBackPressed; it only becomes true after the wristband search has failed past the
     * retry budget, so leaving during a normal write is refused.
     */
    private Boolean boolSearchBluetooth = false;
    PowerManager powerManager = null;
    /**
     * Full wake lock that keeps the screen on. It is acquired in onResume and released in onPause,
     * so the two calls must stay paired.
     */
    PowerManager.WakeLock wakeLock = null;
    private String blindDeviceId, deviceSerial, deviceCardId, orderNum, deviceOtherMoney;
    /**
     * Wristband found in the first round, kept here so that later discharge rounds can transmit
     * without searching again.
     */
    private QuinticDevice resultDeviceAll;
    /**
     * Number of discharge replies that carried packets. updateProcess uses it to place each round
     * in its own third of the progress bar.
     */
    private Integer sendServerCount = 0;
    /**
     * Non-empty when the screen was opened for an earlier unfinished recharge; only the panel
     * layout depends on it.
     */
    private String unFinish = null;
    Boolean boolFirstWrite = true;
    /**
     * Packets of the current round, keyed from 0 upward by apduMapIndex. Each new discharge reply
     * replaces the map.
     */
    Map<Integer, APDUModle> mApduModles = null;
    /**
     * Index of the next packet to send. It is reset to 0 for each discharge reply and increased
     * only after a packet's reply has been handled.
     */
    Integer apduMapIndex = 0;
    private GifView gif_writecard;
    /**
     * True until connectFindDevice first runs. getMessage uses it to decide between searching and
     * powering on, or writing straight to the cached device.
     */
    private Boolean firstPowrOn = true;
    /**
     * Order details from the last discharge reply, passed as JSON to the result screen.
     */
    private Map<String, Object> billOrderInfoDto = null;
    /**
     * Result code from the last discharge reply. Every exit to the result screen forwards this
     * value, including Bluetooth failure exits.
     */
    String resultNumCode = null;
    private String instructionNo = null;
    /**
     * Count of order-status polls that did not report status "22"; after three, the retry dialog
     * is shown instead.
     */
    private Integer unHanderNum = 0;
    /**
     * Set when apduMapIndex reaches the packet count, signalling that the round's replies are
     * complete and can be sent back.
     */
    private Boolean boolFinishNum = false;
    private String returnOrderStr = "";
    /**
     * These four strings collect the current round's card replies for the next discharge request;
     * getMessage clears them whenever any reply arrives.
     */
    String apduPacToNextServer = "";
    String apduOrderNumToNextServer = "";
    String apduPacLenToNextServer = "";
    String apduSeqToNextServer = "";
    ProgressBar progressBar;
    /**
     * Shared retry counter for device search, power-on and transmission. It is never reset here,
     * so three failures in total, at any stage, exhaust it.
     */
    Integer countError = 0;
    private String errorMsgContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_writecard_recharge_activity);
        // 保持屏幕亮度
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        intview();
    }

    private void intview() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar3);

        Intent intent = getIntent();
        orderNum = intent.getStringExtra("orderNo");

        unFinish = intent.getStringExtra("UN_FINISH");

        // An unfinished-order launch hides the recharge image and shows the pending amount and
        // time taken from the intent extras.
        if (WalletUtil.isNotNullAndEmpty(unFinish)) {
            String money = intent.getStringExtra("UN_FINISH_MONEY");
            String time = intent.getStringExtra("UN_FINISH_TIME");

            RelativeLayout recharge_img_rel = (RelativeLayout) this
                    .findViewById(R.id.recharge_img_rel);
            recharge_img_rel.setVisibility(View.GONE);

            LinearLayout unfinish_line = (LinearLayout) this.findViewById(R.id.recharge_unfinish_line);
            unfinish_line.setVisibility(View.VISIBLE);

            TextView card_unfinish_money = (TextView) this.findViewById(R.id.card_unfinish_money);
            card_unfinish_money.setText(money + "元(待充值)");

            TextView card_unfinish_time = (TextView) this.findViewById(R.id.card_unfinish_time);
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

        LinearLayout skyProcessLine = (LinearLayout) findViewById(R.id.sky_process_line);
        skyProcessLine.setVisibility(View.GONE);

        title_text.setText("写卡");

        recharge_redring = (TextView) findViewById(R.id.recharge_redring);

        // The bound wristband address and the card id come from shared preferences. The card id is
        // sent as cardNo in every discharge request.
        SharedPreferences sp = getSharedPreferences("cn.quatevia_preferences", Context.MODE_APPEND);
        blindDeviceId = sp.getString("deviceAddress", "");
        deviceSerial = sp.getString("deviceSerial", "");
        deviceCardId = sp.getString("deviceCardId", "");
        deviceOtherMoney = sp.getString("deviceOtherMoney", "");
        // The first discharge request carries only the order number, which asks the service for
        // the first instruction batch. Without an order number, nothing starts.
        if (WalletUtil.isNotNullAndEmpty(orderNum))
            dischargePayWallet(orderNum, null, null, null, null, null);
        LinearLayout unconnect_ring_help_line_Id = (LinearLayout) BaiduWalletrRechargeWriteCardActivity.this
                .findViewById(R.id.unconnect_ring_help_line_Id);

        // Help link: opens the web view with the access token from the app's keyed preferences
        // file.
        unconnect_ring_help_line_Id.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaiduWalletrRechargeWriteCardActivity.this,
                        BaiduWalletWebviewActivity.class);
                String accessToken = BaiduWalletrRechargeWriteCardActivity.this.getSharedPreferences(
                        Constant.getSharedFileKeyName(BaiduWalletrRechargeWriteCardActivity.this),
                        Context.MODE_PRIVATE).getString("accessToken", "");
                intent.putExtra("title", "常见问题");
                intent.putExtra("url", "http://api001.walletfaq.example/web/wallet/faq");
                intent.putExtra("accessToken", accessToken);
                startActivity(intent);
            }
        });
    }

    /**
     * Exit used when the user gives up after polling fails: it opens the result screen with empty
     * instruction, code and message, then closes this screen.
     */
    public void unHandleOrder() {
        Intent intent = new Intent(BaiduWalletrRechargeWriteCardActivity.this,
                BaiduWalletWritecardFinishActivity.class);
        intent.putExtra("orderNo", orderNum);
        intent.putExtra("instructionNo", "");
        intent.putExtra("resultNumCode", "");
        intent.putExtra("errorMsgContent", "");
        startActivity(intent);
        finish();
    }

    /**
     * Retry dialog. Confirm resets the poll counter and polls the order status again; cancel
     * leaves through unHandleOrder.
     */
    private void onerrordialog() {
        DialogUtil.alertDialogDelete(BaiduWalletrRechargeWriteCardActivity.this,
                R.string.prompt, R.string.confirm, R.string.cancel, R.string.wallet_exception_try_again,R.string.wallet_ykt_unwalk_content_comment,
                new DialogUtil.DialogUtilCallBack() {
                    @Override
                    public void okFuncBack() {
                        unHanderNum = 0;
                        getOrderDetailInfo(orderNum);
                    }

                    @Override
                    public void cancleFuncBack() {
                      unHandleOrder();

                    }
                });
    }

    @Override
    public void getMessage(String infomation, String url) {
        progressBar.setVisibility(View.GONE);
        apduPacToNextServer = "";
        apduOrderNumToNextServer = "";
        apduPacLenToNextServer = "";
        apduSeqToNextServer = "";
        boolFinishNum = false;
        // Order-status reply: status "22" means the order is ready for discharge. Any other status
        // is polled again after 1000 ms, at most three times, so about three seconds of waiting,
        // before the dialog appears.
        if (url.equals("https://chong.baidu.com/ebbp/query/ajax/orderInfo/billQueryDetail")) {
            if (WalletUtil.isNotNullAndEmpty(infomation)) {
                Gson gson = new Gson();
                Map<String, Object> orderMap = gson.fromJson(infomation,
                        new TypeToken<Map<String, Object>>() {
                        }.getType());
                Map<String, Object> orderMap2 = (Map<String, Object>) orderMap.get("content");

                String orderStatus = (String) orderMap2.get("orderStatus");
                // An empty reply goes straight to the dialog, without using up the poll counter.
                if (!"22".equals(orderStatus)) {
                    if (unHanderNum < 3) {
                        unHanderNum++;
                        new Handler(getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getOrderDetailInfo(orderNum);
                            }
                        }, 1000);
                    } else {
                        onerrordialog();
                    }
                } else {
                    dischargePayWallet(orderNum, null, null, null, null, null);
                }

            } else {
                onerrordialog();
            }
        }
        if (url.equals("https://chong.baidu.com/ebbp/ajax/order/discharge")) {
            if (WalletUtil.isNotNullAndEmpty(infomation)) {
                Gson gson = new Gson();
                Map<String, Object> orderMap = gson.fromJson(infomation,
                        new TypeToken<Map<String, Object>>() {
                        }.getType());
                String instruction = null;
                String apduordernum = null;
                String apdupaclen = null;
                String apduseq = null;
                // Fields are read only from a non-empty reply. With an empty map, instruction
                // stays null and the round below runs with null packet parameters.
                if (WalletUtil.isNotNullAndEmpty(orderMap) && orderMap.size() > 0) {
                    Map<String, Object> orderMap2 = (Map<String, Object>) orderMap.get("content");
                    String ret = (String) orderMap.get("ret");

                    // Return code "6000010" makes the client check the order status first; the
                    // status reply then starts a new discharge once status is "22".
                    if ("6000010".equals(ret)) {
                        getOrderDetailInfo(orderNum);
                        return;
                    }
                    sendServerCount++;

                    apduMapIndex = 0;

                    billOrderInfoDto = (Map<String, Object>) orderMap2.get("billOrderInfoDto");
                    resultNumCode = (String) orderMap2.get("resultNumCode");
                    errorMsgContent = (String)orderMap2.get("resultMsg");
                   
                    apduordernum = (String) orderMap2.get("apduOrderNum");
                    apdupaclen = (String) orderMap2.get("apduPacLen");
                    apduseq = (String) orderMap2.get("apduSeq");
                    instruction = (String) orderMap2.get("instruction");
                    String apduPacNo = (String) orderMap2.get("apduPacNo");
                    instructionNo = instruction;
                    // The packet number and order number are echoed back in the next request.
                    // Length and sequence are rebuilt from the card replies in setSeqAndSeqLength.
                    apduPacToNextServer = apduPacNo;
                    apduOrderNumToNextServer = apduordernum;
                }
                // Any instruction other than "0000" carries packets for the card. The first round
                // searches for and powers on the wristband; later rounds write directly to the
                // device kept in resultDeviceAll.
                if (!"0000".equals(instruction)) {
                    final String instructionFinal = instruction;
                    mApduModles = new APDUModle()
                            .getApduModles(apduordernum, apdupaclen, apduseq);
                    if (mApduModles != null && mApduModles.size() > 0) {

                        if (firstPowrOn) {
                            connectFindDevice(instructionFinal);
                        } else {
                            connectBlutoothWriteCard(instructionFinal, resultDeviceAll);
                        }
                    } else {
                      // If no packets could be built from the reply, the instruction is sent back
                      // without packet fields, which asks the service for the next step.
                      dischargePayWallet(orderNum, instruction, null, null, null, null);
                    }

                } else {
                    // Instruction "0000" ends the write: the progress text shows 100% and the
                    // result screen opens.
                    recharge_redring.setText(getResources().getString(
                            R.string.wallet_recharge_redring_com2)
                            + "(100%)");
                    toFinishWriteCardActivity(resultNumCode);
                }
            } else {
                // An empty discharge reply aborts the screen with an error toast.
                toFinishException();
            }

        }
    }

    public void toFinishException() {
        finish();
        WalletUtil.ToastTime(this, "对不起，充值发送异常");
    }

    /**
     * Serialises the last order details with Gson, logs the analytics event for this recharge
     * step, and hands the order, instruction, result code and message to the result screen before
     * closing this one.
     */
    public void toFinishWriteCardActivity(String resultNumCode) {
        Gson gson = new Gson();
        String mapJson = gson.toJson(billOrderInfoDto);
        MobclickAgent.onEvent(BaiduWalletrRechargeWriteCardActivity.this, "Baidu_recharge_click", "百度充值第四步写卡");
        Intent intent = new Intent(BaiduWalletrRechargeWriteCardActivity.this,
                BaiduWalletWritecardFinishActivity.class);
        intent.putExtra("FinishOrdermapJson", mapJson);
        intent.putExtra("orderNo", orderNum);
        intent.putExtra("instructionNo", instructionNo);
        intent.putExtra("resultNumCode", resultNumCode);
        intent.putExtra("errorMsgContent", errorMsgContent);
        startActivity(intent);

        finish();
    }

    public void connectFindDevice(final String instructionFinal) {
        // Cleared at once, so any later discharge round goes straight to connectBlutoothWriteCard
        // even if this search is still running.
        firstPowrOn = false;
        // A device cached statically by an earlier search is reused without scanning; a new search
        // result is stored back in that cache.
        if (WalletUtil.isNotNullAndEmpty(QuinticBleAPISdk.resultDevice)) {
            resultDeviceAll = QuinticBleAPISdk.resultDevice;
             connectBlutoothPowerOn(resultDeviceAll, instructionFinal);
        } else {
            QuinticDeviceFactory quinticDeviceFactory = QuinticBleAPISdk
                    .getInstanceFactory(BaiduWalletrRechargeWriteCardActivity.this);
            final Activity activity = BaiduWalletrRechargeWriteCardActivity.this;
            quinticDeviceFactory.findDevice(blindDeviceId, new QuinticCallback<QuinticDevice>() {
                @Override
                public void onComplete(QuinticDevice resultDevice) {
                    super.onComplete(resultDevice);
                    resultDeviceAll = resultDevice;
                    
                    QuinticBleAPISdk.resultDevice = resultDeviceAll;
                    connectBlutoothPowerOn(resultDevice, instructionFinal);
                }

                @Override
                public void onError(QuinticException ex) {
                    // Each failure searches again until the shared countError reaches 3. After
                    // that, the animation pauses and boolSearchBluetooth allows the user to go
                    // back.
                    if (countError < 3) {
                        Log.d("connectFindDevice ex", ex.getCode() + ex.getMessage());
                        connectFindDevice(instructionFinal);
                        countError++;

                    } else {
                        WalletUtil.Toast(activity, "手环连接失败");
                        gif_writecard.setPaused(true);
                        boolSearchBluetooth = true;
                    }
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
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
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is refused until the search has failed. After that it returns to the paying screen
        // and closes this one.
        if (!boolSearchBluetooth) {
            WalletUtil.Toast(this, "正在搜索手环，请耐心等待");
        } else {
            super.onBackPressed();
            Intent intent = new Intent(BaiduWalletrRechargeWriteCardActivity.this,
                    BaiduWalletrRechargePaying2Activity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Builds the discharge request. The four packet fields are added only when apduPacNo is
     * non-empty, so the first call and the instruction-only retry send just the order, card and
     * instruction. The login cookie comes from shared preferences.
     */
    public void dischargePayWallet(String orderNo, String instruction, String apduPacNo,
            String apduOrderNum, String apduPacLen, String apduSeq) {
        progressBar.setVisibility(View.VISIBLE);
        SharedPreferences sp = BaiduWalletrRechargeWriteCardActivity.this.getSharedPreferences(
                "cn.quatevia_preferences", Context.MODE_APPEND);
        String SESSION_BDUSS = sp.getString("SESSION_BDUSS", "");
        sp.getString("SESSION_PTOKEN", "");

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bizType", "1003000");
        params.put("subBizType", "1003001");

        params.put("orderNo", orderNo);
        params.put("cardNo", deviceCardId);
        if (WalletUtil.isNotNullAndEmpty(instruction)) {
            params.put("instruction", instruction);
        }
        if (WalletUtil.isNotNullAndEmpty(apduPacNo)) {
            params.put("apduPacNo", apduPacNo);
            params.put("apduOrderNum", apduOrderNum);
            params.put("apduPacLen", apduPacLen);
            params.put("apduSeq", apduSeq);
        }
        params.put("returnType", "2");
        params.put("mobileType", "2");
        params.put("ua", WalletUtil.getUA(BaiduWalletrRechargeWriteCardActivity.this));
        params.put("Cookie", "BDUSS=" + SESSION_BDUSS);

        // The Protocol object carries the request, and the reply is delivered to getMessage with
        // the discharge URL.
        new Protocol(BaiduWalletrRechargeWriteCardActivity.this,
                "https://chong.baidu.com/ebbp/ajax/order/discharge", params, this);

    }

    // 到头式报文分析处理
    public void setSeqAndSeqLength(APDUModle aPDUModle, byte[] resBuffer) {

        // 解析收到的文件
        String apduContactValue = ContactApduUtil.getLVApduOnce(aPDUModle, resBuffer);

        // 取得长度和seq
        if (WalletUtil.isNotNullAndEmpty(apduContactValue)) {
            // The parsed reply is "length,sequence". Sequences are joined and lengths summed
            // across the round; for example, replies "12,01" then "8,02" give a sequence of "0102"
            // and a length of "20". An empty length counts as 0.
            String[] apduArray = apduContactValue.split(",");
            apduSeqToNextServer = apduSeqToNextServer + apduArray[1];
            apduPacLenToNextServer = (Integer.valueOf(apduPacLenToNextServer.equals("") ? "0"
                    : apduPacLenToNextServer) + Integer.valueOf(apduArray[0].equals("") ? "0"
                    : apduArray[0])) + "";
        }

    }

    /**
     * Each server round is given a third of the bar, and each packet within it an integer share,
     * everyVal. For example, with 4 packets everyVal is 100/12 = 8, so in round 2 before packet 2
     * the bar shows 33 + 16 = 49%. With more than 33 packets, everyVal is 0 and the bar moves only
     * per round.
     */
    public void updateProcess() {

        Integer everyVal = 100 / (mApduModles.size() * 3);
        recharge_redring.setText(getResources().getString(R.string.wallet_recharge_redring_com2)
                + "("
                + (((this.sendServerCount - 1) * 100 / 3 + everyVal
                        * BaiduWalletrRechargeWriteCardActivity.this.apduMapIndex))
                + "%)");
    }

    public void connectBlutoothWriteCard(final String instructionServer,
            final QuinticDevice resultDevice) {

        Log.e("蓝牙开始写长包，第" + apduMapIndex + "个短包开始：", "蓝牙开始写长包，第" + apduMapIndex + "个短包开始：");
        final Activity activity = BaiduWalletrRechargeWriteCardActivity.this;
        // Sends one packet per call; the next packet is sent from the completion callback, so
        // transmissions never overlap.
        final APDUModle aPDUModle = mApduModles.get(apduMapIndex);

        // The packet's hex text is turned into bytes for the card.
        byte[] orderByte = APDUModle.stringToBytes(aPDUModle.mModelValue);
        
        resultDevice.smartCardTransmission(orderByte, new QuinticCallback<byte[]>() {

            @Override
            public void onComplete(final byte[] resultInt) {
                super.onComplete(resultInt);
                // Handling moves to the main thread, where the reply is folded into the round's
                // buffers, progress is updated with the pre-increment index, and the index then
                // advances.
                new Handler(activity.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        setSeqAndSeqLength(aPDUModle, resultInt);
                        updateProcess();

                        apduMapIndex++;
                        if (BaiduWalletrRechargeWriteCardActivity.this.apduMapIndex == mApduModles
                                .size()) {
                            boolFinishNum = true;
                        }
                        Log.e("蓝牙返回指令：smartCardTransmission complete",
                                APDUModle.bytesToHex(resultInt));
                        // When the round's last packet is answered, a non-"0000" instruction sends
                        // the collected replies in the next discharge request; otherwise the card
                        // is powered off. An unfinished round sends the next packet.
                        if (boolFinishNum) {
                            // 如果指令为0000代表指令返回指令结束
                            if (!"0000".equals(instructionServer)) {
                                final String instruction = instructionServer;
                                dischargePayWallet(orderNum, instruction, apduPacToNextServer,
                                        apduOrderNumToNextServer, apduPacLenToNextServer,apduSeqToNextServer);
                            } else {
                                connectBlutoothPowerDown(resultDevice);
                               
                            }
                        } else {
                            connectBlutoothWriteCard(instructionServer, resultDevice);
                        }
                    }
                });

            }

            @Override
            public void onError(final QuinticException ex) {
                new Handler(activity.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed packet is sent again at the same index while the shared retry
                        // budget lasts; after that, the card is powered off and the result screen
                        // opens.
                        if (countError < 3) {
                            Log.d("connectBlutoothWriteCard ex", ex.getCode() + ex.getMessage());
                            connectBlutoothWriteCard(instructionServer, resultDevice);
                            countError++;

                        } else {
                            connectBlutoothPowerDown(resultDevice);
                            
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

    /**
     * Powers on the wristband's card and then, on the main thread, starts sending packets from the
     * current apduMapIndex.
     */
    public void connectBlutoothPowerOn(final QuinticDevice resultDevice, final String instruction) {
        final Activity activity = BaiduWalletrRechargeWriteCardActivity.this;

        resultDevice.smartCardPowerOn(new QuinticCallback<Void>() {

            @Override
            public void onComplete(Void resultInt) {
                super.onComplete(resultInt);
                new Handler(activity.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        connectBlutoothWriteCard(instruction, resultDevice);
                    }
                });

            }

            @Override
            public void onError(final QuinticException ex) {
                new Handler(activity.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Power-on failures retry within the shared budget, then leave for the
                        // result screen without writing.
                        if (countError < 3) {
                            Log.d("connectBlutoothPowerOn ex", ex.getCode() + ex.getMessage());
                            countError++;
                            connectBlutoothPowerOn(resultDevice, instruction);

                        } else {
                            toFinishWriteCardActivity(resultNumCode);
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

    /**
     * Powers off the card and opens the result screen whether or not the power-off succeeds.
     */
    public void connectBlutoothPowerDown(QuinticDevice resultDevice) {

        resultDevice.smartCardPowerOff(new QuinticCallback<Void>() {
            @Override
            public void onComplete(Void resultInt) {
                super.onComplete(resultInt);
                toFinishWriteCardActivity(resultNumCode);
            }

            @Override
            public void onError(QuinticException ex) {
                Log.d("connectBlutoothPowerDown ex", ex.getCode() + ex.getMessage());
                toFinishWriteCardActivity(resultNumCode);
            }

            @Override
            public void onProgress(int progress) {
                super.onProgress(progress);
            }
        });

    }

    /**
     * Asks the order service for the order's details; the reply reaches getMessage under the
     * status URL, where orderStatus decides between polling again and starting a discharge.
     */
    public void getOrderDetailInfo(String orderNo) {

        SharedPreferences sp = BaiduWalletrRechargeWriteCardActivity.this.getSharedPreferences(
                "cn.quatevia_preferences", Context.MODE_APPEND);
        String SESSION_BDUSS = sp.getString("SESSION_BDUSS", "");
        sp.getString("SESSION_PTOKEN", "");

        Map<String, Object> params = new HashMap<String, Object>();

        params.put("orderNo", orderNo);
        params.put("returnType", "2");
        params.put("mobileType", "2");
        params.put("ua", WalletUtil.getUA(BaiduWalletrRechargeWriteCardActivity.this));
        params.put("Cookie", "BDUSS=" + SESSION_BDUSS);

        new Protocol(BaiduWalletrRechargeWriteCardActivity.this,
                "https://chong.baidu.com/ebbp/query/ajax/orderInfo/billQueryDetail", params, this);
    }
}
