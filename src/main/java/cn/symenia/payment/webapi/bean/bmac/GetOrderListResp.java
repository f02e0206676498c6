package cn.symenia.payment.webapi.bean.bmac;

import cn.symenia.payment.webapi.bean.BaseResp;

import java.math.BigDecimal;
import java.util.List;

/**
 * 充值订单列表。
 */
public class GetOrderListResp extends BaseResp {
    private List<GetOrder> orderList;

    public List<GetOrder> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<GetOrder> orderList) {
        this.orderList = orderList;
    }

    /** 列表中的一笔订单 */
    public static class GetOrder {
        private String orderNo;
        private String cardNo;
        private BigDecimal rechargeAmount; // 充值金额（元）
        private Long rechargeDate; // 充值时间（秒）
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

        public Long getRechargeDate() {
            return rechargeDate;
        }

        public void setRechargeDate(Long rechargeDate) {
            this.rechargeDate = rechargeDate;
        }

        public Integer getOrderState() {
            return orderState;
        }

        public void setOrderState(Integer orderState) {
            this.orderState = orderState;
        }
    }
}
