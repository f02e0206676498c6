/*
 * Splits a hex string of packed records into APDUModle objects, and offers static converters
 * between hex text, bytes and ints. Each record in apduseq is two hex digits of start, two of
 * serial, two of length, then that many bytes of value written as hex digits. getApduModles reads
 * the records from the front and keys them by position. ContactApduUtil checks a record's
 * mModelStart and uses intToHex and bytesToHex to build its reply.
 */
package com.calnenix.baiduwallet.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class APDUModle {

    public String mModelStart;
    public String mModelSerial;
    /**
     * Every field holds raw hex digits cut from apduseq, not decoded numbers; this one is read in
     * base 16 as a byte count.
     */
    public String mModelLength;
    public String mModelValue;

    // 解析APDU,并放入MAP
    public Map<Integer, APDUModle> getApduModles(String apduordernum, String apdupaclen,
                                                 String apduseq) {
        // Keys run 0, 1, 2 in record order; if parsing stops early, the map keeps only the records
        // read before that.
        Map<Integer, APDUModle> mApduModles = new HashMap<Integer, APDUModle>();
        try {
            int index = 0;
            // Empty or non-positive counts skip the loop and give an empty map; a non-numeric
            // count throws and is caught below.
            if (!TextUtils.isEmpty(apduseq) && !TextUtils.isEmpty(apduordernum)
                    && Integer.parseInt(apduordernum) > 0 && !TextUtils.isEmpty(apdupaclen)
                    && Integer.parseInt(apdupaclen) > 0) {
                for (int i = 0; i < Integer.parseInt(apduordernum); i++) {
                    // apdupaclen counts bytes, so doubling it gives hex digits. Example: apduseq
                    // "0001020A0B" with apdupaclen 5 gives start "00", serial "01", length "02"
                    // and value "0A0B"; index becomes 10, which stops the next pass.
                    if (index < Integer.parseInt(apdupaclen) * 2) {
                        APDUModle apduModle = new APDUModle();
                        apduModle.mModelStart = apduseq.substring(index, index + 2);
                        apduModle.mModelSerial = apduseq.substring(index + 2, index + 4);
                        apduModle.mModelLength = apduseq.substring(index + 4, index + 6);
                        apduModle.mModelValue = apduseq.substring(index + 6,
                                index + 6 + Integer.parseInt(apduModle.mModelLength, 16) * 2);
                        index = index + 6 + Integer.parseInt(apduModle.mModelLength, 16) * 2;
                        mApduModles.put(i, apduModle);
                    } else {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Bad hex, or a string shorter than a record claims, ends the loop here, and the map
            // built so far is still returned.
            e.printStackTrace();
        }
        return mApduModles;
    }

    /**
     * 方法描述：将字符串转换成byte数组<br>
     * 其他说明：<br>
     *
     * @return
     * @see
     */
    public static byte[] stringToBytes(String string) {
        byte[] byteArrayResult;
        if (string == null || string.length() == 0 || string.length() % 2 != 0) {
            byteArrayResult = null;
        } else {
            int stringLen = string.length();
            StringBuffer sb = new StringBuffer(string);
            byteArrayResult = new byte[stringLen / 2];
            String strTemp;
            int i = 0;
            while (i < sb.length() - 1) {
                strTemp = string.substring(i, i + 2);
                // Example: "1AFF" gives {0x1A, -1}, because parseInt returns 255 and the byte cast
                // wraps it.
                byteArrayResult[i / 2] = (byte) Integer.parseInt(strTemp, 16);
                i += 2;
            }
        }
        return byteArrayResult;
    }

    /**
     * 方法描述：将整型转换成固定长度的16进制字符串<br>
     * 其他说明：如果计算后16进制字符串长度小于固定长度，就在前面补0<br>
     *
     * @param val 整数
     * @param len 固定长度
     * @return
     * @see
     */
    public static String intToHex(int val, int len) {
        String result = Integer.toHexString(val).toUpperCase();
        int r_len = result.length();
        // Results that are too long keep their low digits: a status word 0x9000 held as short
        // -28672 prints as FFFF9000 and is cut to "9000". Shorter results get leading zeros, so
        // 0xA with len 4 gives "000A".
        if (r_len > len) {
            result = result.substring(r_len - len, r_len);
        } else if (r_len != len) {
            StringBuffer strBuff = new StringBuffer(result);
            for (int i = 0; i < (len - r_len); i++) {
                strBuff.insert(0, '0');
            }
            result = strBuff.toString();
        }
        return result;
    }

    /**
     * 方法描述：将byte数组转换成16进制字符串<br>
     * 其他说明：若为null，则转换成空字符串，且过滤掉byte的负号 <br>
     *
     * @param bytes
     * @return
     * @see
     */
    public static String bytesToHex(byte[] bytes) {
        String string;
        if (bytes == null) {
            string = "";
        } else {
            StringBuffer buff = new StringBuffer();
            int len = bytes.length;
            for (int j = 0; j < len; j++) {
                // Masking with 0xFF makes negative bytes print as two digits; the output is
                // lowercase, so {0x05, -85} gives "05ab".
                if ((bytes[j] & 0xFF) < 16)
                    buff.append('0');
                buff.append(Integer.toHexString(bytes[j] & 0xFF));
            }
            string = buff.toString();
        }
        return string;
    }


}
