// Stand-in for the vendor card-OS/TSM SDK (cn.com.melrevik.tsm): one payment of a main order; for a
// UnionPay payment the third-party info is the UnionPay transaction number.
package cn.com.melrevik.tsm.business.bean;

import cn.com.melrevik.tsm.business.enums.EnumRechargeMode;

public class PayOrder {

    private EnumRechargeMode channel;
    private String thirdPayInfo;

    public EnumRechargeMode getChannel() {
        return channel;
    }

    public void setChannel(EnumRechargeMode channel) {
        this.channel = channel;
    }

    public String getThirdPayInfo() {
        return thirdPayInfo;
    }

    public void setThirdPayInfo(String thirdPayInfo) {
        this.thirdPayInfo = thirdPayInfo;
    }
}
