/*
 * Holds one parsed APDU reply: the data bytes without the status word, the 16-bit status word and
 * the data length. ContactApduUtil.sendCommand creates it with the whole buffer, then replaces
 * each field through the setters.
 */
package com.calnenix.baiduwallet.util;

public class CResponse {
    private int responseLen;
    /**
     * The field is signed, so 0x9000 is stored as -28672; intToHex(sw, 4) turns it back into
     * "9000".
     */
    private short sw;
    private byte[] response;

    public CResponse(byte[] r, short SW, int resLen) {

        response = r;
        sw = SW;
        responseLen = resLen;
    }

    /**
     *  方法描述：设置状态字
     *  @param SW 状态字
     */
    public void setSW(short SW) {
        sw = SW;
    }

    /**
     *  方法描述：设置应答数据
     *  @param r 响应数据
     */
    public void setResponse(byte[] r) {
        response = r;
    }

    /**
     *  方法描述：设置返回的数据长度
     *  @param resLen 长度
     */
    public void setResponseLen(int resLen) {
        responseLen = resLen;
    }

    /**
     *  方法描述：获取状态字
     */
    public short getSW() {
        return sw;
    }

    /**
     *  方法描述：获取数据
     */
    public byte[] getResponse() {
        return response;
    }

    /**
     *  方法描述：获取返回的数据长度
     */
    public int getResponseLen() {
        return responseLen;
    }
}
