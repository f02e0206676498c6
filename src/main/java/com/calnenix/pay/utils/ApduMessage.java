/*
 * Wraps raw APDU bytes for smart-card exchange, builds ISO 7816 style command frames, and decodes
 * response trailers. ApduCommands only produces byte arrays, and ApduResponse wraps what the card
 * sends back. ApduResponse reads the last two bytes as SW1 and SW2 and strips them from getData.
 * It only returns a payload when the status word is 9000.
 */
package com.calnenix.pay.utils;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 抽象 APDU 消息
 *
 */
public class ApduMessage {

    /**
     * Holds one zero byte, not zero bytes, so a message built from null still has length 1.
     */
    public static final byte[] EMPTY = new byte[]{0x00};


    protected byte[] data;

    /**
     * Constructs a simple message given only its top-level data.
     *
     * @param data
     */
    protected ApduMessage(byte[] data) {
        this.data = (data == null) ? EMPTY : data;
    }

    /**
     * 判断指定字节数组是否以该消息内容开头
     *
     * @param otherData 其他字节内容
     * @return 判断结果
     */
    public boolean startsWith(byte[] otherData) {
        return startsWith(otherData, 0);
    }

    /**
     * 判断指定字节数组从偏移量起是否以该消息内容开头；
     * 剩余长度不足以比较时也返回 true
     *
     * @param otherData 其他字节内容
     * @param index     偏移量
     * @return 判断结果
     */
    public boolean startsWith(byte[] otherData, int index) {
        byte[] data = this.data;
        // Compares only when this message fits in the remaining bytes. Otherwise the loop is
        // skipped and true is returned, so a 4-byte message checked against a 3-byte array gives
        // true.
        if (data.length <= otherData.length - index) {
            for (byte value : data) {
                if (value != otherData[index++]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 该消息的长度（实际存放的字节内容的长度）
     *
     * @return 该消息的长度
     */
    public int length() {
        return data.length;
    }

    /**
     * 该消息中存放的字节数组
     *
     * @return 该消息中存放的字节数组
     */
    public byte[] getData() {
        return data;
    }

    /**
     * 该消息的字符串表示
     *
     * @return 该消息的字符串表示
     */
    public String toString() {
        return ByteUtils.bytesToHex(data);
    }

    /**
     * APDU 应用协议数据命令单元
     */
    public static final class ApduCommands {

        public static byte[] buildReadCommand(boolean flag) {
            // CLA 0x80, INS 0x5C, P1 0, P2 2 when flag is true and 1 otherwise, and an expected
            // length of 4 bytes.
            return new byte[]{(byte) 0x80, (byte) 0x5C, 0x00, (byte) (flag ? 0x02 : 0x01), 4};
        }

        public static byte[] buildReadRecord(int fileId, int count) {
            // READ RECORD with the record number in P1; P2 puts the short file id in the top five
            // bits and sets 0x04 to select by record number, so fileId 24 gives (24<<3)|4 = 0xC4.
            return new byte[]{0x00, (byte) 0xB2, (byte) (count), (byte) ((fileId << 3) | 0x04), 0};
        }

        public static byte[] buildDefaultCommand(final int fileId) {
            return buildReadBinaryDefault(fileId, 0);
        }

        public static byte[] buildReadBinaryDefault(final int fileId, final int length) {
            return buildReadBinary(fileId, 0, length);
        }

        public static byte[] buildReadBinary(final int fileId, final int offset, final int length) {
            // Bit 0x80 in P1 marks a short file id in the low five bits, so fileId 5 gives P1
            // 0x85. The offset and length are truncated to one byte each.
            final byte p1 = (byte) (0x80 | (fileId & 0x1F));
            final byte p2 = (byte) offset;
            final byte le = (byte) length;
            return new byte[]{0x00, (byte) 0xB0, p1, p2, le};
        }

        public static byte[] buildSelectCommand(byte... param) {
            // Six fixed bytes are allocated: CLA, INS, P1, P2, Lc and the trailing Le. For param
            // {0x10,0x01} the frame is 00 A4 00 00 02 10 01 00.
            ByteBuffer cmd = ByteBuffer.allocate(6 + param.length);
            // 长度
            int len = param.length;
            cmd.put((byte) 0x00);
            cmd.put((byte) 0xA4);
            cmd.put((byte) 0x00);
            cmd.put((byte) 0x00);
            cmd.put((byte) len);
            cmd.put(param);
            cmd.put((byte) 0x00);
            return cmd.array();
        }

    }

    /**
     * APDU 应答协议数据应答单元
     */
    public static final class ApduResponse extends ApduMessage {

        public static final byte[] EMPTY_DATA = new byte[0];
        public static final byte[] DEFAULT_DATA = new byte[]{0x6F, 0x00};

        public ApduResponse(byte[] data) {
            // Input shorter than two bytes is replaced by 6F00, so the status word methods can
            // always index the last two bytes.
            super((data == null) || (data.length < 2) ? DEFAULT_DATA : data);
        }

        /**
         * 获取SW1状态码
         *
         * @return SW1
         */
        public byte getSw1() {
            return data[data.length - 2];
        }

        /**
         * 获取SW1、SW2状态码
         *
         * @return SW1、SW2状态码
         */
        public short getStatusWord() {
            // SW1 is shifted while still sign-extended, but the cast to short keeps only the low
            // 16 bits. So 0x90,0x00 becomes 0x9000, which is equal to (short) 0x9000 as used by
            // isSuccess.
            int s1 = data[data.length - 2] << 8;
            int s2 = ((int) data[data.length - 1]) & 0xFF;
            return (short) (s1 | s2);
        }

        /**
         * 判断是否成功
         *
         * @return 判断结果
         */
        public boolean isSuccess() {
            return hasStatus((short) 0x9000);
        }

        /**
         * 指定的状态码是否是SW1、SW2
         *
         * @param statusWord SW1、SW2状态码
         * @return 判断结果
         */
        public boolean hasStatus(short statusWord) {
            return getStatusWord() == statusWord;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int length() {
            // Excludes the two status bytes; toString still prints them because it uses the full
            // array.
            return data.length - 2;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public byte[] getData() {
            // Returns a fresh copy of the payload without SW1/SW2 on success, and a shared empty
            // array on any other status.
            return isSuccess() ? Arrays.copyOfRange(data, 0, length()) : EMPTY_DATA;
        }
    }
}
