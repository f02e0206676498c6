/*
 * Static entry point that passes a page number, page size and card number straight to
 * OrderQueryService, which reports back through the callback.
 */
package com.calnenix.pay.orderqury;

import com.calnenix.pay.utils.OrderQueryService;

public class OrderQuery {

    public static void getChargeRecordByRequestParams(int pagesq,int pagesize,String cardno,OrderQueryCallBack orderQueryCallBack) {

        OrderQueryService.queryOrders(pagesq,pagesize,cardno, orderQueryCallBack);
    }

}
