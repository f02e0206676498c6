package cn.symenia.payment.webapi.bean.bmac;

import cn.symenia.payment.webapi.bean.BaseReq;
import java.math.BigDecimal;

/**
 * 查询刷刷钱包账户的请求：带上手环卡内余额。
 */
public class GetAccountInfoReq extends BaseReq {
    private BigDecimal cardBalance; // 卡内余额（元）

    public BigDecimal getCardBalance() {
        return cardBalance;
    }

    public void setCardBalance(BigDecimal cardBalance) {
        this.cardBalance = cardBalance;
    }
}
