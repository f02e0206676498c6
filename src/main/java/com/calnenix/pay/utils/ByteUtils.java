/*
 * Static byte helpers for the card code: lowercase hex output, big-endian integer decoding, hex
 * parsing and array equality.
 */
package com.calnenix.pay.utils;

/**
 * 字节工具类
 */
public class ByteUtils {

    /**
     * 字节数组转成十六进制
     *
     * @param bytes 需要转换的字节数组
     * @return 转换后的十六进制（字母均为小写），数组为空时返回 null
     */
    public static String bytesToHex(byte[] bytes) {
        String result = null;
        if (bytes != null && bytes.length > 0) {
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < bytes.length; i++) {
                int v = bytes[i] & 0xFF;
                String hv = Integer.toHexString(v);
                // Pads single-digit values, so 0x0A becomes "0a" rather than "a".
                if (hv.length() < 2) {
                    sb.append(0);
                }
                sb.append(hv);
            }
            result = sb.toString();
        }
        return result;
    }


    public static int bytesToInt(byte[] bytes, int offset, int length) {
        int n = 0;
        // Big-endian: {0x01,0x02} gives 258. With more than four bytes, only the last four remain.
        for (int i = offset, end = offset + length; i < end; i++) {
            n <<= 8;
            n |= bytes[i] & 0xFF;
        }
        return n;
    }

    /**
     * @param bcdHex 十六进制字符串
     * @return 字节数组
     */
    public static byte[] hexToBytes(String bcdHex) {
        // Two characters make one byte; with an odd length, the last character is dropped.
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
        // Each character is decoded on its own as a hex digit; "1A" gives 0x10 XOR 0x0A = 0x1A.
        // XOR acts as OR here because the low nibble is still zero.
        byte b = (byte) (Byte.decode("0x" + new String(new byte[]{c1})) << 4);
        b = (byte) (b ^ Byte.decode("0x" + new String(new byte[]{c2})));
        return b;
    }

    public static boolean equalBytes(byte[] source, byte[] target) {
        boolean result = false;
        // Arrays of different lengths are unequal without comparing contents.
        if (source.length == target.length) {
            int i = 0;
            for (byte s : source) {
                if (s != target[i++]) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }
}
