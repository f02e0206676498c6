package cn.symenia.payment.webapi.bean.bmac;

import cn.symenia.payment.webapi.bean.BaseResp;

/**
 * 下单结果：订单号和第一个写卡指令包。
 */
public class RechargeOrderResp extends BaseResp {
    private String orderNo;
    private String[] apdus; // 写卡指令
    private Integer progress; // 写卡进度（百分比）
    private String[] apduSflag; // 每条指令的标志
    private String apduordernum; // 指令包所属订单号
    private String apdupacno; // 指令包序号
    private String totalpacnum; // 指令包总数

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String[] getApdus() {
        return apdus;
    }

    public void setApdus(String[] apdus) {
        this.apdus = apdus;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public String[] getApduSflag() {
        return apduSflag;
    }

    public void setApduSflag(String[] apduSflag) {
        this.apduSflag = apduSflag;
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
}
