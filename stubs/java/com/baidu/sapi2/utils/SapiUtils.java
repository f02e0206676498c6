// Stand-in for the Baidu SAPI account SDK (com.baidu.sapi2.utils): its screen-unit helper.
package com.baidu.sapi2.utils;

import android.content.Context;

public class SapiUtils {

    /** dp to pixels at the screen's density, rounded to the nearest pixel. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
