// Stand-in for the vendor card-OS/TSM SDK (cn.com.melrevik.tsm): the card applications (Shanghai
// transit card).
package cn.com.melrevik.tsm.business.enums;

public enum EnumCardAppType {
    CARD_APP_TYPE_SH
}
