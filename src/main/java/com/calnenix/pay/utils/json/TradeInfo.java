/*
 * Holds the fields of one request to or reply from the payment front end as a flat bean of strings
 * plus two nested lists, covering login, card binding, charging, order query, refund and SMS
 * calls. Callers fill an instance through its setters and then pass it to getCallParams. That
 * method turns the instance into JSON with Gson, signs the JSON text with RsaSignUtil, and wraps
 * the signature and the JSON into a single-entry map for the HTTP call. The public static strings
 * hold key names and transaction codes read from ApiConstants, plus institution, merchant and
 * front-end values shared by every instance. None of these statics are final, so a reassignment is
 * seen by all code that reads them afterwards.
 */
package com.calnenix.pay.utils.json;

import com.google.gson.Gson;
import com.calnenix.pay.model.ApiConstants;
import com.calnenix.pay.utils.sign.RsaSignUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeInfo {
	/**
	 * Gson writes this list under the field name cardbindlist, not the getCardBindList accessor
	 * name. Each element serializes through its own instance fields.
	 */
	private List<carOrPhoneOrdList> cardbindlist;//多个绑定的卡信息
	private List<OrdlistInfo> ordlist;//多个订单列表
	private String pagetotal;//总页数
	private String pageseq;//页码
	private String rectotal;//总记录数
	private String pagerecnum;//每页记录数
	private String optype;//用户的操作类型
	private String loginName;//用户名
	private String loginPasswd;//用户密码
	private String username;//用户唯一编码
	private String mobileno;//手机号
	private String cardno;//卡号
	private String cardbal;
	private String balflag;//是否显示消费卡余额
	private String deposit;
	private String cardvaldate;
	/**
	 * Static fields are initialized before any instance exists, so each new object starts with
	 * whatever CARDISSUECODE_BEIJING holds when it is constructed. Reassigning that static changes
	 * the default only for objects created afterwards, and setCity overrides it per object.
	 */
	private String city = CARDISSUECODE_BEIJING;
	private String instid;
	private String attach;//附加信息
	private String ats;//ATS
	private String cosver;//cos版本号
	private String cardchnl;//	所属发卡行
	private String lastsvinfo;//当前卡片状态
	private String reqseq;//流水号
	private String posseq;//终端流水号
	private String ordid;//	订单id
	private String paytype;//支付方式
	private String txncode;//交易码
	private String mchntid;//商户
	private String syssesq;//系统流水号
	private String txndate;//交易日期
	private String txntime;//交易时间
	private String payinst;//支付机构
	private String posid;//终端号
	private String transtype;//交易类型
	private String chargeamt;//充值金额
	private String chargetype;//充值类型
	private String txmamt;//充值金额
	private String smstype;//短信模板类型
	private String refundamt;//退货金额
	private String lstapdunum;//子单总数
	private String lstapdulist;//已交易子单列表
	private String lstrefnum;//支付网关交易流水
	private String lstsettdate;//支付日期；
	private String refnum;//支付网关交易流水
	private String settdate;//支付日期；
	private String apdunum;//子单个数
	private String mac2;
	private String responsecode;//响应码
	private String responsedesc;//响应描述
	private String keyver;//秘钥版本
	private String keyindex;//秘钥索引
	private String computtag;//计算标志
	private String voucherno;
	private String imei;
	private String seid;//SE标识
	private String mobiletype;//类型
	private String systemver;//系统版本相关
	private String prepayid;
	private String messagecheck;
	private String random;//随机值
	private String mac1;
	private String befamt;//充值前余额
	private String apdulist;//子单列表
	private String chargeresult;//充值结果
	private String cardcnt;
	
	/**
	 * Gson skips static fields, so none of the class-level values from here down reach the signed
	 * JSON. Only the instance fields above are serialized.
	 */
	public static String APPID;
	public static String ORDERID;
	
	public static String TXMAMT;
	
	/**
	 * With no arguments, String.format returns the key text unchanged only if it has no %
	 * sequences: %% collapses to a single %, and a lone specifier throws while the class
	 * initializes. The ApiConstants values must therefore stay free of %.
	 */
	public static String TRADEINFO_DATA = String.format(ApiConstants.dataKey);
	public static String TRADEINFO_SIGNCODE = String.format(ApiConstants.signCodeKey);
	public static String TRADEINFO_TXNINFO = String.format(ApiConstants.txnInfoKey);
	public static String TXNCODE_ORDERREQNEW = String.format(ApiConstants.orderReqNewApi);
	public static String TXNCODE_CHARGENEW = String.format(ApiConstants.chargeNewApi);
	public static String TXNCODE_USERLOGIN = String.format(ApiConstants.userLoginApi);
	public static String TXNCODE_ORDERQUERY = String.format(ApiConstants.orderQueryApi);
	public static String TXNCODE_ORDERREFUNDREQ = String.format(ApiConstants.orderRefundReqApi);
	public static String TXNCODE_CARDBIND = String.format(ApiConstants.cardBindApi);
	public static String TXNCODE_CARDMANAGE = String.format(ApiConstants.cardManageApi);
	public static String TXNCODE_GETSMSMESSAGE = String.format(ApiConstants.getSmsMessageApi);
	
	public static final String beijingFrontUrl = String.format("http://front.example:40003");
	
	/**
	 * Read once per construction through the city field initializer. Changing it affects only
	 * objects created after the change.
	 */
	public static String CARDISSUECODE_BEIJING = String.format("1000");
	
	/**
	 * Nothing in this class copies these shared values into payinst, instid or mchntid. A caller
	 * that needs them in a request must set those fields itself before calling getCallParams.
	 */
	public static String mpayinst = "30000002";
	public static String minstid = "10000006";
	public static String mmchntid = "100000060000001";
	
	/**
	 * Always returns the single static front URL, whatever city or other instance state holds.
	 */
	public String GetUrl(){
		return beijingFrontUrl;
	}
	
	
	public static int TRADEINFO_HTTPTIMEOUT = 30000;
	
	public String getChargeresult() {
		return chargeresult;
	}


	public void setChargeresult(String chargeresult) {
		this.chargeresult = chargeresult;
	}


	public String getSmstype() {
		return smstype;
	}


	public void setSmstype(String smstype) {
		this.smstype = smstype;
	}


	public String getRefundamt() {
		return refundamt;
	}


	public void setRefundamt(String refundamt) {
		this.refundamt = refundamt;
	}


	/**
	 * Returns the stored list itself, not a copy. Changes the caller makes to it alter what
	 * getCallParams later serializes and what toString prints.
	 */
	public List<OrdlistInfo> getOrdlist() {
		return ordlist;
	}


	public void setOrdlist(List<OrdlistInfo> ordlist) {
		this.ordlist = ordlist;
	}


	/**
	 * These accessors use a different spelling from the field. Renaming the field, not these
	 * methods, is what would change the JSON key.
	 */
	public List<carOrPhoneOrdList> getCardBindList() {
		return cardbindlist;
	}


	public void setCardBindList(List<carOrPhoneOrdList> cardBindList) {
		this.cardbindlist = cardBindList;
	}


	/**
	 * Paging values are kept as strings exactly as exchanged. Nothing here parses or range-checks
	 * them, so empty or non-numeric text passes through unchanged.
	 */
	public String getPagetotal() {
		return pagetotal;
	}


	public void setPagetotal(String pagetotal) {
		this.pagetotal = pagetotal;
	}


	public String getRectotal() {
		return rectotal;
	}


	public void setRectotal(String rectotal) {
		this.rectotal = rectotal;
	}


	public String getPageseq() {
		return pageseq;
	}


	public void setPageseq(String pageseq) {
		this.pageseq = pageseq;
	}


	public String getBalflag() {
		return balflag;
	}


	public void setBalflag(String balflag) {
		this.balflag = balflag;
	}


	public String getPagerecnum() {
		return pagerecnum;
	}


	public void setPagerecnum(String pagerecnum) {
		this.pagerecnum = pagerecnum;
	}


	/**
	 * Builds a debug string from most instance fields plus the shared front URL, with the two
	 * lists printed through their elements' own toString. A field added to the class appears here
	 * only if it is appended by hand, and unset fields print as null.
	 */
	@Override
	public String toString() {
		return "BeiJingTradeInfo [beijiurl=" + beijingFrontUrl + ", txncode="
				+ txncode + ", instid=" + instid + ", mchntid=" + mchntid
				+ ", syssesq=" + syssesq + ", txndate=" + txndate + ", txntime="
				+ txntime + ", txmamt=" + txmamt + ", city=" + city
				+ ", cardno=" + cardno + ", ordid=" + ordid + ", attach="
				+ attach + ", paytype=" + paytype + ", payinst=" + payinst
				+ ", voucherno=" + voucherno + ", imei=" + imei + ", seid="
				+ seid + ", mobiletype=" + mobiletype + ", systemver="
				+ systemver + ", loginPasswd=" + loginPasswd + ", username="
				+ username + ", mobileno=" + mobileno + ", messagecheck="
				+ messagecheck + ", chargeamt=" + chargeamt + ", settdate="
				+ settdate + ", refnum=" + refnum + ", prepayid=" + prepayid
				+ ", responsecode=" + responsecode + ", responsedesc="
				+ responsedesc + ", deposit=" + deposit + ", cardvaldate="
				+ cardvaldate + ", ats=" + ats + ", cardcnt=" + cardcnt
				+ ", random=" + random + ", befamt=" + befamt + ", mac1="
				+ mac1 + ", posid=" + posid + ", keyver=" + keyver
				+ ", computtag=" + computtag + ", keyindex=" + keyindex
				+ ", transtype=" + transtype + ", lastsvinfo=" + lastsvinfo
				+ ", cosver=" + cosver + ", posseq=" + posseq + ", mac2="
				+ mac2 + ", apdunum=" + apdunum + ", chargetype=" + chargetype
				+ ", apdulist=" + apdulist + ", reqseq=" + reqseq
				+ ", lstapdunum=" + lstapdunum + ", lstapdulist=" + lstapdulist
				+ ", lstsettdate=" + lstsettdate + ", lstrefnum=" + lstrefnum
				+ ", loginName=" + loginName + ", optype=" + optype
				+ ", pageseq=" + pageseq + ", pagerecnum=" + pagerecnum
				+ ", pagetotal=" + pagetotal + ", rectotal=" + rectotal
				+ ", ordlist=" + ordlist + ", refundamt=" + refundamt
				+ ", smstype=" + smstype + ", cardbindlist=" + cardbindlist
				+ "    cardbal="+cardbal+",  balflag="+balflag+", cardchnl="+cardchnl+" ]";
	}


	public String getUsername() {
		return username;
	}


	public void setUsername(String username) {
		this.username = username;
	}


	public String getMobileno() {
		return mobileno;
	}


	public void setMobileno(String mobileno) {
		this.mobileno = mobileno;
	}


	public String getLoginName() {
		return loginName;
	}


	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}


	public String getOptype() {
		return optype;
	}


	public void setOptype(String optype) {
		this.optype = optype;
	}


	public String getLoginPasswd() {
		return loginPasswd;
	}


	public void setLoginPasswd(String loginPasswd) {
		this.loginPasswd = loginPasswd;
	}


	public String getChargeamt() {
		return chargeamt;
	}


	public void setChargeamt(String chargeamt) {
		this.chargeamt = chargeamt;
	}


	public String getTxncode() {
		return txncode;
	}


	public void setTxncode(String txncode) {
		this.txncode = txncode;
	}


	public String getInstid() {
		return instid;
	}


	public void setInstid(String instid) {
		this.instid = instid;
	}


	public String getMchntid() {
		return mchntid;
	}


	public void setMchntid(String mchntid) {
		this.mchntid = mchntid;
	}


	public String getSyssesq() {
		return syssesq;
	}


	public void setSyssesq(String syssesq) {
		this.syssesq = syssesq;
	}


	public String getTxndate() {
		return txndate;
	}


	public void setTxndate(String txndate) {
		this.txndate = txndate;
	}


	public String getTxntime() {
		return txntime;
	}


	public void setTxntime(String txntime) {
		this.txntime = txntime;
	}


	public String getCity() {
		return city;
	}


	/**
	 * Passing null removes city from the JSON that getCallParams produces, because Gson omits null
	 * fields by default.
	 */
	public void setCity(String city) {
		this.city = city;
	}


	public String getCardno() {
		return cardno;
	}


	public void setCardno(String cardno) {
		this.cardno = cardno;
	}
	
	
	public String getCardbal() {
		return cardbal;
	}

	public void setCardbal(String cardbal) {
		this.cardbal = cardbal;
	}

	public String getDeposit() {
		return deposit;
	}


	public void setDeposit(String deposit) {
		this.deposit = deposit;
	}


	public String getCardvaldate() {
		return cardvaldate;
	}


	public void setCardvaldate(String cardvaldate) {
		this.cardvaldate = cardvaldate;
	}


	public String getTxmamt() {
		return txmamt;
	}


	public void setTxmamt(String txmamt) {
		this.txmamt = txmamt;
	}


	public String getCardcnt() {
		return cardcnt;
	}


	public void setCardcnt(String cardcnt) {
		this.cardcnt = cardcnt;
	}


	public String getRandom() {
		return random;
	}


	public void setRandom(String random) {
		this.random = random;
	}


	public String getBefamt() {
		return befamt;
	}


	public void setBefamt(String befamt) {
		this.befamt = befamt;
	}


	public String getMac1() {
		return mac1;
	}


	public void setMac1(String mac1) {
		this.mac1 = mac1;
	}


	public String getPosid() {
		return posid;
	}


	public void setPosid(String posid) {
		this.posid = posid;
	}


	public String getKeyver() {
		return keyver;
	}


	public void setKeyver(String keyver) {
		this.keyver = keyver;
	}


	public String getComputtag() {
		return computtag;
	}


	public void setComputtag(String computtag) {
		this.computtag = computtag;
	}


	public String getKeyindex() {
		return keyindex;
	}


	public void setKeyindex(String keyindex) {
		this.keyindex = keyindex;
	}


	public String getTranstype() {
		return transtype;
	}


	public void setTranstype(String transtype) {
		this.transtype = transtype;
	}


	public String getOrdid() {
		return ordid;
	}


	public void setOrdid(String ordid) {
		this.ordid = ordid;
	}


	public String getVoucherno() {
		return voucherno;
	}


	public void setVoucherno(String voucherno) {
		this.voucherno = voucherno;
	}


	public String getImei() {
		return imei;
	}


	public void setImei(String imei) {
		this.imei = imei;
	}


	public String getSeid() {
		return seid;
	}


	public void setSeid(String seid) {
		this.seid = seid;
	}


	public String getLastsvinfo() {
		return lastsvinfo;
	}


	public void setLastsvinfo(String lastsvinfo) {
		this.lastsvinfo = lastsvinfo;
	}


	public String getCosver() {
		return cosver;
	}


	public void setCosver(String cosver) {
		this.cosver = cosver;
	}


	public String getPaytype() {
		return paytype;
	}


	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}


	public String getPayinst() {
		return payinst;
	}


	public void setPayinst(String payinst) {
		this.payinst = payinst;
	}


	public String getSettdate() {
		return settdate;
	}


	public void setSettdate(String settdate) {
		this.settdate = settdate;
	}


	public String getRefnum() {
		return refnum;
	}


	public void setRefnum(String refnum) {
		this.refnum = refnum;
	}


	public String getPosseq() {
		return posseq;
	}


	public void setPosseq(String posseq) {
		this.posseq = posseq;
	}


	public String getMac2() {
		return mac2;
	}


	public void setMac2(String mac2) {
		this.mac2 = mac2;
	}


	public String getApdunum() {
		return apdunum;
	}


	public void setApdunum(String apdunum) {
		this.apdunum = apdunum;
	}


	public String getApdulist() {
		return apdulist;
	}


	public void setApdulist(String apdulist) {
		this.apdulist = apdulist;
	}


	public String getResponsecode() {
		return responsecode;
	}


	public void setResponsecode(String responsecode) {
		this.responsecode = responsecode;
	}


	public String getResponsedesc() {
		return responsedesc;
	}


	public void setResponsedesc(String responsedesc) {
		this.responsedesc = responsedesc;
	}


	public String getCardchnl() {
		return cardchnl;
	}


	public void setCardchnl(String cardchnl) {
		this.cardchnl = cardchnl;
	}


	public String getAts() {
		return ats;
	}


	public void setAts(String ats) {
		this.ats = ats;
	}


	public String getReqseq() {
		return reqseq;
	}


	public void setReqseq(String reqseq) {
		this.reqseq = reqseq;
	}


	public String getLstapdunum() {
		return lstapdunum;
	}


	public void setLstapdunum(String lstapdunum) {
		this.lstapdunum = lstapdunum;
	}


	public String getLstapdulist() {
		return lstapdulist;
	}


	public void setLstapdulist(String lstapdulist) {
		this.lstapdulist = lstapdulist;
	}


	public String getLstsettdate() {
		return lstsettdate;
	}


	public void setLstsettdate(String lstsettdate) {
		this.lstsettdate = lstsettdate;
	}


	public String getLstrefnum() {
		return lstrefnum;
	}


	public void setLstrefnum(String lstrefnum) {
		this.lstrefnum = lstrefnum;
	}


	public String getMobiletype() {
		return mobiletype;
	}


	public void setMobiletype(String mobiletype) {
		this.mobiletype = mobiletype;
	}


	public String getSystemver() {
		return systemver;
	}


	public void setSystemver(String systemver) {
		this.systemver = systemver;
	}


	public String getAttach() {
		return attach;
	}


	public void setAttach(String attach) {
		this.attach = attach;
	}


	public String getPrepayid() {
		return prepayid;
	}


	public void setPrepayid(String prepayid) {
		this.prepayid = prepayid;
	}


	public String getChargetype() {
		return chargetype;
	}


	public void setChargetype(String chargetype) {
		this.chargetype = chargetype;
	}


	public String getMessagecheck() {
		return messagecheck;
	}

	public void setMessagecheck(String messagecheck) {
		this.messagecheck = messagecheck;
	}
	
	/**
	 * Produces the map handed to the HTTP layer. The instance is serialized once, that exact text
	 * is signed, and both are packed into an inner JSON object stored under the data key. The same
	 * Gson instance serializes both levels, so field naming stays consistent between them.
	 */
	public static Map<String, Object> getCallParams( TradeInfo tradeInfo ) {
		Gson gson = new Gson();
		// Gson by default drops null fields and static fields, so the text holds only the instance
		// fields that were set. For example, an object where only txncode was set yields JSON with
		// just city and txncode, since city starts with the default issue code.
		String txnInfoJson = gson.toJson(tradeInfo);

		// 最终传送的参数
		Map<String, String> params = new HashMap<String, String>();

		// 签名信息
		String signCode = RsaSignUtil.signString(txnInfoJson);
		// The signature covers this exact JSON string, and the same string is stored unchanged as
		// the txn-info value. Any change to the text after signing, such as re-serializing the
		// object, would make the signature no longer match it. If the sign-code and txn-info keys
		// were ever equal, the second put would overwrite the signature.
		params.put(TradeInfo.TRADEINFO_SIGNCODE, signCode);

		// 请求参数
		params.put(TradeInfo.TRADEINFO_TXNINFO, txnInfoJson);

		// http调用参数
		Map<String, Object> result = new HashMap<String, Object>();
		// Serializing the string map turns the txn-info JSON into an escaped string value inside
		// the outer object, not a nested object. The receiver must therefore parse it a second
		// time to read the fields.
		result.put(TRADEINFO_DATA, gson.toJson(params));
		// The returned map always has exactly one entry, keyed by TRADEINFO_DATA.
		return result;
	}
}
