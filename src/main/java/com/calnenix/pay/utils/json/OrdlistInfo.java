/*
 * Holds one order row from a charge-record response and turns it into an OrdInfo for callers.
 * getOtherOrdstate maps the raw ordstate character to a smaller set of codes, with backflag and
 * chargestate deciding the 'B' case. getOrdstatedesc then maps that code to display text. Both
 * methods cache their last result in fields. The row also travels as a Parcelable, and
 * writeToParcel and the private Parcel constructor must keep the same field order.
 */
package com.calnenix.pay.utils.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.calnenix.pay.orderqury.OrdInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrdlistInfo implements Parcelable {
	protected String cardno;     //卡号
	protected String ordid;  //订单号
	protected String ordamt;   //订单金额
	protected String txnamt;   //交易金额
	protected String ordtxntime;  //交易时间
	protected String ordtxndate;  //交易日期
	private String ordstate; 	  //订单状态
	private String chargestate;   //支付状态
	private String backflag;	  //返回状态
	/**
	 * Cache for getOtherOrdstate; it is never written to or read from a Parcel.
	 */
	private String otherOrdstate;  
	//订单描述
	private String ordstatedesc;
    private String unbrokentime;   //完整交易时间

	    
    public String getBackflag() {
		return backflag;
	}
	public void setBackflag(String backflag) {
		this.backflag = backflag;
	}
	/**
	 * Parses the date and time as one pattern and reformats the result to "yyyy-MM-dd HH:mm:ss".
	 * If parsing fails, including when either field is null and the text contains "null", the
	 * error is only printed and the stored unbrokentime, which may come from the parcel or be
	 * null, is returned.
	 */
	public String getUnbrokentime() {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Date date;
		try {
			date = sdf.parse(ordtxndate+ordtxntime);
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			unbrokentime = sdf.format(date);	
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return unbrokentime;
	}
	public String getCardno() {
		return cardno;
	}
	public void setCardno(String cardno) {
		this.cardno = cardno;
	}
	/**
	 * Works on the mapped code from getOtherOrdstate, not on ordstate itself. A raw "9" becomes
	 * "1" and then "已全额退款"; a raw "4" becomes "6" and then "未支付". A code with no matching case
	 * keeps the last ordstatedesc.
	 */
	public String getOrdstatedesc() {
		char key =0;
		String state = getOtherOrdstate();		
		if(state != null && state.length() == 1){		
		key = state.charAt(0);
		}
		switch (key) {
		case '1':
			ordstatedesc = "已全额退款";
			break;
		case '3':
			ordstatedesc = "充值中";
			break;		
		case '2':
			ordstatedesc = "待写卡";
			break;	
		case '0':
			ordstatedesc = "充值完成";
			break;	
		case '5':
			ordstatedesc = "订单异常";
			break;	
		case '6':
			ordstatedesc = "未支付";
			break;
		case '4':
			ordstatedesc = "退款中";
			break;
		}
		return ordstatedesc;
	}
	public String getOrdid() {
		return ordid;
	}
	public void setOrdid(String ordid) {
		this.ordid = ordid;
	}
	public String getOrdamt() {
		return ordamt;
	}
	public void setOrdamt(String ordamt) {
		this.ordamt = ordamt;
	}
	public String getTxnamt() {
		return txnamt;
	}
	public void setTxnamt(String txnamt) {
		this.txnamt = txnamt;
	}
	public String getOrdtxndate() {
		return ordtxndate;
	}
	public void setOrdtxndate(String ordtxndate) {
		this.ordtxndate = ordtxndate;
	}
	public String getOrdtxntime() {
		return ordtxntime;
	}
	public void setOrdtxntime(String ordtxntime) {
		this.ordtxntime = ordtxntime;
	}
	public String getOrdstate() {
		return ordstate;
	}
	public void setOrdstate(String ordstate) {
		this.ordstate = ordstate;
	}
	public String getChargestate() {
		return chargestate;
	}
	public void setChargestate(String chargestate) {
		this.chargestate = chargestate;
	}	
	@Override
	public int describeContents() {

		return 0;
	}
	/**
	 * Only a one-character ordstate is read. For null, empty or longer values key stays 0, no case
	 * matches, and the previous otherOrdstate is returned, which is null on a new or unparcelled
	 * object. Example: "7" gives "3", the same as "2".
	 */
	public String getOtherOrdstate() {	
		char key =0;		
		if(ordstate != null && ordstate.length() == 1){		
		key = ordstate.charAt(0);
		}
		switch (key) {
		case '9':
			otherOrdstate = "1";
			break;
		case '2':
			otherOrdstate = "3";
			break;		
		case '6':
		case '3':
		case '1':
			otherOrdstate = "2";
			break;	
		case '5':
			otherOrdstate = "0";
			break;	
		case '7':
			otherOrdstate = "3";
			break;
		case '8':
			otherOrdstate = "4";
			break;
		// Here backflag "1", backflag "2" with chargestate "1", or backflag "3" with chargestate
		// null or "1" all give "3". Failing those, chargestate "2" or "3" gives "5". Any other
		// combination, such as backflag "2" with a null chargestate, leaves the previous value.
		case 'B':
			if("2".equals(backflag) && "1".equals(chargestate)){
				otherOrdstate = "3";
			}else if("1".equals(backflag) || ("3".equals(backflag) && (chargestate == null || "1".equals(chargestate)))){			
				otherOrdstate = "3";
			}else if("2".equals(chargestate) || "3".equals(chargestate)){
				otherOrdstate = "5";
			}
			break;	
		case 'D':
			otherOrdstate = "5";
			break;	
		case '4':
			otherOrdstate = "6";
			break;
		case '0':
			otherOrdstate = "6";
			break;
		case 'C':
			otherOrdstate = "0";
			break;
		case 'A':
			otherOrdstate = "5";
			break;
		case 'E':
			otherOrdstate = "5";
			break;
		}
		return otherOrdstate;
	}
	/**
	 * The strings are written in the exact order that the private constructor reads them. Because
	 * otherOrdstate is not written, a restored object recomputes it from ordstate, backflag and
	 * chargestate.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cardno);
		dest.writeString(ordid);
		dest.writeString(ordamt);
		dest.writeString(txnamt);
		dest.writeString(ordtxntime);
		dest.writeString(ordtxndate);
		dest.writeString(ordstate);
		dest.writeString(chargestate);
		dest.writeString(unbrokentime);
		dest.writeString(ordstatedesc);
		dest.writeString(backflag);
	}
	
	 public static final Parcelable.Creator<OrdlistInfo> CREATOR = new Creator<OrdlistInfo>() {  
		 @Override  
         public OrdlistInfo createFromParcel(Parcel source) {  
             return new OrdlistInfo(source);  
         }  		   
		 @Override  
          public OrdlistInfo[] newArray(int size) {  
              return new OrdlistInfo[size];  
          }  
	 };
	 private OrdlistInfo(Parcel in){ 
		 cardno = in.readString();
		 ordid = in.readString();
		 ordamt = in.readString();
		 txnamt = in.readString();
		 ordtxntime = in.readString();
		 ordtxndate = in.readString();
	     ordstate = in.readString();
	     chargestate = in.readString();
	     unbrokentime = in.readString();
	     ordstatedesc = in.readString();
	     backflag = in.readString();		 	
     }
	 public OrdlistInfo(){  
       } 
		@Override
		public String toString() {
			return "OrdlistInfo [cardno=" + cardno + ", ordid=" + ordid
					+ ", ordamt=" + ordamt + ", txnamt=" + txnamt
					+ ", ordtxndate=" + ordtxndate + ", ordtxntime="
					+ ordtxntime + ", ordstate=" + ordstate + ", chargestate="
					+ chargestate + ", backflag=" + backflag
					+ ", unbrokentime=" + unbrokentime + ", ordstatedesc="
					+ ordstatedesc + "]";
		}
     /**
      * The card number, page total and record total come from the arguments, not from this row.
      * ordstate is filled with the mapped code from getOtherOrdstate instead of the raw value.
      */
     public OrdInfo getOrdInfo(String pagetotal,String rectotal,String cardno){
		 OrdInfo ordinfo = new OrdInfo();
		 ordinfo.ordstatedesc = getOrdstatedesc();
		 ordinfo.ordid = getOrdid();
		 ordinfo.ordamt = getOrdamt();
		 ordinfo.cardno = cardno;
		 ordinfo.ordtxndate = getOrdtxndate();
		 ordinfo.ordtxntime = getOrdtxntime();
		 ordinfo.txnamt = getTxnamt();
		 ordinfo.pagetotal = pagetotal;
		 ordinfo.rectotal = rectotal;
		 ordinfo.ordstate = getOtherOrdstate();
		 return ordinfo;  
     }
}
