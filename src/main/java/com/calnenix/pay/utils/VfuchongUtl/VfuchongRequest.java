/*
 * Builds server requests for the Vfuchong entry points and routes each result back through the
 * caller's VfuchongCallBack. Card writing only opens CardOperateActivity with the order. The two
 * charge-record queries and the refund each fill a TradeInfo, turn it into call parameters and
 * post it through AjaxQuery. Every response goes through the same steps: a null body means no
 * network, signcode must verify against txninfo, txninfo is parsed with Gson, and only
 * responsecode "000000" counts as success. The callback's context is also the Context the request
 * runs under.
 */
package com.calnenix.pay.utils.VfuchongUtl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.calnenix.pay.activity.CardOperateActivity;
import com.calnenix.pay.orderqury.OrdInfo;
import com.calnenix.pay.utils.AjaxQuery;
import com.calnenix.pay.utils.DateUtils2;
import com.calnenix.pay.utils.Vfuchong.VfuchongCallBack;
import com.calnenix.pay.utils.Vfuchong.VfuchongInfo;
import com.calnenix.pay.utils.SerialUtils;
import com.calnenix.pay.utils.json.OrdlistInfo;
import com.calnenix.pay.utils.json.TradeInfo;
import com.calnenix.pay.utils.sign.RsaSignUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VfuchongRequest {  
	/*写卡页面跳转CardOperateActivity页面*/
	public static void startCardWriting(Activity activity,boolean otherWriteCard,OrdInfo ordInfo,String deviceId){
		
		// The keys "otherWriteCard", "order" and "DEVICE_ID_CALNENIX" are what CardOperateActivity
		// receives. putExtras merges the bundle into the extras already on the intent, so all
		// three arrive together.
		Intent intent=new Intent();
		intent.setClass(activity, CardOperateActivity.class);	 
		Bundle bundle = new Bundle();
		bundle.putBoolean("otherWriteCard",otherWriteCard); 
		bundle.putParcelable("order",ordInfo);
		intent.putExtra("DEVICE_ID_CALNENIX", deviceId);
		intent.putExtras(bundle); 
		activity.startActivity(intent);  
	}
	/*查询请求*/
	public static void queryChargeRecords(final int pageSeq,final int pageRecNum,final String cardNo,final VfuchongCallBack callBack){

		try {
			// The time is read once so that the date and time fields come from the same instant:
			// the first eight characters (yyyyMMdd) go to txndate and characters 8 to 13 (HHmmss)
			// go to txntime.
			final String dateTime = DateUtils2.formatDate("yyyyMMddHHmmss");
			TradeInfo param = new TradeInfo();
			param.setTxncode(TradeInfo.TXNCODE_ORDERQUERY);
			param.setSyssesq(SerialUtils.generateSerial(20, 0));	
			param.setInstid(TradeInfo.minstid);
			param.setMchntid(TradeInfo.mmchntid);
			param.setTxndate(dateTime.substring(0, 8));
			param.setTxntime(dateTime.substring(8, 14));
			param.setCardno(cardNo);
			// Concatenating with "" turns the int into its decimal text, so page 2 is sent as "2".
			param.setPageseq(""+pageSeq);
			param.setPagerecnum(""+pageRecNum);
			param.setCity("1000");
			param.setVoucherno("12345");
		
		Map<String, Object> params = TradeInfo.getCallParams(param);	
		
		// setTimeout is a static setter of the ajax library, so it changes the default timeout for
		// every later AjaxCallback in the process, not just this request.
		AbstractAjaxCallback.setTimeout(TradeInfo.TRADEINFO_HTTPTIMEOUT);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				handleResponse(url, json, status);
			}
			public void handleResponse(String url, JSONObject json,
					AjaxStatus status) {

				try {
					// A missing JSON body is reported as NONETWORK rather than as a query failure.
					if (json == null) {
						callBack.onError(callBack.NONETWORK);
					}else{
						String txninfo = json
								.getString(TradeInfo.TRADEINFO_TXNINFO);
                     	String signcode = json.getString(TradeInfo.TRADEINFO_SIGNCODE);
                     	// The signature is checked over the raw txninfo text before anything is
                     	// parsed; a failed check gives ORDERQUERYERROR, the same code as a
                     	// server-side error.
                     	boolean bINfo = RsaSignUtil.verifySignature(signcode, txninfo);
                     	
                     	if (bINfo) {
                     		Gson gson = new Gson();
                     		TradeInfo tradInfo = gson.fromJson(txninfo, TradeInfo.class);

							// If the parsed reply has no responsecode, this call throws a
							// NullPointerException, and the catch below turns it into
							// ORDERQUERYERROR.
							if (tradInfo.getResponsecode().equals("000000")) {
								
								List<OrdlistInfo> ordlist = tradInfo
										.getOrdlist();
								
								List<OrdInfo> ordInfoList = new ArrayList<OrdInfo>();
								// A success without ordlist still reaches onComplete, with an
								// empty list.
								if (ordlist != null) {

									for (OrdlistInfo ordinfos : ordlist) {
										// Page total, record total and card number come from the
										// response header, not from the row, so every OrdInfo in
										// one page carries the same three values.
										OrdInfo ordInfo = ordinfos.getOrdInfo(tradInfo.getPagetotal(),
												tradInfo.getRectotal(),
												tradInfo.getCardno());
										ordInfoList.add(ordInfo);
									}
								}
								callBack.onComplete(ordInfoList);
							}else{
								callBack.onError(callBack.ORDERQUERYERROR);
							}						
						} else {
							callBack.onError(callBack.ORDERQUERYERROR);
						}
					}
				} catch (Exception e) {
					// This also catches a JSONException from getString when txninfo or signcode is
					// absent, which reports ORDERQUERYERROR.
					e.printStackTrace();
					callBack.onError(callBack.ORDERQUERYERROR);
				}

			}
		};		
		 	// The request runs under the Context that was given to the callback's constructor.
		 	AjaxQuery query = new AjaxQuery(callBack.context);
			query.ajax(param.GetUrl(), params, JSONObject.class, cb);		
		} catch (Exception e) {
			// A failure while the request is being built is only printed; the caller receives no
			// onError in that case.
			e.printStackTrace();
		}
	}
	/*查询请求-订单号*/
	public static void queryChargeRecordsByOrdid(final int pageSeq,final int pageRecNum,final String cardNo,final String ordid,final VfuchongCallBack callBack){

		try {
			final String dateTime = DateUtils2.formatDate("yyyyMMddHHmmss");
			TradeInfo param = new TradeInfo();
			param.setTxncode(TradeInfo.TXNCODE_ORDERQUERY);
			param.setSyssesq(SerialUtils.generateSerial(20, 0));	
			param.setInstid(TradeInfo.minstid);
			param.setMchntid(TradeInfo.mmchntid);
			param.setTxndate(dateTime.substring(0, 8));
			param.setTxntime(dateTime.substring(8, 14));
			param.setCardno(cardNo);
			param.setPageseq(""+pageSeq);
			param.setPagerecnum(""+pageRecNum);
			param.setCity("1000");
			param.setOrdid(ordid);
			param.setVoucherno("12345");
		
		Map<String, Object> params = TradeInfo.getCallParams(param);	
		
		AbstractAjaxCallback.setTimeout(TradeInfo.TRADEINFO_HTTPTIMEOUT);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				handleResponse(url, json, status);
			}
			public void handleResponse(String url, JSONObject json,
					AjaxStatus status) {

				try {
					if (json == null) {
						callBack.onError(callBack.NONETWORK);
					}else{
						String txninfo = json
								.getString(TradeInfo.TRADEINFO_TXNINFO);
                     	String signcode = json.getString(TradeInfo.TRADEINFO_SIGNCODE);
                     	boolean bINfo = RsaSignUtil.verifySignature(signcode, txninfo);
                     	
                     	if (bINfo) {
                     		Gson gson = new Gson();
                     		TradeInfo tradInfo = gson.fromJson(txninfo, TradeInfo.class);

							if (tradInfo.getResponsecode().equals("000000")) {
								
								List<OrdlistInfo> ordlist = tradInfo
										.getOrdlist();
								
								List<OrdInfo> ordInfoList = new ArrayList<OrdInfo>();
								if (ordlist != null) {

									for (OrdlistInfo ordinfos : ordlist) {
										OrdInfo ordInfo = ordinfos.getOrdInfo(tradInfo.getPagetotal(),
												tradInfo.getRectotal(),
												tradInfo.getCardno());
										ordInfoList.add(ordInfo);
									}
								}
								callBack.onComplete(ordInfoList);
							}else{
								callBack.onError(callBack.ORDERQUERYERROR);
							}						
						} else {
							callBack.onError(callBack.ORDERQUERYERROR);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					callBack.onError(callBack.ORDERQUERYERROR);
				}

			}
		};		
		 	AjaxQuery query = new AjaxQuery(callBack.context);
			query.ajax(param.GetUrl(), params, JSONObject.class, cb);		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*退款请求*/
	public static void refundOrder(final String Voucherno,final VfuchongInfo vrfundInfo,final VfuchongCallBack callBack){
		
		try {
			final String dateTime = DateUtils2.formatDate("yyyyMMddHHmmss");
				TradeInfo param = new TradeInfo();
				param.setTxncode(TradeInfo.TXNCODE_ORDERREFUNDREQ);
				// Fixed institution and merchant ids are used here, while the queries use
				// TradeInfo.minstid and TradeInfo.mmchntid.
				param.setInstid("10000006");
				param.setMchntid("100000060000001");
				param.setSyssesq(SerialUtils.generateSerial(20, 0));
				param.setTxndate(dateTime.substring(0, 8));
				param.setTxntime(dateTime.substring(8, 14));
				param.setTxmamt(vrfundInfo.getMoney());
				param.setCardno(vrfundInfo.getCardno());
				param.setOrdid(vrfundInfo.getOrdid());
				param.setRefundamt(vrfundInfo.getMoney());
				param.setVoucherno(Voucherno);
				param.setCity("1000");
				Map<String, Object> params = TradeInfo.getCallParams(param);	
				
				AbstractAjaxCallback.setTimeout(TradeInfo.TRADEINFO_HTTPTIMEOUT);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					handleResponse(url, json, status);
				}
				public void handleResponse(String url, JSONObject json,
						AjaxStatus status) {
	
					try {
						if (json == null) {
							callBack.onError(callBack.NONETWORK);
						}else{
							String txninfo = json
								.getString(TradeInfo.TRADEINFO_TXNINFO);
                         	String signcode = json.getString(TradeInfo.TRADEINFO_SIGNCODE);
                         	boolean bINfo = RsaSignUtil.verifySignature(signcode, txninfo);
                         	
                         	if (bINfo) {
								Gson gson = new Gson();
								TradeInfo tradInfo = gson.fromJson(txninfo,TradeInfo.class);
								
								if(tradInfo.getResponsecode().equals("000000")){

									// A successful refund reaches both onComplete and onError with
									// SUCCEED (1). A caller that overrides only onError therefore
									// still sees the success.
									callBack.onComplete(callBack.SUCCEED);
									callBack.onError(callBack.SUCCEED);
								}else{
									callBack.onError(callBack.RDFUNDERROR);
								}
							} else {
								// A failed signature check gives the same RDFUNDERROR as a
								// non-"000000" reply.
								callBack.onError(callBack.RDFUNDERROR);
							}
                         }
					} catch (Exception e) {
						e.printStackTrace();
						callBack.onError(callBack.RDFUNDERROR);
					}

				}
			};		
			AjaxQuery query = new AjaxQuery(callBack.context);
			query.ajax(param.GetUrl(), params, JSONObject.class, cb);	

		}catch (Exception e) {
			// Unlike the queries, a failure before sending is also reported: for example, a null
			// vrfundInfo throws at getMoney and the caller gets RDFUNDERROR.
			e.printStackTrace();
			callBack.onError(callBack.RDFUNDERROR);
		}

	}
}
