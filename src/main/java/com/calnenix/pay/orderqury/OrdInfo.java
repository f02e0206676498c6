/*
 * Parcelable record of one order returned by the order query: the card number, order id, amounts,
 * transaction date and time, and the state with its description. Fields are public and also
 * reachable through getters and setters. writeToParcel and the private Parcel constructor must
 * handle the same fields in the same order. pagetotal and rectotal are copied in by the query code
 * but never parceled, so a copy rebuilt from a Parcel holds null for both.
 */
package com.calnenix.pay.orderqury;

import android.os.Parcel;
import android.os.Parcelable;

public class OrdInfo implements Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them, including time before date;
     * reordering either side silently swaps values between fields.
     */
    private OrdInfo(Parcel in) {
        cardno = in.readString();
        ordid = in.readString();
        ordamt = in.readString();
        txnamt = in.readString();
        ordtxntime = in.readString();
        ordtxndate = in.readString();
        ordstate = in.readString();
        ordstatedesc = in.readString();

    }

    /**
     * Android uses this to rebuild instances, such as when an OrdInfo travels in an Intent or
     * Bundle; each instance is built through the private Parcel constructor.
     */
    public static final Creator<OrdInfo> CREATOR = new Creator<OrdInfo>() {
        @Override
        public OrdInfo createFromParcel(Parcel in) {
            return new OrdInfo(in);
        }

        @Override
        public OrdInfo[] newArray(int size) {
            return new OrdInfo[size];
        }
    };

    public String getOrdid() {
        return ordid;
    }

    public void setOrdid(String ordid) {
        this.ordid = ordid;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getTxnamt() {
        return txnamt;
    }

    public void setTxnamt(String txnamt) {
        this.txnamt = txnamt;
    }

    public String getOrdamt() {
        return ordamt;
    }

    public void setOrdamt(String ordamt) {
        this.ordamt = ordamt;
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

    public String getOrdstatedesc() {
        return ordstatedesc;
    }

    public void setOrdstatedesc(String ordstatedesc) {
        this.ordstatedesc = ordstatedesc;

    }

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

    public String getOrdstate() {
        return ordstate;
    }

    public void setOrdstate(String ordstate) {
        this.ordstate = ordstate;
    }

    public String cardno;// 卡号
    public String ordid;// 订单号
    public String ordamt;// 订单金额
    public String txnamt;// 交易金额
    public String ordtxndate;// 交易日期
    public String ordtxntime;// 交易时间
    public String ordstatedesc;// 状态描述
    /**
     * Page and record totals of the whole query result, repeated on every order; they are left out
     * of the parcel.
     */
    public String pagetotal;
    public String rectotal;
    public String ordstate;// 订单状态

    public OrdInfo() {

    }


    @Override
    public int describeContents() {

        // Returns 0 because only strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Eight of the ten fields are written; pagetotal and rectotal are skipped.
        dest.writeString(cardno);
        dest.writeString(ordid);
        dest.writeString(ordamt);
        dest.writeString(txnamt);
        dest.writeString(ordtxntime);
        dest.writeString(ordtxndate);

        dest.writeString(ordstate);
        dest.writeString(ordstatedesc);
    }


    @Override
    public String toString() {
        return "OrdInfo{" +
                "cardno='" + cardno + '\'' +
                ", ordid='" + ordid + '\'' +
                ", ordamt='" + ordamt + '\'' +
                ", txnamt='" + txnamt + '\'' +
                ", ordtxndate='" + ordtxndate + '\'' +
                ", ordtxntime='" + ordtxntime + '\'' +
                ", ordstatedesc='" + ordstatedesc + '\'' +
                ", pagetotal='" + pagetotal + '\'' +
                ", rectotal='" + rectotal + '\'' +
                ", ordstate='" + ordstate + '\'' +
                '}';
    }
}
