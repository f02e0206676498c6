// Stand-in for the Baidu SAPI account SDK (com.baidu.sapi2.utils.enums): what a QR code login asks.
package com.baidu.sapi2.utils.enums;

public enum QrLoginAction {
    LOGIN("login");

    private final String name;

    QrLoginAction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
