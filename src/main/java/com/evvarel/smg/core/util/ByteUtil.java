package com.evvarel.smg.core.util;

import java.nio.charset.Charset;

/**
 * 字节与数值、字符串的转换 (整数为4字节高位在前, 字符串为UTF-8)
 */
public class ByteUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** 一个字节按无符号数取值 */
    public static int getInt(byte b) {
        return b & 0xff;
    }

    /** 4字节转int */
    public static int getInt(byte[] bytes) {
        return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16)
                | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
    }

    /** int转4字节 */
    public static byte[] getBytes(int value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte getByte(int value) {
        return (byte) value;
    }

    public static String getString(byte[] bytes) {
        return new String(bytes, UTF8);
    }

    public static byte[] getBytes(String value) {
        return value.getBytes(UTF8);
    }
}
