// Stand-in for the vendor card-OS/TSM SDK (cn.com.melrevik.tsm): the state of a card application.
package cn.com.melrevik.tsm.business.enums;

public enum EnumCardAppStatus {
    STATUS_ACTIVATE
}
