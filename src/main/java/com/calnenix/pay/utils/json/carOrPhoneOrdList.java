/*
 * Holds one bound-card record, as carried in TradeInfo's cardbindlist, and lets Android pass it
 * between components through a Parcel. CREATOR rebuilds a record from a Parcel through the private
 * constructor.
 */
package com.calnenix.pay.utils.json;

import android.os.Parcel;
import android.os.Parcelable;

public class carOrPhoneOrdList implements Parcelable {
	
	private  String cardno;//用户卡号
	private  String mobileno;//用户手机号
	private  String binddate;//绑定日期
	private  String bindtime;//绑定时间
	private  String mobilecustomerno;//用户号
	private  String bindinstid;//绑定机构id
	
	public String getCardno() {
		return cardno;
	}
	public void setCardno(String cardno) {
		this.cardno = cardno;
	}
	public String getMobileno() {
		return mobileno;
	}
	public void setMobileno(String mobileno) {
		this.mobileno = mobileno;
	}
	public String getMobilecustomerno() {
		return mobilecustomerno;
	}

    public void setMobilecustomerno(String mobilecustomerno) {
		this.mobilecustomerno = mobilecustomerno;
	}
	public String getDindTime() {
		return bindtime;
	}
	public void setDindTime(String bindtime) {
		this.bindtime = bindtime;
	}
	public String getBindDate() {
		return binddate;
	}
	public void setBindDate(String binddate) {
		this.binddate = binddate;
	}
	
	public String getDindInstid() {
		return bindinstid;
	}
	public void setDindInstid(String bindinstid) {
		this.bindinstid = bindinstid;
	}
	public int describeContents() {
		return 0;
	}
	/**
	 * Writes in a different order from the field declarations, with mobilecustomerno before
	 * binddate. The private Parcel constructor must read in exactly this order, or values land in
	 * the wrong fields.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cardno);
		dest.writeString(mobileno);
		dest.writeString(mobilecustomerno);
		dest.writeString(this.binddate);
		dest.writeString(this.bindtime);
		dest.writeString(this.bindinstid);
	}
	
	public static final Creator<carOrPhoneOrdList> CREATOR = new Creator<carOrPhoneOrdList>() {
		public carOrPhoneOrdList createFromParcel(Parcel source) {
			return new carOrPhoneOrdList(source);
		}
		public carOrPhoneOrdList[] newArray(int size) {
			return new carOrPhoneOrdList[size];
		}
	};
	/**
	 * This is the only constructor, so outside reflection-based tools, instances come only from
	 * CREATOR. Null strings written by writeString come back as null from readString.
	 */
	private carOrPhoneOrdList(Parcel in) {
		this.cardno = in.readString();
		this.mobileno = in.readString();
		this.mobilecustomerno = in.readString();
		this.binddate = in.readString();
		this.bindtime = in.readString();
		this.bindinstid = in.readString();
	}
	@Override
	public String toString() {
		return "carOrPhoneOrdList= [" + "cardno=" + cardno + ", mobileno="
				+ mobileno + ", mobilecustomerno=" + mobilecustomerno
				+ ", binddate=" + binddate + ", bindtime=" + bindtime
				+ ", bindinstid=" + bindinstid + "]";
	}
	
	
}
