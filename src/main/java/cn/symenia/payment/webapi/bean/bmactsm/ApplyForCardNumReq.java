/*
 * Request bean that carries an SE identifier and a product serial number for a card-number
 * application call, adding both fields to those inherited from BaseReq.
 */
package cn.symenia.payment.webapi.bean.bmactsm;

import cn.symenia.payment.webapi.bean.BaseReq;

/**
 * 获取BMAC的SE卡的卡号的请求参数的BEAN
 */
public class ApplyForCardNumReq extends BaseReq {

    //SE标识
    private String seid;

    //产品对应的SN号
    private String psn;

    public String getSeid() {
        return seid;
    }

    public void setSeid(String seid) {
        this.seid = seid;
    }

    public String getPsn() {
        return psn;
    }

    public void setPsn(String psn) {
        this.psn = psn;
    }
}
