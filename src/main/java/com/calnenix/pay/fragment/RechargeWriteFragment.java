/*
 * Runs one Bluetooth card-write session for a wristband. It reads the order and wallet data held
 * by CardOperateActivity, asks the payment server for card commands, and passes them to the smart
 * card through the QuinticDevice that the activity holds. Each signed server reply either ends the
 * session when it carries zero commands, or carries a comma-separated list of hex APDUs. These are
 * queued and sent one at a time, and their hex replies are posted back in the next request
 * together with reqSeq raised by one, the returned attach value and the command count. In a second
 * write, the order is first bound through PayRequestManager, then the card is powered on and read
 * through BaseCardProcessor before the same server exchange starts; BLE and HTTP results reach the
 * screen through handler messages or runOnUiThread.
 */
package com.calnenix.pay.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.symenia.quinticble.QuinticCallback;
import cn.symenia.quinticble.QuinticDevice;
import cn.symenia.quinticble.QuinticDeviceFactory;
import cn.symenia.quinticble.QuinticException;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.micropay.pay1.R;
import com.calnenix.pay.activity.BindCardActivity;
import com.calnenix.pay.activity.CardOperateActivity;
import com.calnenix.pay.activity.OrderDetailActivity;
import com.calnenix.pay.model.CardBaseInfo;
import com.calnenix.pay.model.PayConstants;
import com.calnenix.pay.utils.AjaxQuery;
import com.calnenix.pay.utils.BaseCardProcessor;
import com.calnenix.pay.utils.ByteUtils;
import com.calnenix.pay.utils.DateUtils2;
import com.calnenix.pay.utils.PayRequestManager;
import com.calnenix.pay.utils.SerialUtils;
import com.calnenix.pay.utils.ToastUtil;
import com.calnenix.pay.utils.json.OrdlistInfo;
import com.calnenix.pay.utils.json.TradeInfo;
import com.calnenix.pay.utils.sign.RsaSignUtil;
import com.calnenix.pay.view.HeadLineView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Lives inside CardOperateActivity, which getActivity() is cast to and whose public fields
 * (device, orders, flags, canPopBack) it reads and writes. It also listens to the activity's head
 * line so that the left button backs out.
 */
public class RechargeWriteFragment extends Fragment implements
        HeadLineView.HeadLineClickListener {
    /**
     * Whether the card has answered a power-on in the current connection; the BLE callbacks use it
     * to tell a power-on reply from a command reply. It is set false by loadOrder, before each
     * device power-on and by powerOffCallback, and set true once a power-on reply has been
     * handled.
     */
    private boolean cardPoweredOn;

    private TextView tipsText;
    private View rootView;

    private String amountText;
    private String chargeType;
    private String otherMoney;
    private OrdlistInfo order;
    /**
     * Commands from the latest server reply that are still to be sent, oldest first. Each is
     * removed just before it goes to the card, so an empty queue means the round's last reply has
     * come in.
     */
    private ArrayList<byte[]> apduQueue;
    /**
     * Hex replies of the current round joined with commas. The trailing comma is kept until the
     * last reply, and is removed before the text is sent back as lstapdulist.
     */
    private StringBuffer apduResponses;

    private CardBaseInfo merchantInfo;

    private AjaxQuery ajaxClient;
    private PayRequestManager loader;
    private CardOperateActivity activity;
    private boolean bindOk = true;
    private boolean firstRun = true;
    /**
     * Counts resubmissions made by submitTrade for city "1000"; it is reset to 0 when the fourth
     * completion gives up.
     */
    private int retryCount;
    private PopupWindow tipsPopup;
    private ProgressBar progressBar;
    /**
     * Next value for progressBar, whose max is 15; each message 1 increments it.
     */
    private int progressStep;
    private Dialog dialog;
    private TextView progressText;

    /**
     * Bound to the looper of the thread that created the fragment, it receives what the BLE and
     * HTTP callbacks post: 0 means success, 1 is one progress step, 2 means failure, and 5 and 6
     * carry the bind outcome from loader.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // On success the main page is flagged to refresh and the expected new balance
                    // is stored before the result popup appears; the popup closes the activity
                    // four seconds later.
                    saveMainPageFlag();
                    showResult(true);
                    progressBar.setProgress(100);
                    break;
                case 2:
                    showResult(false);
                    break;
                case 1:
                    progressBar.setProgress(progressStep++);
                    // progressStep has already been incremented, so progressStep - 1 is the value
                    // just set; after setting 6 of 15, px = 6 * 100 / 15 = 40. Past 15 the
                    // percentage would exceed 100, so the text is left as it is.
                    int px = (progressStep - 1) * 100 / 15;
                    if (px <= 100) {
                        progressText.setText(px + "%");
                    }
                    break;
                case 5:// 绑卡成功
                    bindOk = true;
                    String merchantId = merchantInfo.getPhone();
                    // The order is now bound, so its state chooses the charge type and starts the
                    // device connection.
                    checkOrderState();
                    break;
                case 6:// 绑卡失败
                    bindOk = false;
                    // Type 2 shows a bind button that opens BindCardActivity and a cancel button
                    // that closes the activity.
                    showDialog(R.string.appTipCarNotBind, 2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * State carried from one server reply to the next request: attach as the server returned it,
     * reqSeq one above the sequence just sent, apduCount as the number of commands queued, and
     * lastTrade as the request object to resend.
     */
    private String attach;
    private int reqSeq;
    private int apduCount;
    private TradeInfo lastTrade;// 上次交易请求

    /**
     * Receives the card's replies during the server-driven exchange. The first reply after a
     * power-on is not recorded; it only starts sending the queue.
     */
    QuinticCallback<byte[]> apduCallback = new QuinticCallback<byte[]>() {

        @Override
        public void onError(QuinticException error) {
            super.onError(error);
            // Any BLE error ends the session through showErrorCode, which shows a tip and posts a
            // failure.
            showErrorCode(error.getCode());

        }

        @Override
        public void onComplete(byte[] v) {
            handleResponse(v);
        }

        @Override
        public void onProgress(int percent) {
            super.onProgress(percent);
        }

        @Override
        public String getMessage() {
            return super.getMessage();
        }

        public void handleResponse(byte[] result) {
            super.onComplete(result);
            // Progress moves one step per reply in a second write and two steps in a first write,
            // against a bar max of 15; four replies in a first write move it eight steps.
            Message.obtain(handler, 1).sendToTarget();
            if (!activity.otherWriteCard) {//二次写卡不执行加一操作
                Message.obtain(handler, 1).sendToTarget();
            }
            // This is a command reply: it is recorded, then either the next queued command goes
            // out or, once the queue is empty, the trailing comma is dropped and the replies are
            // posted with startTransaction(false). Replies 01 and 02 leave "01,02," which is sent
            // as "01,02".
            if (cardPoweredOn) {
                apduResponses.append(ByteUtils.bytesToHex(result) + ",");
                cardPoweredOn = true;
                if (apduQueue.size() > 0) {
                    byte[] writeCardByte = apduQueue.remove(0);
                    activity.quinticDevice.smartCardTransmission(writeCardByte, this);
                } else {
                    apduResponses.deleteCharAt(apduResponses.length() - 1);
                    startTransaction(false);
                }
            } else {
                // Otherwise this is the power-on reply that sendNextApdu asked for: a fresh buffer
                // is started and the first queued command is sent.
                apduResponses = new StringBuffer();
                cardPoweredOn = true;
                byte[] writeCardByte = apduQueue.remove(0);
                activity.quinticDevice.smartCardTransmission(writeCardByte, this);
            }
        }

        ;

    };
    /**
     * Receives the device found by connectDevice and stores it on the activity for all later card
     * calls. It then powers the card on, and that reply goes to powerOnCallback.
     */
    QuinticCallback<QuinticDevice> deviceCallback = new QuinticCallback<QuinticDevice>() {

        @Override
        public void onError(QuinticException error) {
            super.onError(error);
            showErrorCode(error.getCode());
        }

        @Override
        public void onComplete(QuinticDevice v) {
            handleDevice(v);
        }

        @Override
        public void onProgress(int percent) {
            super.onProgress(percent);
        }

        @Override
        public String getMessage() {
            return super.getMessage();
        }

        public void handleDevice(QuinticDevice result) {
            super.onComplete(result);
            activity.quinticDevice = result;
            cardPoweredOn = false;
            activity.quinticDevice.smartCardPowerOn(powerOnCallback);
        }

        ;
    };
    /**
     * Used in the card-reading phase of a second write: the power-on reply and each reply to a
     * BaseCardProcessor command both pass through it to handleApduResponse.
     */
    QuinticCallback<byte[]> powerOnCallback = new QuinticCallback<byte[]>() {

        @Override
        public void onComplete(byte[] result) {
            handleResult(result);
        }

        @Override
        public String getMessage() {
            return super.getMessage();
        }

        public void handleResult(byte[] result) {
            super.onComplete(result);
            handleApduResponse(result);
        }

        ;
    };
    /**
     * Clears cardPoweredOn only when the power-off completes, so a later sendNextApdu asks for a
     * new power-on and apduCallback handles that reply.
     */
    public QuinticCallback<Void> powerOffCallback = new QuinticCallback<Void>() {
        @Override
        public void onComplete(Void result) {
            super.onComplete(result);
            cardPoweredOn = false;
        }
    };

    /**
     * 保存充值成功标志(用于发送给主界面其更新余额信息)
     */
    private void saveMainPageFlag() {
        // Writes to the app's shared preferences file: the flag as the string "1" and the
        // post-recharge balance computed in loadOrder. commit writes synchronously before it
        // returns.
        SharedPreferences sp = activity.getSharedPreferences(
                "cn.quatevia_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("BOOL_UPDATE_MAINPAGE", "" + 1);
        edit.putString("deviceOtherMoney", otherMoney);
        edit.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The activity is cast here, so this fragment can only run inside CardOperateActivity.
        // loader is given handler, so its results arrive as handler messages.
        rootView = inflater.inflate(R.layout.vfuchong_fragment_recharge_write,
                container, false);
        activity = (CardOperateActivity) getActivity();

        ajaxClient = new AjaxQuery(rootView);
        loader = new PayRequestManager(activity, handler);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tipsText = (TextView) view.findViewById(R.id.writecardtips);
        progressText = (TextView) view.findViewById(R.id.tv_progress);
        activity.bootView.setBootState(4);
        activity.bootView.setBootImage(4);
        progressBar = (ProgressBar) view.findViewById(R.id.pbforwritecard);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A first write starts the server exchange at once. A second write waits until the bind
        // result reaches handler, which then connects the device.
        loadOrder();
        showRechargeAmount();

        //二次写卡不在此发起交易
        if (!activity.otherWriteCard) {
            startTransaction(true);
        }
    }

    private void loadOrder() {
        // Resets the session state and resolves the order and amount. The back key stays blocked
        // (canPopBack false) until a result or an error sets it true again.
        cardPoweredOn = false;
        activity.canPopBack = false;
        // 15 matches the divisor used for the percentage in handler case 1.
        progressBar.setMax(15);
        // 从activity中获取手环基础信息
        merchantInfo = activity.walletInfo;

        // 初始化数据
        apduQueue = new ArrayList<byte[]>();
        chargeType = activity.chargeType;
        order = activity.ordList;
        // A second write takes its order from activity.order and starts the bind. A first write
        // with no charge type builds the order from the wallet info and uses type "0".
        if (activity.otherWriteCard) {//二次写卡
            fillOrderFromActivity();
        } else {
            if (TextUtils.isEmpty(chargeType)) {
                // 订单中没有chargetype信息，因此需要设置上。
                order = new OrdlistInfo();
                if (merchantInfo != null) {
                    order.setCardno(merchantInfo.getCardKH());
                    order.setOrdid(merchantInfo.getOrder());
                    order.setTxnamt(merchantInfo.getTxtmat());
                }
                chargeType = "0";
            }
        }
        // txnamt is in fen and must parse as a number; "1050" becomes 10.5 and amountText "10.50".
        // The card balance is added as a decimal, so with a balance of "3.20" otherMoney becomes
        // "13.70".
        String amt = order.getTxnamt();
        DecimalFormat df = new DecimalFormat("#0.00");
        double db = Double.parseDouble(amt);
        db = db / 100;
        amountText = df.format(db);
        if (merchantInfo != null && !TextUtils.isEmpty(merchantInfo.getCardYE())) {
            otherMoney = df.format(db + Double.parseDouble(merchantInfo.getCardYE()));// 记录充值后的卡余额
        }
    }

    /**
     * 显示充值金额
     */
    private void showRechargeAmount() {
        // Clears the header's right text and takes over its clicks. The image's drawable must be
        // an AnimationDrawable, or the cast fails.
        activity.headLineView.setRightText2("");
        activity.headLineView.setOnHeadLineClickListener(this);
        TextView balance = (TextView) rootView.findViewById(R.id.chargeBalance_ble_recharge_write);
        ImageView iv_imageview = (ImageView) rootView.findViewById(R.id.iv_imageview);
        AnimationDrawable animationDrawable = (AnimationDrawable) iv_imageview.getDrawable();
        animationDrawable.start();

        balance.setText("充值金额:" + amountText + "元");
    }

    // 发起充值交易请求（开始交易）
    private void startTransaction(boolean firstTime) {
        // firstTime opens a new exchange with reqSeq 0; otherwise the collected replies are posted
        // using the state saved from the last server reply. Type "-1" takes the CardManage path,
        // and "0" and "1" take the recharge path. Any other chargeType sends nothing, but the tip
        // is still shown.
        if (firstTime) {
            if ("-1".equals(chargeType)) {
                requestCardManage(chargeType, order, merchantInfo);
            } else if ("0".equals(chargeType) || "1".equals(chargeType)) {
                requestRecharge(chargeType, order, merchantInfo);
            }
        } else {
            String lst = apduResponses.toString();
            if ("-1".equals(chargeType)) {
                submitTrade(lastTrade, reqSeq, apduCount, lst, attach, order);
            } else if ("0".equals(chargeType) || "1".equals(chargeType)) {
                submitRechargeTrade(lastTrade, reqSeq, apduCount, lst, attach);
            }
        }
        showTip("正在充值,请耐心等待");
    }

    public void showResult(final boolean bShow) {
        // The task runs on a Timer thread, so it switches to the UI thread to close the popup and
        // finish the activity.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissResultPopup();
                        activity.canPopBack = true;
                        activity.finish();
                    }
                });
            }
        };
        Timer timer = new Timer();
        WindowManager wm = activity.getWindow().getWindowManager();
        wm.getDefaultDisplay();
        View contentView = View.inflate(activity,
                R.layout.vfuchong_tips_rechargesuccess, null);
        ImageView imageview1 = (ImageView) contentView
                .findViewById(R.id.iv_rechargesuccess);
        ImageView imageview2 = (ImageView) contentView.findViewById(R.id.iv_write);
        TextView tipsText = (TextView) contentView.findViewById(R.id.blewrte_tv_tips);
        // Only failure changes the inflated layout; success uses it as it is.
        if (!bShow) {
            imageview1.setImageResource(R.drawable.background_faildword);
            imageview2.setImageResource(R.drawable.background_faild);
            tipsText.setText("蓝牙断开,请重试");
        }
        // The popup is neither focusable nor touchable, so it only shows the result until the
        // timer fires four seconds later.
        tipsPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, false);
        tipsPopup.setTouchable(false);
        tipsPopup.showAtLocation((View) activity.findViewById(R.id.slide_layout),
                Gravity.CENTER, 0, 0);
        activity.canPopBack = true;
        timer.schedule(task, 4000);
    }

    private void showDialog(final int msg, final int type) {
        // Only one dialog is kept: any earlier one is closed before the field is replaced.
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }
        dialog = new Dialog(rootView.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        dialog.setContentView(R.layout.vfuchong_tip_dialog);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.alpha = 0.8f;
        dialogWindow.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);

        TextView bindSuccessResult = (TextView) dialog.findViewById(R.id.dialog_tip_sure);
        TextView cancel = (TextView) dialog.findViewById(R.id.dialog_tip_cancel);
        TextView bindSuccessTips = (TextView) dialog.findViewById(R.id.dialog_tip);
        ImageView line = (ImageView) dialog.findViewById(R.id.dialog_tip_line);
        // Only type 2 shows the cancel button and its divider and relabels the confirm button.
        // Other types keep a single button that just closes the dialog.
        if (type == 2) {
            bindSuccessResult.setText(R.string.bind);
            cancel.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }
        bindSuccessResult.setTextColor(dialog.getContext().getResources()
                .getColor(R.color.white));
        cancel.setTextColor(dialog.getContext().getResources()
                .getColor(R.color.white));
        bindSuccessTips.setTextColor(dialog.getContext().getResources()
                .getColor(R.color.white));
        bindSuccessTips.setText(msg);
        bindSuccessResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 2) {
                    // Forwards the second-write flag, the activity's order and the device id to
                    // BindCardActivity.
                    Intent intentBind = new Intent(rootView.getContext(), BindCardActivity.class);
                    intentBind.putExtra("otherWriteCard", activity.otherWriteCard);
                    Bundle bundleBind = new Bundle();
                    bundleBind.putParcelable("order", activity.order);
                    intentBind.putExtras(bundleBind);
                    intentBind.putExtra("DEVICE_ID_CALNENIX", activity.deviceId);
                    startActivity(intentBind);
                }
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.show();
    }

    /**
     * Both branches clear the field, so a second call does nothing.
     */
    public void dismissResultPopup() {
        if (tipsPopup != null && tipsPopup.isShowing()) {
            tipsPopup.dismiss();
            tipsPopup = null;
        } else if (tipsPopup != null) {
            tipsPopup = null;
        }
    }

    // 写卡请求
    private void requestCardManage(String chargetype, OrdlistInfo order2,
            CardBaseInfo userInfo) {
        // Builds the first CardManage request from the order and wallet info. Any exception while
        // building or sending it, for example from null wallet info, is printed and no request
        // goes out, which leaves the screen on its current tip.
        TradeInfo trade = new TradeInfo();
        try {
            String datetime = DateUtils2.formatDate("yyyyMMddHHmmss");
            trade.setTxncode("CardManage");
            trade.setInstid(userInfo.getInstid());
            trade.setMchntid(userInfo.getMchntid());
            trade.setSyssesq(SerialUtils.generateSerial(20, 0));// 流水号
            // The formatted time is split: the first 8 characters are the date and the next 6 are
            // the time.
            trade.setTxndate(datetime.substring(0, 8));
            trade.setTxntime(datetime.substring(8, 14));
            trade.setCardno(order2.getCardno());
            trade.setTranstype("11");
            trade.setOrdid(order2.getOrdid());
            trade.setTxmamt(order2.getTxnamt());// 充值金额（分）
            trade.setVoucherno(userInfo.getPhone());
            trade.setCity(userInfo.getCity());
            submitTrade(trade, 0, 0, "", "", order2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one round of the recharge exchange. It reuses trade, refreshes its serial number,
     * timestamp and round fields, and keeps it as lastTrade for the next round. The reqSeq
     * parameter shadows the field: round 0 stores 1, and the next round sends 1 and stores 2.
     */
    private void submitRechargeTrade(TradeInfo trade, int reqSeq, int lstapdunum,
                String lstapdulist, String attach) {
        try {
            String datetime = DateUtils2.formatDate("yyyyMMddHHmmss");
            trade.setSyssesq(SerialUtils.generateSerial(20, 0));// 流水号
            trade.setTxndate(datetime.substring(0, 8));
            trade.setTxntime(datetime.substring(8, 14));
            trade.setReqseq(reqSeq + "");// 递增的序号,第一次为0
            trade.setLstapdunum(lstapdunum + "");// 上次下达的apdu指令个数
            trade.setLstapdulist(lstapdulist);// 手环应答的响应，以","为分隔符
            trade.setAttach(attach);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, Object> params = TradeInfo.getCallParams(trade);
        // The timeout is a static AQuery setting, so it also applies to later requests.
        AbstractAjaxCallback.setTimeout(TradeInfo.TRADEINFO_HTTPTIMEOUT);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                handleResult(url, json, status);
            }

            public void handleResult(String url, JSONObject json,
                    AjaxStatus status) {
                int i = 0;
                // No JSON, from a failed or timed-out request, shows a service tip and leaves
                // through onBackPressed with the back key unblocked.
                if (json == null) {
                    ToastUtil.showToast(activity,
                            getString(R.string.appTipService));
                    activity.canPopBack = true;
                    activity.onBackPressed();
                } else {
                    TradeInfo.ORDERID = trade.getOrdid();
                    try {
                        String txnstr = json
                                .getString(TradeInfo.TRADEINFO_TXNINFO);
                        String str_ret_sign = json
                                .getString(TradeInfo.TRADEINFO_SIGNCODE);
                        // The transaction JSON is used only when its RSA signature verifies
                        // against the signature field.
                        boolean bOK = RsaSignUtil.verifySignature(str_ret_sign,
                                txnstr);
                        if (bOK) {
                            Gson gson = new Gson();
                            TradeInfo result = gson.fromJson(txnstr,
                                    TradeInfo.class);// 得到返回数据对象
                            if (result.getResponsecode().equals("000000")) {
                                // An apdunum of "0" ends the exchange: the card is powered off and
                                // message 0 shows success.
                                if ("0".equals(result.getApdunum())) {// 成功
                                    activity.canPopBack = true;
                                    showTip("充值完成");
                                    activity.quinticDevice
                                            .smartCardPowerOff(activity.quinticCallback);
                                    Message.obtain(handler, 0).sendToTarget();
                                } else {
                                    // Old commands and replies are cleared so the round starts
                                    // fresh. The list is split on commas, and StringTokenizer
                                    // skips empty pieces, so i counts only the commands actually
                                    // queued.
                                    StringTokenizer st = new StringTokenizer(
                                            result.getApdulist(), ",");
                                    apduQueue.clear();
                                    if (apduResponses != null) {
                                        apduResponses.setLength(0);
                                    }
                                    while (st.hasMoreTokens()) {
                                        String str = st.nextToken();
                                        byte[] bytes = SerialUtils.hexToBytes(str);
                                        apduQueue.add(bytes);
                                        i++;
                                    }
                                    lastTrade = trade;
                                    RechargeWriteFragment.this.reqSeq = reqSeq+1;
                                    RechargeWriteFragment.this.apduCount = i;
                                    RechargeWriteFragment.this.attach = result.getAttach();
                                    Integer.parseInt(result.getReqseq());
                                    sendNextApdu();
                                }
                            } else {// 错误
                                showTip("充值失败");
                                ToastUtil.showToast(activity,
                                        "充值失败，" + result.getResponsedesc());
                                activity.canPopBack = true;
                                activity.quinticDevice
                                        .smartCardPowerOff(activity.quinticCallback);
                                // A 20-character card number loses its first four characters
                                // before it goes to the result page, which leaves 16.
                                String cardno = trade.getCardno();
                                if (cardno.length() == 20) {
                                    cardno = cardno.substring(4);
                                }
                                // In a second write the activity closes instead of opening the
                                // result page.
                                if (!activity.otherWriteCard) {
                                    openResultPage(trade.getOrdid(), cardno);
                                } else {
                                    activity.finish();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors, missing fields and failed hex conversion all land here:
                        // the back key is unblocked and the screen stays as it is.
                        activity.canPopBack = true;
                        e.printStackTrace();
                    }
                }
            }
        };
        ajaxClient.ajax(trade.GetUrl(), params, JSONObject.class, callback);
    }

    /**
     * The same round trip as submitRechargeTrade, used for the CardManage path. Here the outcome
     * depends on trade.getCity(), and a missing reply returns the activity to its first fragment.
     * photoOrder is only passed on to resubmissions.
     */
    private void submitTrade(TradeInfo trade, int reqSeq, int lstapdunum,
            String lstapdulist, String attach, OrdlistInfo photoOrder) {
        try {
            String datetime = DateUtils2.formatDate("yyyyMMddHHmmss");
            trade.setSyssesq(SerialUtils.generateSerial(20, 0));// 流水号
            trade.setTxndate(datetime.substring(0, 8));
            trade.setTxntime(datetime.substring(8, 14));
            trade.setReqseq(reqSeq + "");// 递增的序号,第一次为0
            trade.setLstapdunum(lstapdunum + "");// 上次下达的apdu指令个数
            trade.setLstapdulist(lstapdulist);// 手环应答的响应，以","为分隔符
            trade.setAttach(attach);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, Object> params = TradeInfo.getCallParams(trade);
        AbstractAjaxCallback.setTimeout(TradeInfo.TRADEINFO_HTTPTIMEOUT);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                handleResult(url, json, status);
            }

            public void handleResult(String url, JSONObject json,
                    AjaxStatus status) {
                int i = 0;
                if (json == null) {
                    ToastUtil.showToast(activity,
                            getString(R.string.appTipService));
                    activity.canPopBack = true;
                    activity.showFragment(0);
                } else {
                    try {
                        TradeInfo.ORDERID = trade.getOrdid();
                        String txnstr = json.getString(TradeInfo.TRADEINFO_TXNINFO);
                        String str_ret_sign = json.getString(TradeInfo.TRADEINFO_SIGNCODE);
                        boolean bOK = RsaSignUtil.verifySignature(str_ret_sign, txnstr);
                        if (bOK) {
                            Gson gson = new Gson();
                            TradeInfo result = gson.fromJson(txnstr, TradeInfo.class);// 得到返回数据对象
                            if (result.getResponsecode().equals("000000")) {
                                if (result.getApdunum().equals("0")) {// 成功
                                    activity.quinticDevice.smartCardPowerOff(activity.quinticCallback);// 充值成功后，就断开连接
                                    activity.canPopBack = true;
                                    // For city "1000", a completed exchange is sent again as a
                                    // fresh request (reqSeq 0, no replies) up to three times.
                                    // retryCount becomes 1, 2 and 3 on the resubmits; the fourth
                                    // completion resets it and asks the user to contact support.
                                    if ("1000".equals(trade.getCity())) {
                                        if (retryCount < 3) {
                                            retryCount++;
                                            submitTrade(trade, 0, 0, "", "", photoOrder);
                                        } else {
                                            retryCount = 0;
                                            showTip("充值出现问题，请联系客服");
                                            stub();
                                            return;
                                        }
                                    } else if ("01182420".equals(trade.getCity())) {
                                        // For this city a chargeresult of "2" is reported as a
                                        // problem for support. Any other value opens the order
                                        // result, or closes the activity in a second write.
                                        // Completions for any other city get only the power-off
                                        // above.
                                        if ("2".equals(result.getChargeresult())) {
                                            ToastUtil.showToast(activity, activity.getString(R.string.contacts));
                                            showTip("充值出现问题，请联系客服");
                                            stub();
                                        } else {
                                            if (!activity.otherWriteCard) {
                                                openResultPage(trade.getOrdid(),
                                                        trade.getCardno());
                                            } else {//二次写卡
                                                activity.finish();
                                            }
                                        }
                                    }

                                } else {
                                    // Queues the next round exactly as submitRechargeTrade does.
                                    StringTokenizer st = new StringTokenizer(
                                            result.getApdulist(), ",");
                                    apduQueue.clear();
                                    if (apduResponses != null) {
                                        apduResponses.setLength(0);
                                    }
                                    while (st.hasMoreTokens()) {
                                        String str = st.nextToken();
                                        byte[] bytes = SerialUtils.hexToBytes(str);
                                        apduQueue.add(bytes);
                                        i++;
                                    }
                                    lastTrade = trade;
                                    RechargeWriteFragment.this.reqSeq = reqSeq+1;
                                    RechargeWriteFragment.this.apduCount = i;
                                    RechargeWriteFragment.this.attach = result.getAttach();
                                    sendNextApdu();
                                }
                            } else {// 错误
                                activity.quinticDevice.smartCardPowerOff(activity.quinticCallback);// 充值失败后，就断开连接
                                activity.canPopBack = true;
                                // Only city "1000" reacts further to an error code; for any other
                                // city the card is just powered off and the back key unblocked.
                                if ("1000".equals(trade.getCity())) {
                                    // Codes 100180, 100156 and 000040 go to the order result, or
                                    // close the activity in a second write. Of the other codes,
                                    // 10014F asks for support, 101001 is treated as an order
                                    // already charged and reported as success through message 0,
                                    // and any other code shows the server's description.
                                    if (!result.getResponsecode().equals(
                                            "100180")
                                            && !result.getResponsecode().equals(
                                                    "100156")
                                            && !result.getResponsecode().equals(
                                                    "000040")) {
                                        if (result.getResponsecode().equals(
                                                "10014F")) {
                                            ToastUtil.showToast(activity,
                                                    activity.getString(R.string.contacts));
                                            showTip("充值出现问题，请联系客服");
                                            stub();
                                        } else if (result.getResponsecode().equals("101001")) {
                                            ToastUtil.showToast(activity,
                                                    "充值成功");
                                            showTip("该订单已经成功充值,请勿重复操作");
                                            Message.obtain(handler, 0).sendToTarget();
                                        }else {
                                            ToastUtil.showToast(activity,
                                                    result.getResponsedesc());
                                        }
                                    } else {
                                        if (activity.otherWriteCard) {  //二次写卡
                                            activity.finish();
                                        } else {
                                            openResultPage(trade.getOrdid(), trade.getCardno());
                                        }
                                    }
                                }
                            }
                        } else {
                            // A reply whose signature does not verify only unblocks the back key.
                            activity.canPopBack = true;
                        }
                    } catch (Exception e) {
                        activity.canPopBack = true;
                        e.printStackTrace();
                    }
                }
            }
        };
        ajaxClient.ajax(trade.GetUrl(), params, JSONObject.class, callback);
    }

    /**
     * Sends the first command of a round. If the card is not powered, a power-on is sent instead
     * with apduCallback, and handling that reply then sends the first queued command.
     */
    private void sendNextApdu() {
        if (cardPoweredOn) {
            // taken off the queue before it is sent: the card's reply may come back on the
            // Bluetooth thread before smartCardTransmission returns
            byte[] writeCardByte = apduQueue.remove(0);
            activity.quinticDevice.smartCardTransmission(writeCardByte, apduCallback);
        } else {
            activity.quinticDevice.smartCardPowerOn(apduCallback);
        }
    }

    private void stub() {
    }

    /**
     * Maps the BLE library's error code to a tip, and codes outside 1 to 8 show none. Every call
     * ends in message 2, the failure popup that closes the activity after four seconds.
     */
    private void showErrorCode(int errcode) {
        activity.canPopBack = true;
        switch (errcode) {
            case 1:
                showTip("您的手机不支持BLE");
                break;
            case 2:
                showTip("蓝牙未打开");
                break;
            case 3:
                showTip("连接超时");
                break;
            case 4:
                showTip("不支持的功能");
                break;
            case 5:
                showTip("无效的响应");
                break;
            case 6:
                showTip("设备断开");
                break;
            case 7:
                showTip("活动连接超时");
                break;
            case 8:
                showTip("固件版本号太低");
                break;
        }
        Message.obtain(handler, 2).sendToTarget();
    }

    @Override
    public void onLeftClick(HeadLineView v, View view) {
        activity.onBackPressed();
    }

    @Override
    public void onRightClick(HeadLineView v, View view) {
    }

    /*
     * 充值请求
     */
    private void requestRecharge(String chargetype, OrdlistInfo order2,
            CardBaseInfo userInfo) {
        // Builds the first recharge request with the given charge type. Unlike requestCardManage,
        // it sets TXNCODE_CHARGENEW and chargetype and no transtype. Any exception is printed and
        // nothing is sent.
        try {
            String datetime = DateUtils2.formatDate("yyyyMMddHHmmss");
            TradeInfo trade = new TradeInfo();
            trade.setTxncode(TradeInfo.TXNCODE_CHARGENEW);
            trade.setInstid(userInfo.getInstid());
            trade.setMchntid(userInfo.getMchntid());
            trade.setSyssesq(SerialUtils.generateSerial(20, 0));// 流水号
            trade.setTxndate(datetime.substring(0, 8));
            trade.setTxntime(datetime.substring(8, 14));
            trade.setCardno(order2.getCardno());
            trade.setChargetype(chargetype);
            trade.setOrdid(order2.getOrdid());
            trade.setTxmamt(order2.getTxnamt());
            trade.setVoucherno(userInfo.getPhone());
            trade.setCity(userInfo.getCity());
            submitRechargeTrade(trade, 0, 0, "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到订单结果页面
     */
    private void openResultPage(String orderId, String cardNo) {
        // Shows the order detail marked as a BLE operation, then pops every entry off the
        // activity's fragment back stack.
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra("ORDERID", orderId);
        intent.putExtra(PayConstants.pendingPayType, PayConstants.operationBle);
        intent.putExtra("CARDNO", cardNo);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_left_in,
                R.anim.slide_right_out);
        activity.fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void showTip(final String tip) {
        // Callers include BLE and HTTP callbacks, so the text is always set on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tipsText.setText(tip);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen at any point powers the card off when a device exists and closes the
        // activity, so an unfinished exchange is abandoned, not resumed.
        if (activity.quinticDevice != null) {
            activity.quinticDevice.smartCardPowerOff(activity.quinticCallback);
        }
        activity.canPopBack = true;
        activity.finish();
    }

    /**
     * 二次写卡时传输过来的数据
     */
    private void fillOrderFromActivity() {
        // With no activity.order nothing is copied and the bind never starts. The order's ordamt
        // is copied into txnamt, which loadOrder then reads as the amount.
        if (activity.order == null) {
            return;
        }
        if (order == null) {
            order = new OrdlistInfo();
        }
        order.setCardno(activity.order.getCardno());
        order.setOrdid(activity.order.getOrdid());
        order.setTxnamt(activity.order.getOrdamt());
        order.setOrdstate(activity.order.getOrdstate());
        // Binding starts only when a card number is known. merchantInfo is made non-null first,
        // then its institution, merchant and card number are set. loader was built with handler,
        // whose cases 5 and 6 handle the bind outcome.
        if (!TextUtils.isEmpty(order.getCardno())) {
            if (merchantInfo == null) {
                try {
                    Gson gson = new Gson();
                    merchantInfo = gson.fromJson(CardBaseInfo.CARD_BASE_INFO_JSON_KEY,
                            CardBaseInfo.class);
                } catch (JsonSyntaxException e1) {
                    e1.printStackTrace();
                }
                if (merchantInfo == null) {
                    merchantInfo = new CardBaseInfo();
                }
            }
            merchantInfo.setInstid("10000006");
            merchantInfo.setMchntid("100000060000001");
            merchantInfo.setCardKH(activity.order.cardno);
            loader.bindCard("", merchantInfo, 3,
                    "", R.id.fragment_recharge_progressbar);
        }
    }

    private void checkOrderState() {
        if (order != null) {
            // State "2" leads to a recharge (type "0") and state "3" to a card-management write
            // (type "-1"). Any other state, or a null order, stops here and no device is
            // connected.
            if ("2".equals(order.getOrdstate())) {
                chargeType = "0";
                connectDevice();
            } else if ("3".equals(order.getOrdstate())) {
                chargeType = "-1";
                connectDevice();
            }
        }
    }

    private void connectDevice() {
        // With cardPoweredOn set, the known device is asked to power on again through
        // powerOnCallback and no search is made. If Bluetooth is off, only the enable prompt is
        // shown and this method does not retry.
        if (cardPoweredOn) {
            activity.quinticDevice.smartCardPowerOn(this.powerOnCallback);
        } else {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter.isEnabled() == false) {
                Intent intent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivity(intent);
            } else {
                try {
                    showTip("正在连接手环,请耐心等待");
                    QuinticDeviceFactory.getInstance(activity).findDevice(activity.deviceId,
                            deviceCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Drives the card reading of a second write, one command per reply. Each reply after the first
     * goes to processCommand, whose result is either the next command to send or one of three
     * marker arrays, compared byte for byte.
     */
    private void handleApduResponse(byte[] apduRsp) {
        BaseCardProcessor.resetCallDepth();
        if (cardPoweredOn) {
            byte[] nextResult = BaseCardProcessor.processCommand(apduRsp);
            if (ByteUtils.equalBytes(nextResult, BaseCardProcessor.errorResponse)) {
                // The errorResponse marker ends reading: the processor's trade info replaces
                // merchantInfo but keeps the previous phone, the card is powered off and the first
                // server request is sent.
                cardPoweredOn = true;
                BaseCardProcessor baseCardProcessor = BaseCardProcessor.getInstance();
                String phone = "";
                if (merchantInfo != null) {
                    phone = merchantInfo.getPhone();
                }
                merchantInfo = baseCardProcessor.buildTradeInfo();
                merchantInfo.setPhone(phone);
                activity.quinticDevice.smartCardPowerOff(powerOffCallback);
                startTransaction(true);
            } else if (ByteUtils.equalBytes(nextResult, BaseCardProcessor.fallbackResponse)) {
                // The fallback and abort markers only show a tip, and no further command is sent.
                showTip("未搜索到指定的手环设备，请确认手环电量是否充足，并确认手机蓝牙功能是否开启");
            } else if (ByteUtils.equalBytes(nextResult, BaseCardProcessor.abortResponse)) {
                showTip("未搜索到指定的手环设备，请确认手环电量是否充足，并确认手机蓝牙功能是否开启");
            } else {
                cardPoweredOn = true;
                String strResult = ByteUtils.bytesToHex(nextResult);
                byte[] apduCommand = ByteUtils.hexToBytes(strResult);
                activity.quinticDevice.smartCardTransmission(apduCommand, this.powerOnCallback);
            }
        } else {
            // The first reply after power-on is not parsed. cardPoweredOn is set so the next reply
            // counts as a command reply, and the opening command comes from the processor.
            cardPoweredOn = true;
            byte[] initResult = BaseCardProcessor.processCommand((byte[]) null); // 传入参数始终为null
            String initHexResult = ByteUtils.bytesToHex(initResult);
            activity.quinticDevice.smartCardTransmission(ByteUtils.hexToBytes(initHexResult),
                    this.powerOnCallback);
        }
    }

}
