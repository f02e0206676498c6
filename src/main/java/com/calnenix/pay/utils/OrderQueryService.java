/*
 * Sends a signed order-history query for one card and page, then turns the verified reply into
 * OrdInfo objects for the caller's callback. The request runs asynchronously through AjaxQuery
 * using the callback's Context. The reply handler checks for a missing body, then the signature
 * over the txninfo string, then response code 000000, calling onError when any check fails. A
 * failure while building the request is only printed, and the callback is never called in that
 * case.
 */
package com.calnenix.pay.utils;

import android.util.Log;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.calnenix.pay.orderqury.OrdInfo;
import com.calnenix.pay.orderqury.OrderQueryCallBack;
import com.calnenix.pay.utils.json.OrdlistInfo;
import com.calnenix.pay.utils.json.TradeInfo;
import com.calnenix.pay.utils.sign.RsaSignUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderQueryService {

    public static void queryOrders(int pagesq,int pagesize,String cardno,
                                   final OrderQueryCallBack callBack) {
        try {
            // One 14-character timestamp is split into the date (characters 0-7) and the time
            // (characters 8-13), so both describe the same moment.
            String finacedate = DateUtils2.formatDate("yyyyMMddHHmmss");

            TradeInfo myorderquery = new TradeInfo();
            myorderquery.setTxncode(TradeInfo.TXNCODE_ORDERQUERY);
            // A 20-digit serial: a 17-digit millisecond timestamp plus three random digits.
            myorderquery.setSyssesq(SerialUtils.generateSerial(20, 0));
            myorderquery.setInstid(TradeInfo.minstid);
            myorderquery.setMchntid(TradeInfo.mmchntid);
            myorderquery.setTxndate(finacedate.substring(0, 8));
            myorderquery.setTxntime(finacedate.substring(8, 14));
            myorderquery.setCardno(cardno);
            myorderquery.setPageseq(pagesq+"");
            myorderquery.setPagerecnum(pagesize+"");
            myorderquery.setCity("1000");
            myorderquery.setVoucherno("12345");

            Map<String, Object> params = TradeInfo.getCallParams(myorderquery);
            // Static setter, so the timeout also applies to every other AndroidQuery request in
            // the process.
            AbstractAjaxCallback.setTimeout(TradeInfo.TRADEINFO_HTTPTIMEOUT);
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                // 重写父类的callBack方法
                public void callback(String url, JSONObject jsonresult,
                                     AjaxStatus status) {
                    handleResponse(url, jsonresult, status);
                }

                public void handleResponse(String url, JSONObject jsonresult,
                                           AjaxStatus status) {

                    try {
                        if (null == jsonresult) {
                            callBack.onError();
                        } else {
                            String txnInfo = jsonresult
                                    .getString(TradeInfo.TRADEINFO_TXNINFO);
                            // Checks the signature against the raw txninfo string before Gson
                            // parses it, so the signed text is exactly what gets deserialized.
                            if (RsaSignUtil.verifySignature(
                                    jsonresult
                                            .getString(TradeInfo.TRADEINFO_SIGNCODE),
                                    txnInfo)) {// 签名验证
                                TradeInfo tradeInfo = new Gson().fromJson(
                                        txnInfo, TradeInfo.class);
                                if (tradeInfo.getResponsecode().equals(
                                        "000000")) {

                                    List<OrdlistInfo> orders = tradeInfo
                                            .getOrdlist();
                                    List<OrdInfo> ords = new ArrayList<OrdInfo>();
                                    // A missing order list still reports success, with an empty
                                    // list.
                                    if (null != orders) {
                                        for (OrdlistInfo order : orders) {
                                           Log.e("OrdlistInfo 查询",order.toString()+"");
                                            // Each order gets the page totals and card number from
                                            // the reply envelope, not from its own entry.
                                            ords.add(order.getOrdInfo(tradeInfo
                                                    .getPagetotal(), tradeInfo
                                                    .getRectotal(), tradeInfo
                                                    .getCardno()));
                                        }
                                    }
                                    callBack.queryComplete(ords);
                                } else {
                                    callBack.onError();
                                }
                            } else {
                                callBack.onError();
                            }

                        }

                    } catch (Exception e) {
                        // Any exception in parsing or verification, including a missing key or a
                        // null response code, is reported as onError.
                        e.printStackTrace();
                        callBack.onError();
                    }

                };
            };
            new AjaxQuery(callBack.context).ajax(myorderquery.GetUrl(), params, JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
