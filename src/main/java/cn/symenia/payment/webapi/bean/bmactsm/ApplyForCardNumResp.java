/*
 * Response bean for a card-number application, holding the returned card number and a flag,
 * defaulting to false, that reports whether keys were exchanged.
 */
package cn.symenia.payment.webapi.bean.bmactsm;

/**
 * 申请SE卡卡号接口的返回值
 */
public class ApplyForCardNumResp {

    //远程申请SE芯片中S105应用卡号
    private String cardNum;

    //是否需要密钥
    private boolean keyExchanged;

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }


    public boolean isKeyExchanged() {
        return keyExchanged;
    }

    public void setKeyExchanged(boolean keyExchanged) {
        this.keyExchanged = keyExchanged;
    }
}
