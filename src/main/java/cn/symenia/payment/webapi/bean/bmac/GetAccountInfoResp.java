package cn.symenia.payment.webapi.bean.bmac;

import cn.symenia.payment.webapi.bean.BaseResp;
import java.math.BigDecimal;
import java.util.List;

/**
 * 刷刷钱包账户信息。
 */
public class GetAccountInfoResp extends BaseResp {
    private Integer accountOpened; // 1为已开通
    private BigDecimal balanceMoney; // 钱包余额（元）
    private BigDecimal shortcutRechargeAmount; // 快捷充值额度（元）
    private Integer isDefaultPayment; // 1为默认支付方式
    private String interruptOrderNo; // 中断（未写完卡）的订单号
    private List<RechargeAmount> rechargeAmounts; // 可选充值金额

    public Integer getAccountOpened() {
        return accountOpened;
    }

    public void setAccountOpened(Integer accountOpened) {
        this.accountOpened = accountOpened;
    }

    public BigDecimal getBalanceMoney() {
        return balanceMoney;
    }

    public void setBalanceMoney(BigDecimal balanceMoney) {
        this.balanceMoney = balanceMoney;
    }

    public BigDecimal getShortcutRechargeAmount() {
        return shortcutRechargeAmount;
    }

    public void setShortcutRechargeAmount(BigDecimal shortcutRechargeAmount) {
        this.shortcutRechargeAmount = shortcutRechargeAmount;
    }

    public Integer getIsDefaultPayment() {
        return isDefaultPayment;
    }

    public void setIsDefaultPayment(Integer isDefaultPayment) {
        this.isDefaultPayment = isDefaultPayment;
    }

    public String getInterruptOrderNo() {
        return interruptOrderNo;
    }

    public void setInterruptOrderNo(String interruptOrderNo) {
        this.interruptOrderNo = interruptOrderNo;
    }

    public List<RechargeAmount> getRechargeAmounts() {
        return rechargeAmounts;
    }

    public void setRechargeAmounts(List<RechargeAmount> rechargeAmounts) {
        this.rechargeAmounts = rechargeAmounts;
    }

    /** 可选的充值金额 */
    public static class RechargeAmount {
        private BigDecimal amount; // 金额（元）
        private Boolean enabled; // 当前能否选

        public BigDecimal getAmount() {
            return amount;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        public Boolean getEnabled() {
            return enabled;
        }

        public void setEnabled(Boolean enabled) {
            this.enabled = enabled;
        }
    }
}
