/*
 * Static helpers that read a byte range as a big-endian int or as an upper-case hex string, and
 * format a float to two decimal places.
 */
package com.calnenix.pay.utils;

import android.annotation.SuppressLint;

public final class ByteUtils2
{

    private static final char[] hexDigits =
    {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /** bytes to int, big-endian */
    public static int bytesToInt(byte[] data, int offset, int count)
    {
        int value = 0x00000000;
        for (int i = offset, end = i + count; i < end; i++)
        {
            // Each step shifts the earlier bytes left by 8. So {0x01, 0x02} gives 0x0102 = 258,
            // and with more than four bytes the first ones are pushed out of the int.
            value = ((value << (8)) | (data[i] & 0xFF));
        }
        return value;
    }

    /** bytes to upper-case hex string */
    public static String bytesToHex(byte[] bytes, int offset, int count)
    {
        int count2 = count << 1;
        char[] str = new char[count2];
        // i moves twice per byte, once in the body and once in the loop header. So byte 0x3C
        // writes '3' to str[i] and 'C' to str[i+1], and the result is 2 * count characters long.
        for (int i = 0, pos = offset, end = offset + count; pos < end; i++, pos++)
        {
            str[i++] = hexDigits[(bytes[pos] >> 4) & 0x0F];
            str[i] = hexDigits[(bytes[pos]) & 0x0F];
        }
        return new String(str);
    }

    /** float with two decimals */
    @SuppressLint("DefaultLocale")
    public static String formatFloat(float value)
    {
        return String.format("%.2f", value);
    }

}
