// Stand-in for the vendor card-OS/TSM SDK (cn.com.melrevik.tsm): what a business order does.
package cn.com.melrevik.tsm.business.enums;

public enum EnumBusinessOrderType {
    ORDER_TYPE_ISSUE, ORDER_TYPE_RECHARGE
}
