// Stand-in for the vendor card-OS/TSM SDK (cn.com.melrevik.tsm): one business order (card issue or
// recharge) of a main order, as the TSM server lists it. Amounts are in fen; dates yyyyMMdd and
// times HHmmss.
package cn.com.melrevik.tsm.business.bean;

import cn.com.melrevik.tsm.business.enums.EnumBusinessOrderType;
import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;

public class BusinessOrder {

    private byte[] order;
    private byte[] mainOrder;
    private EnumBusinessOrderType businessOrderType;
    private EnumOrderStatus tradeState;
    private String tradeDate;
    private String tradeTime;
    private int amount;
    private int invoiceStatus;

    public byte[] getOrder() {
        return order;
    }

    public void setOrder(byte[] order) {
        this.order = order;
    }

    public byte[] getMainOrder() {
        return mainOrder;
    }

    public void setMainOrder(byte[] mainOrder) {
        this.mainOrder = mainOrder;
    }

    public EnumBusinessOrderType getBusinessOrderType() {
        return businessOrderType;
    }

    public void setBusinessOrderType(EnumBusinessOrderType businessOrderType) {
        this.businessOrderType = businessOrderType;
    }

    public EnumOrderStatus getTradeState() {
        return tradeState;
    }

    public void setTradeState(EnumOrderStatus tradeState) {
        this.tradeState = tradeState;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public void setTradeDate(String tradeDate) {
        this.tradeDate = tradeDate;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(int invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }
}
