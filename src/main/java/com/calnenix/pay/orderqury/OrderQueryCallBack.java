/*
 * Caller-supplied sink for order query results; override queryComplete and onError, and supply the
 * Context that the HTTP request is built from.
 */
package com.calnenix.pay.orderqury;

import android.content.Context;

import java.util.List;

public class OrderQueryCallBack {
  /**
   * Read by OrderQueryService to create the AjaxQuery, so it must not be null when a query is
   * started.
   */
  public  Context context;
    // 经bean转后
    public void queryComplete(List<OrdInfo>  ordinfos) {
    }

    // 查询失败
    public void onError() {
    }


    public OrderQueryCallBack(Context cxt){
        this.context=cxt;
    }
}
