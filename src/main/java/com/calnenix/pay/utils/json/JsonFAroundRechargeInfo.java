package com.calnenix.pay.utils.json;

/**
 * 附近充值网点列表中的一项（CommonHandler.OnReciveLisenter.OnReciveList的元素）。
 */
public class JsonFAroundRechargeInfo {
}
