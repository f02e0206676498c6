package cn.symenia.payment.webapi.bean.bmac;

import cn.symenia.payment.webapi.bean.BaseReq;

/**
 * 上报一个指令包的执行结果，取下一个指令包。
 */
public class RechargeProcessReq extends BaseReq {
    private String[] apdus; // 指令执行的返回
    private int isLastApdu; // 是否最后一包
    private String apduordernum;
    private String apdupacno;
    private String totalpacnum;
    private String orderNo; // 充值订单号

    public String[] getApdus() {
        return apdus;
    }

    public void setApdus(String[] apdus) {
        this.apdus = apdus;
    }

    public int getIsLastApdu() {
        return isLastApdu;
    }

    public void setIsLastApdu(int isLastApdu) {
        this.isLastApdu = isLastApdu;
    }

    public String getApduordernum() {
        return apduordernum;
    }

    public void setApduordernum(String apduordernum) {
        this.apduordernum = apduordernum;
    }

    public String getApdupacno() {
        return apdupacno;
    }

    public void setApdupacno(String apdupacno) {
        this.apdupacno = apdupacno;
    }

    public String getTotalpacnum() {
        return totalpacnum;
    }

    public void setTotalpacnum(String totalpacnum) {
        this.totalpacnum = totalpacnum;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
