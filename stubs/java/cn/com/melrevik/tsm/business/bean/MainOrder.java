// Stand-in for the vendor card-OS/TSM SDK (cn.com.melrevik.tsm): a main order, with the business
// orders it pays for and the payments made for it. Date yyyyMMdd, time HHmmss.
package cn.com.melrevik.tsm.business.bean;

import cn.com.melrevik.tsm.business.enums.EnumOrderStatus;

public class MainOrder {

    private byte[] id;
    private EnumOrderStatus state;
    private String date;
    private String time;
    private BusinessOrder[] businessOrders;
    private PayOrder[] payOrders;

    public byte[] getId() {
        return id;
    }

    public void setId(byte[] id) {
        this.id = id;
    }

    public EnumOrderStatus getState() {
        return state;
    }

    public void setState(EnumOrderStatus state) {
        this.state = state;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public BusinessOrder[] getBusinessOrders() {
        return businessOrders;
    }

    public void setBusinessOrders(BusinessOrder[] businessOrders) {
        this.businessOrders = businessOrders;
    }

    public PayOrder[] getPayOrders() {
        return payOrders;
    }

    public void setPayOrders(PayOrder[] payOrders) {
        this.payOrders = payOrders;
    }
}
