/*
 * Request frame and its matching response frame for the firmware version query.
 */
package cn.symenia.quinticble;

class CommonCommand {
    /* 查询固件版本，PC上行指令 */
    public static final byte[] QUERY_VERSION = { 0x5A, 0x10, 0x00 };
    /* 查询固件版本，BC响应指令 */
    public static final byte[] QUERY_VERSION_RESULT = { 0x5B, 0x10, 0x00 };
}
