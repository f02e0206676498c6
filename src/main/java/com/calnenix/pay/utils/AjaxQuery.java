/*
 * AndroidQuery subclass whose handler-based ajax overload routes through a weak-handler callback,
 * so the handler object is not kept alive just by a pending request.
 */
package com.calnenix.pay.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.androidquery.AbstractAQuery;
import com.androidquery.callback.AjaxCallback;

import java.util.Map;

public class AjaxQuery extends AbstractAQuery {

    public AjaxQuery(Activity act) {
        super(act);
    }

    public AjaxQuery(Context context) {
        super(context);

    }

    public AjaxQuery(View view) {
        super(view);

    }

    /**
     * Builds a typed AjaxCallback that invokes the named method on the handler through a weak
     * reference, then starts the request through the base ajax call.
     */
    public <K> AjaxQuery ajaxWithWeakHandler(String url, Map<String, ?> params, Class<K> type, Object handler,
                                             String callback) {
        AjaxCallback<K> cb = new AjaxCallback<K>();
        cb.type(type).weakHandler(handler, callback);
        return (AjaxQuery) ajax(url, params, type, cb);
    }

    /**
     * Overrides the base handler-plus-method-name overload so every such call goes through
     * ajaxWithWeakHandler.
     */
    @Override
    @SuppressWarnings("rawtypes")
    public AbstractAQuery ajax(String url, Map params, Class type, Object handler, String callback) {
        return ajaxWithWeakHandler(url, params, type, handler, callback);
    }

}
