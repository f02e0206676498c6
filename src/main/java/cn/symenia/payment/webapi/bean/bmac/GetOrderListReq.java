package cn.symenia.payment.webapi.bean.bmac;

import cn.symenia.payment.webapi.bean.BaseReq;

/**
 * 分页查询充值订单的请求。
 */
public class GetOrderListReq extends BaseReq {
    private Integer pageIndex; // 页码，从1开始
    private Integer pageSize; // 每页条数

    public Integer getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(Integer pageIndex) {
        this.pageIndex = pageIndex;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
}
