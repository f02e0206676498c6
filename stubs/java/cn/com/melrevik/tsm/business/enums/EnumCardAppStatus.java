// Stand-in for the vendor card-OS/TSM SDK (cn.com.melrevik.tsm): the state of a card application:
// active, installed but not activated (not issued yet), not on the card.
package cn.com.melrevik.tsm.business.enums;

public enum EnumCardAppStatus {
    STATUS_ACTIVATE, STATUS_NOT_ACTIVATE, STATUS_NOT_INSTALL
}
