/*
 * Reply to binding a phone number for a third-party login, holding only a code and a message.
 */
package cn.quatevia.object;

/**
 * 三方登陆绑定手机号
 */
public class ThirdBindPhoneDate {

    public String returnCode;
    public String returnMsg;
}
