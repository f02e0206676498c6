package cn.symenia.quinticble;

/**
 * 帧数据的字节工具
 */
public class QuinticCommon {

    /**
     * "5A1000" -> {0x5A, 0x10, 0x00}
     */
    public static byte[] stringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * data是否以prefix开头
     */
    public static boolean matchData(byte[] data, byte[] prefix) {
        if (data == null || data.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 从offset起len个字节的无符号数，高字节在前
     */
    public static int unsignedBytesToInt(byte[] data, int offset, int len) {
        int value = 0;
        for (int i = 0; i < len; i++) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    /**
     * value写成len个字节，高字节在前
     */
    public static void intToBytes(int value, byte[] data, int offset, int len) {
        for (int i = len - 1; i >= 0; i--) {
            data[offset + i] = (byte) value;
            value >>= 8;
        }
    }
}
