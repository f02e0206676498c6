/*
 * Hex conversion helpers and a generator for timestamp-based serial numbers used as request
 * sequence ids.
 */
package com.calnenix.pay.utils;

import java.util.Random;

public class SerialUtils {

    public static final String bytesToHexUpper(byte[] bytes) {
        // The initial capacity is the byte count, while the output has two characters per byte;
        // the buffer simply grows.
        StringBuffer sb = new StringBuffer(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv.toUpperCase());
        }
        return sb.toString();
    }


    /**
     * @param bcdHex 十六进制字符串
     * @return 字节数组
     */
    public static byte[] hexToBytes(String bcdHex) {
        byte[] record = new byte[bcdHex.length() / 2];
        byte[] array = bcdHex.getBytes();
        for (int i = 0; i < bcdHex.length() / 2; i++) {
            byte f = array[i * 2];
            byte b = array[i * 2 + 1];
            record[i] = hexPairToByte(f, b);
        }
        return record;
    }

    private static byte hexPairToByte(byte c1, byte c2) {
        byte b = (byte) (Byte.decode("0x" + new String(new byte[]{c1})) << 4);
        b = (byte) (b ^ Byte.decode("0x" + new String(new byte[]{c2})));
        return b;
    }


    /**
     * Always starts with the 17-character yyyyMMddHHmmssSSS timestamp and appends random
     * characters up to the requested length. A length of 17 or less returns the timestamp alone.
     */
    public static String generateSerial(int length, int type) throws Exception {
        // 0表示纯数字 ;1表示数字与大写字母混合 ;其他表示大写字母

        Random random = new Random();
        String newSerial = DateUtils2.formatDate("yyyyMMddHHmmssSSS");
        for (int i = 17; i < length; i++) {
            int mode = random.nextInt(2);
            if ((type == 0) || (type == 1 && mode == 0)) {
                // nextInt(9) gives 0 through 8, so the digit 9 never appears in the random part.
                int val = random.nextInt(9);
                newSerial = newSerial + Integer.toString(val);
            } else {
                // 65 plus a value in [0,26) truncates to 'A' through 'Z'.
                int intVal = (int) (Math.random() * 26 + 65);
                newSerial = newSerial + String.valueOf((char) intVal);
            }

        }
        return newSerial;
    }
}
