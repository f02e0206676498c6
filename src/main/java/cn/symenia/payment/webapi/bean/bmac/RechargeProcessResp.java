package cn.symenia.payment.webapi.bean.bmac;

import cn.symenia.payment.webapi.bean.BaseResp;

/**
 * 下一个写卡指令包。
 */
public class RechargeProcessResp extends BaseResp {
    private String[] apduList; // 写卡指令
    private String[] apduSFlag; // 每条指令的标志
    private Integer isLastApdu; // 1或2为最后一包
    private Integer progress; // 写卡进度（百分比）
    private String apduordernum;
    private String apdupacno;
    private String totalpacnum;

    public String[] getApduList() {
        return apduList;
    }

    public void setApduList(String[] apduList) {
        this.apduList = apduList;
    }

    public String[] getApduSFlag() {
        return apduSFlag;
    }

    public void setApduSFlag(String[] apduSFlag) {
        this.apduSFlag = apduSFlag;
    }

    public Integer getIsLastApdu() {
        return isLastApdu;
    }

    public void setIsLastApdu(Integer isLastApdu) {
        this.isLastApdu = isLastApdu;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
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
