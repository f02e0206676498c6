package cn.symenia.payment.webapi.bean.bmac;

import com.calnenix.baiduwallet.activity.R;

/**
 * 刷刷钱包充值订单的状态：0未完成，1充值成功，2处理中，3充值失败（可申请退款），
 * 4已关闭，5写卡失败（可重新写卡），6退款中，7退款成功。
 */
public class OrderConstantStatus {
    private static final String[] COMMENTS = {"充值未完成", "充值成功", "充值处理中", "充值失败", "订单已关闭", "写卡失败",
            "退款中", "退款成功"};

    public static String getOrderStatusComment(Integer orderState) {
        if (orderState == null || orderState < 0 || orderState >= COMMENTS.length) {
            return "未知状态";
        }
        return COMMENTS[orderState];
    }

    /** 状态文字的颜色资源：成功的两种为蓝色，其余为绿色 */
    public static int getOrderStatusColor(Integer orderState) {
        if (orderState != null && (orderState == 1 || orderState == 7)) {
            return R.color.wallet_card_text1;
        }
        return R.color.text_body_color;
    }
}
