package cn.symenia.payment.webapi.bean;

/**
 * 刷刷钱包（BMAC）接口请求的公共部分：登录后的访问令牌。
 */
public class BaseReq {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
