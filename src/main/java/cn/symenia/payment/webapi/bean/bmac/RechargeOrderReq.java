package cn.symenia.payment.webapi.bean.bmac;

import cn.symenia.payment.webapi.bean.BaseReq;
import java.math.BigDecimal;

/**
 * 下充值订单的请求（需支付密码）。
 */
public class RechargeOrderReq extends BaseReq {
    private String orderNo;
    private String moblieNo; // 手机号
    private String cardNo; // 卡号
    private String imei;
    private BigDecimal rechargeAmount; // 充值金额（元）
    private String payType; // 1钱包余额支付，0其他方式
    private Integer isDefaultPayment;
    private String payPassword; // 支付密码
    private String mobileSysVer; // 手机系统版本
    private String mobileType; // 手机型号

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getMoblieNo() {
        return moblieNo;
    }

    public void setMoblieNo(String moblieNo) {
        this.moblieNo = moblieNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public BigDecimal getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeAmount(BigDecimal rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public Integer getIsDefaultPayment() {
        return isDefaultPayment;
    }

    public void setIsDefaultPayment(Integer isDefaultPayment) {
        this.isDefaultPayment = isDefaultPayment;
    }

    public String getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }

    public String getMobileSysVer() {
        return mobileSysVer;
    }

    public void setMobileSysVer(String mobileSysVer) {
        this.mobileSysVer = mobileSysVer;
    }

    public String getMobileType() {
        return mobileType;
    }

    public void setMobileType(String mobileType) {
        this.mobileType = mobileType;
    }
}
