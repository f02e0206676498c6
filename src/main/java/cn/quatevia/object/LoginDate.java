/*
 * Login reply holding return code, message, an access token and the nested Account.
 */
package cn.quatevia.object;

/**
 * 用户登录返回参数
 */
public class LoginDate {

    public String returnCode;
    public String returnMsg;
    public String accessToken;
    public Account account;
}
