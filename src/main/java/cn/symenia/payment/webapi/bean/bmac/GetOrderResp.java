package cn.symenia.payment.webapi.bean.bmac;

import cn.symenia.payment.webapi.bean.BaseResp;
import java.math.BigDecimal;

/**
 * 一笔充值订单。
 */
public class GetOrderResp extends BaseResp {
    private String orderNo;
    private String cardNo;
    private BigDecimal rechargeAmount; // 充值金额（元）
    private long rechargeDate; // 充值时间（秒）
    private Integer orderState; // 见OrderConstantStatus

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public BigDecimal getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeAmount(BigDecimal rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public long getRechargeDate() {
        return rechargeDate;
    }

    public void setRechargeDate(long rechargeDate) {
        this.rechargeDate = rechargeDate;
    }

    public Integer getOrderState() {
        return orderState;
    }

    public void setOrderState(Integer orderState) {
        this.orderState = orderState;
    }
}
