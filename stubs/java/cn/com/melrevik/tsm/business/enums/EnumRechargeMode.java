// Stand-in for the vendor card-OS/TSM SDK (cn.com.melrevik.tsm): how an order is paid.
package cn.com.melrevik.tsm.business.enums;

public enum EnumRechargeMode {
    UNIONPAY
}
