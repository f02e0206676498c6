package cn.symenia.payment.webapi.bean;

/**
 * 刷刷钱包（BMAC）接口返回的公共部分：返回码（"0000"为成功）和返回信息。
 */
public class BaseResp {
    private String returnCode;
    private String returnMsg;

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }
}
