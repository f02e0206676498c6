package com.calnenix.pay.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtils2 {

    /**
     * 使用自定义规则格式化
     *
     * @param pattern 格式
     * @return 字符串
     * @throws Exception
     */
    public static String formatDate(String pattern) throws Exception {

           // Uses the default time zone and locale. An invalid pattern throws
           // IllegalArgumentException.
           return  new SimpleDateFormat(pattern).format(Calendar.getInstance().getTime());
    }


}
