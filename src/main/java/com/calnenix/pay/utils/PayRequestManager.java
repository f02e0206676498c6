/*
 * Sends signed trade requests for refunds, order paging, card binding, SMS codes and WeChat
 * payment orders, and reports outcomes to the caller's Handler as numbered messages. Each request
 * method fills a TradeInfo with institution and merchant IDs, a serial from SerialUtils and the
 * current date and time. It turns that into call parameters and posts them through AjaxQuery with
 * a shared timeout. Each response callback handles a null result, verifies the RSA signature over
 * the txninfo string, parses that string into a TradeInfo with Gson, and branches on its response
 * code. createWeChatOrder continues into fillPayReq and sendWeChatPay to hand the order to the
 * WeChat client.
 */
package com.calnenix.pay.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.micropay.pay1.R;
import com.calnenix.pay.model.CardBaseInfo;
import com.calnenix.pay.utils.json.AttachInfo;
import com.calnenix.pay.utils.json.OrdlistInfo;
import com.calnenix.pay.utils.json.TradeInfo;
import com.calnenix.pay.utils.json.carOrPhoneOrdList;
import com.calnenix.pay.utils.sign.RsaSignUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PayRequestManager {
    private AjaxQuery ajaxClient;
    private PreferenceStore uiHelper;
    private Activity activity;
    /**
     * Target of every result message sent with Message.obtain(handler, code).sendToTarget();
     * sendToTarget needs it non-null.
     */
    private Handler handler;


    /**
     * The activity is used for toasts, for AjaxQuery and, in createWeChatOrder, for the WeChat
     * API; handler receives all outcome codes.
     */
    public PayRequestManager(Activity context, Handler handler) {
        this.activity = context;
        this.handler = handler;
        ajaxClient = new AjaxQuery(context);
        uiHelper = new PreferenceStore(context);
    }

    /*
    退款流程
     */
    public void refundOrder(String transNo, final OrdlistInfo ord, final CardBaseInfo baseInfo, int progressID) {
        try {
            // The yyyyMMddHHmmss string is split below: characters 0 to 8 give txndate (yyyyMMdd)
            // and 8 to 14 give txntime (HHmmss). Every request method uses the same split.
            String date = DateUtils2.formatDate("yyyyMMddHHmmss");
            // .1 构建TradeInfo对象
            TradeInfo reqOrdRefundInfo = new TradeInfo();
            reqOrdRefundInfo.setTxncode(TradeInfo.TXNCODE_ORDERREFUNDREQ);
            reqOrdRefundInfo.setInstid(baseInfo.getInstid());
            reqOrdRefundInfo.setMchntid(baseInfo.getMchntid());
            reqOrdRefundInfo.setSyssesq(SerialUtils.generateSerial(20, 0));
            reqOrdRefundInfo.setTxndate(date.substring(0, 8));
            reqOrdRefundInfo.setTxntime(date.substring(8, 14));
            // The transaction amount and the refund amount both come from the order's txnamt, so
            // this method has no way to ask for part of an order.
            reqOrdRefundInfo.setTxmamt(ord.getTxnamt());//设置二次确认时交易金额
            reqOrdRefundInfo.setCardno(ord.getCardno());
            reqOrdRefundInfo.setOrdid(ord.getOrdid());
            reqOrdRefundInfo.setRefundamt(ord.getTxnamt());//全额退款
            reqOrdRefundInfo.setVoucherno(transNo);//vococherno原样返回
            // City is fixed to "1000" here, while createWeChatOrder takes it from baseInfo.
            reqOrdRefundInfo.setCity("1000");

            // getCallParams builds the posted parameters from the filled TradeInfo, so every field
            // must be set before this call.
            Map<String, Object> params = TradeInfo.getCallParams(reqOrdRefundInfo);
            // setTimeout is static on AbstractAjaxCallback. It sets the timeout for every later
            // AQuery request in the process, not only this one.
            AbstractAjaxCallback.setTimeout(TradeInfo.TRADEINFO_HTTPTIMEOUT); //超时
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject result, AjaxStatus status) {
                    handleResponse(url, result, status);
                }

                // Only a verified reply with response code 000000 gives the toast and message
                // 11123. A bad signature or any other code sends nothing, and exceptions are only
                // printed.
                public void handleResponse(String url, JSONObject result, AjaxStatus status) {
                    try {
                        if (result == null) {
                            ToastUtil.showMessage(activity, "网络连接失败，请检查网络");
                        } else {
                            String txnInfo = result.getString(TradeInfo.TRADEINFO_TXNINFO);
                            String signCode = result.getString(TradeInfo.TRADEINFO_SIGNCODE);
                            // The signature is checked against the raw txninfo string before Gson
                            // parses it, so only verified text becomes a TradeInfo.
                            if (RsaSignUtil.verify(signCode, txnInfo)) {
                                // 数据验签通过
                                TradeInfo rstOrdRefundInfo = new Gson().fromJson(txnInfo, TradeInfo.class);
                                if (rstOrdRefundInfo.getResponsecode().equals("000000")) {
                                    ToastUtil.showMessageRes(activity, R.string.appTipRefundApplySubmit);
                                    Message.obtain(handler, 11123).sendToTarget();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // progress(progressID) ties the request to the view with that ID while it runs. The
            // callback runs after the response, so refundOrder returns before it.
            ajaxClient.progress(progressID).ajax(reqOrdRefundInfo.GetUrl(), params, JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    订单流程
     */
    public void queryOrders(final int pageNo, final int pageSize, final List<OrdlistInfo> orders, final String addOrdid, final CardBaseInfo baseInfo, final int progressID) {
        // Requests one page of orders for the card in baseInfo and adds the matching ones to the
        // caller's orders list. When a page holds no match it asks for the next page, so one call
        // can chain several requests.
        try {
            String date = DateUtils2.formatDate("yyyyMMddHHmmss");
            TradeInfo queOrderInfo = new TradeInfo();
            queOrderInfo.setTxncode(TradeInfo.TXNCODE_ORDERQUERY);
            queOrderInfo.setSyssesq(SerialUtils.generateSerial(20, 0));
            queOrderInfo.setInstid(baseInfo.getInstid());
            queOrderInfo.setMchntid(baseInfo.getMchntid());
            queOrderInfo.setTxndate(date.substring(0, 8));
            queOrderInfo.setTxntime(date.substring(8, 14));
            queOrderInfo.setCardno(baseInfo.getCardKH());
            // Page number and page size are sent as decimal strings, e.g. pageNo 2 becomes "2".
            queOrderInfo.setPageseq(pageNo + "");
            queOrderInfo.setPagerecnum(pageSize + "");
            queOrderInfo.setCity("1000");
            // Here voucherno carries the phone number from baseInfo, while refundOrder puts
            // transNo in the same field.
            queOrderInfo.setVoucherno(baseInfo.getPhone());

            Map<String, Object> params = TradeInfo.getCallParams(queOrderInfo);
            AbstractAjaxCallback.setTimeout(TradeInfo.TRADEINFO_HTTPTIMEOUT); //超时
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject result, AjaxStatus status) {
                    handleResponse(url, result, status);
                }

                public void handleResponse(String url, JSONObject result, AjaxStatus status) {
                    try {
                        if (result == null) {
                            ToastUtil.showMessage(activity, "网络连接失败，请检查网络");
                        } else {
                            String txnInfo = result.getString(TradeInfo.TRADEINFO_TXNINFO);
                            String signCode = result.getString(TradeInfo.TRADEINFO_SIGNCODE);
                            if (RsaSignUtil.verify(signCode, txnInfo)) {
                                // 数据验签通过
                                TradeInfo rstOrdQueInfo = new Gson().fromJson(txnInfo, TradeInfo.class);
                                if (rstOrdQueInfo.getResponsecode().equals("000000")) {
                                    List<OrdlistInfo> ordQueList = rstOrdQueInfo.getOrdlist();                                           //本页的订单
                                    List<OrdlistInfo> conditionOrdQueList = new ArrayList<OrdlistInfo>();                                 //要插入的订单集合
                                    // A null ordlist in a 000000 reply ends the query with no
                                    // message.
                                    if (ordQueList!=null){
                                        // With addOrdid set, only the first order whose ordid
                                        // equals it is kept; otherwise the whole page is kept.
                                        // Each kept order has its card number overwritten with
                                        // baseInfo's card number before it is stored.
                                        if (!TextUtils.isEmpty(addOrdid)) {
                                            for (OrdlistInfo ord : ordQueList) {
                                                if (ord.getOrdid().equals(addOrdid)) {
                                                    ord.setCardno(baseInfo.getCardKH());
                                                    conditionOrdQueList.add(ord);
                                                    break;
                                                }
                                            }
                                        } else {
                                            for (OrdlistInfo ord : ordQueList) {
                                                ord.setCardno(baseInfo.getCardKH());
                                                conditionOrdQueList.add(ord);
                                            }
                                        }
                                        //本页没有符合条件的订单，查询下一页
                                        if (conditionOrdQueList.size() < 1) {
                                            // Each page with no kept order issues a fresh request
                                            // for pageNo + 1 with the same list and filter. The
                                            // chain stops at a page with a match, a null ordlist,
                                            // a non-000000 code, a failed signature or an
                                            // exception. Example: addOrdid found on page 3,
                                            // starting at pageNo 1, gives three requests: 1, 2 and
                                            // 3.
                                            queryOrders(pageNo + 1, pageSize, orders, addOrdid, baseInfo, progressID);
                                        }else{
                                            // orders is the caller's own list and is filled in
                                            // place; the caller reads it after message 11124.
                                            orders.addAll(conditionOrdQueList);//存入ordlist
                                            Message.obtain(handler, 11124).sendToTarget();
                                        }
                                        Message.obtain(handler, 11124).sendToTarget();
                                    }
                                } else {
                                    // Any response code other than 000000 sends 11127, the same
                                    // message that a parsing exception sends below.
                                    Message.obtain(handler, 11127).sendToTarget();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message.obtain(handler, 11127).sendToTarget();
                    }
                }
            };
            // Same request path as refundOrder; the callback above runs once per page requested.
            ajaxClient.progress(progressID).ajax(queOrderInfo.GetUrl(), params, JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //绑卡：onType 0 绑定，1 修改号码，2 解绑
    public void bindCard(final String phoneNum, final CardBaseInfo baseInfo, final int onType, String msgCode, int progressID) {
        // onType picks the operation and is sent as optype; msgCode goes out as messagecheck and
        // phoneNum as voucherno.
        try {
            String date = DateUtils2.formatDate("yyyyMMddHHmmss");
            TradeInfo info = new TradeInfo();
            info.setTxncode(TradeInfo.TXNCODE_CARDBIND);
            info.setInstid(baseInfo.getInstid());
            info.setMchntid(baseInfo.getMchntid());
            info.setSyssesq(SerialUtils.generateSerial(20, 0));
            info.setTxndate(date.substring(0, 8));
            info.setTxntime(date.substring(8, 14));
            info.setCardno(baseInfo.getCardKH());
            info.setVoucherno(phoneNum);
            // The operation type is sent as its decimal string, e.g. 2 becomes "2".
            info.setOptype(onType + "");
            info.setCity("1000");
            info.setMessagecheck(msgCode);

            Map params = TradeInfo.getCallParams(info);
            Log.e("绑卡 send", params.toString() + "");
            AbstractAjaxCallback.setTimeout(TradeInfo.TRADEINFO_HTTPTIMEOUT); //超时
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject result, AjaxStatus status) {
                    handleResponse(url, result, status);
                }

                public void handleResponse(String url, JSONObject result, AjaxStatus status) {
                    try {
                        if (result == null) {
                            ToastUtil.showMessage(activity, "网络连接失败，请检查网络");
                            // Unlike the other request methods, a network failure here also sends
                            // 882356, so the caller is told as well as the toast shown.
                            Message.obtain(handler, 882356).sendToTarget();
                        } else {
                            Log.e("绑卡 返回", result.toString() + "");
                            String txnInfo = result.getString(TradeInfo.TRADEINFO_TXNINFO);
                            String signCode = result.getString(TradeInfo.TRADEINFO_SIGNCODE);
                            // A failed signature check returns with no message and no toast.
                            if (!RsaSignUtil.verify(signCode, txnInfo)) {
                                return;
                            }
                            // 数据验签通过
                            TradeInfo rstInfo = new Gson().fromJson(txnInfo, TradeInfo.class);
                            if (rstInfo.getResponsecode().equals("000000")) {
                                // These messages depend on the reply's bind list. If baseInfo has
                                // a non-empty card number, an empty list sends 6. A non-empty list
                                // copies the first entry's mobile number into baseInfo and sends
                                // 5. With an empty card number, a non-empty phoneNum sends 4. A
                                // null card number or phoneNum throws here, is caught below, and
                                // sends nothing.
                                List<carOrPhoneOrdList> carOrPhoneOrdLists = rstInfo.getCardBindList();
                                if (carOrPhoneOrdLists != null) {
                                    if (!baseInfo.getCardKH().equals("")) {
                                        if (carOrPhoneOrdLists.isEmpty()) {
                                            Message.obtain(handler, 6).sendToTarget();                 //绑卡成功 字段为空
                                        } else {
                                            carOrPhoneOrdList mCarOrPhoneOrdList = carOrPhoneOrdLists.get(0);
                                            baseInfo.setPhone(mCarOrPhoneOrdList.getMobileno());
                                            Message.obtain(handler, 5).sendToTarget();                 //绑卡成功
                                        }
                                    } else {
                                        if (!phoneNum.equals("")) {
                                            Message.obtain(handler, 4).sendToTarget();             //解绑成功
                                        }
                                    }
                                }
                                // This message is sent in addition to any of 4, 5 or 6 above.
                                // Types 0 and 2 both send 1112 and type 1 sends 11121; any other
                                // onType sends nothing.
                                switch (onType) {
                                    case 0: //绑卡成功
                                        Message.obtain(handler, 1112).sendToTarget();

                                        break;
                                    case 1://修改成功,碎片重新逻辑
                                        Message.obtain(handler, 11121).sendToTarget();
                                        break;
                                    case 2://解绑成功
                                        Message.obtain(handler, 1112).sendToTarget();
                                        break;
                                }

                            } else if (rstInfo.getResponsecode().equals("101010")) {
                                // Code 101010 only sends a message for onType 2; types 0 and 1 get
                                // neither a message nor a toast.
                                switch (onType) {
                                    case 2://解绑短信校验错误
                                        Message.obtain(handler, 111311).sendToTarget();
                                        break;
                                }
                            } else if (rstInfo.getResponsecode().equals("101011")) {
                                // Code 101011 sends 111312 only when onType is 0, but shows the
                                // server's responsedesc for every type.
                                if (onType == 0)                                    //绑卡的错误提示
                                    Message.obtain(handler, 111312).sendToTarget();
                                ToastUtil.showMessage(activity, rstInfo.getResponsedesc());
                            } else if (onType == 0) {
                                Message.obtain(handler, 1113).sendToTarget();
                                ToastUtil.showMessage(activity, rstInfo.getResponsedesc());
                            } else if (onType == 1) {
                                ToastUtil.showMessage(activity, rstInfo.getResponsedesc());//修改失败
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        //绑卡失败
                    }
                }
            };
            // The callback receives the final onType, phoneNum and baseInfo and reads them when
            // the reply arrives.
            ajaxClient.progress(progressID).ajax(info.GetUrl(), params, JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //请求短信
    public void requestSmsCode(String phoneNum, int progressID) {
        // Asks the server to send an SMS code to phoneNum. smstype is the card-bind transaction
        // code, the same code bindCard sends with its messagecheck.
        try {
            String date = DateUtils2.formatDate("yyyyMMddHHmmss");
            TradeInfo info = new TradeInfo();
            info.setTxncode(TradeInfo.TXNCODE_GETSMSMESSAGE);
            // Institution, merchant and pay-institution IDs are fixed values here rather than read
            // from a CardBaseInfo; this method takes no card.
            info.setInstid("10000006");
            info.setMchntid("100000060000001");
            info.setPayinst("30000002");
            info.setSyssesq(SerialUtils.generateSerial(20, 0));
            info.setTxndate(date.substring(0, 8));
            info.setTxntime(date.substring(8, 14));
            info.setMobileno(phoneNum);
            info.setSmstype(TradeInfo.TXNCODE_CARDBIND);
            info.setCity("1000");

            Map<String, Object> params = TradeInfo.getCallParams(info);
            AbstractAjaxCallback.setTimeout(TradeInfo.TRADEINFO_HTTPTIMEOUT); //超时
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject result, AjaxStatus status) {
                    handleResponse(url, result, status);
                }

                public void handleResponse(String url, JSONObject result, AjaxStatus status) {
                    try {
                        if (result == null) {
                            ToastUtil.showMessage(activity, "网络连接失败，请检查网络");
                        } else {
                            String txnInfo = result.getString(TradeInfo.TRADEINFO_TXNINFO);
                            String signCode = result.getString(TradeInfo.TRADEINFO_SIGNCODE);
                            if (RsaSignUtil.verify(signCode, txnInfo)) {
                                // 数据验签通过
                                TradeInfo rstInfo = new Gson().fromJson(txnInfo, TradeInfo.class);
                                if (rstInfo.getResponsecode().equals("000000")) {
                                    // Only a verified 000000 reply sends 11122; every other
                                    // outcome shows at most the network toast.
                                    Message.obtain(handler, 11122).sendToTarget();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            ajaxClient.progress(progressID).ajax(info.GetUrl(), params, JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //创建微信订单
    public void createWeChatOrder(String totalFee, String transNo, final CardBaseInfo baseInfo) {
        // Creates a payment order for totalFee on the card and, on response code 000000, passes
        // the returned prepay data to the WeChat client. Message 12 is sent on a null result, on
        // any other code and on any exception. A failed signature check sends nothing.
        try {
            String date = DateUtils2.formatDate("yyyyMMddHHmmss");
            TradeInfo info = new TradeInfo();
            info.setTxncode(TradeInfo.TXNCODE_ORDERREQNEW);
            info.setInstid(baseInfo.getInstid());
            info.setMchntid(baseInfo.getMchntid());
            info.setTxmamt(totalFee);
            info.setCardno(baseInfo.getCardKH());
            info.setSyssesq(SerialUtils.generateSerial(20, 0));
            info.setTxndate(date.substring(0, 8));
            info.setTxntime(date.substring(8, 14));
            // City and pay institution come from baseInfo here, unlike the refund and query
            // requests, which fix the city to "1000".
            info.setCity(baseInfo.getCity());
            info.setPayinst(baseInfo.getPayinst());
            info.setPaytype("04");
            info.setVoucherno(transNo);

            Map<String, Object> params = TradeInfo.getCallParams(info);
            AbstractAjaxCallback.setTimeout(TradeInfo.TRADEINFO_HTTPTIMEOUT); //超时
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject result, AjaxStatus status) {
                    handleResponse(url, result, status);
                }

                public void handleResponse(String url, JSONObject result, AjaxStatus status) {
                    try {
                        if (result == null) {
                            ToastUtil.showMessage(activity, "网络连接失败，请检查网络");
                            Message.obtain(handler, 12).sendToTarget();
                        } else {
                            String signCode = result.getString(TradeInfo.TRADEINFO_SIGNCODE);
                            String txnInfo = result.getString(TradeInfo.TRADEINFO_TXNINFO);
                            // The two fields are read in the opposite order from the other
                            // methods; a missing field throws either way, and the catch sends 12.
                            if (RsaSignUtil.verify(signCode, txnInfo)) {
                                // 数据验签通过
                                Gson gson = new Gson();
                                TradeInfo rstInfo = gson.fromJson(txnInfo, TradeInfo.class);
                                if (rstInfo.getResponsecode().equals("000000")) {
                                    //将订单的总金额和订单号加入到CardInfo
                                    baseInfo.setTxtmat(rstInfo.getTxmamt());
                                    baseInfo.setOrder(rstInfo.getOrdid());

                                    //获取attach
                                    AttachInfo attachInfo = gson.fromJson(rstInfo.getAttach(), AttachInfo.class);

                                    // The API is created without an app ID and registered with the
                                    // one from the server reply, so the client holds no fixed
                                    // WeChat app ID.
                                    IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
                                    api.registerApp(attachInfo.getAppid());

                                    PayReq request = new PayReq();
                                    fillPayReq(attachInfo, request);
                                    sendWeChatPay(api, request);
                                } else {
                                    Message.obtain(handler, 12).sendToTarget();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message.obtain(handler, 12).sendToTarget();
                    }
                }
            };
            // No progress view is attached here, unlike the other requests.
            ajaxClient.ajax(info.GetUrl(), params, JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
            Message.obtain(handler, 12).sendToTarget();
        }
    }

    /**
     * Copies the server's prepay fields into request. It also stores the app ID in the static
     * TradeInfo.APPID, which every instance shares and each call overwrites. packageValue is the
     * fixed "Sign=WXPay" string that WeChat app payments use.
     */
    public void fillPayReq(AttachInfo attachInfo, PayReq request) {

        TradeInfo.APPID = attachInfo.getAppid();

        request.appId = attachInfo.getAppid();
        request.partnerId = attachInfo.getpartnerid();
        request.prepayId = attachInfo.getPrepayid();
        request.packageValue = "Sign=WXPay";
        request.nonceStr = attachInfo.getnoncestr();
        request.timeStamp = attachInfo.gettimestamp();
        request.sign = attachInfo.getsign();
    }

    /**
     * Sends 12123 when WeChat is not installed and 123331 when sendReq returns true. sendReq is
     * called in both cases, so both messages can follow one another only if the install check
     * fails but sending still succeeds.
     */
    public void sendWeChatPay(final IWXAPI api, final PayReq request) {
        if (!api.isWXAppInstalled()) {
            Message.obtain(handler, 12123).sendToTarget();
        }
        if (api.sendReq(request))
            Message.obtain(handler, 123331).sendToTarget();
    }
}
