// Stand-in for the vendor card-OS/TSM SDK (cn.com.melrevik.tsm): the states of an order, each with
// the text shown for it.
package cn.com.melrevik.tsm.business.enums;

public enum EnumOrderStatus {
    notExist("订单不存在"),
    waitForPay("待支付"),
    notPay("未支付"),
    payFailure("支付失败"),
    hasPaid("已支付"),
    recharging("充值中"),
    success("充值成功"),
    failure("充值失败"),
    unsettled("待处理"),
    dubious("状态待确认"),
    invalid("订单已关闭"),
    apilyForRefund("退款申请中"),
    refundFailure("退款失败"),
    hasRefunded("已退款"),
    unknown("状态未知");

    private final String desc;

    EnumOrderStatus(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
