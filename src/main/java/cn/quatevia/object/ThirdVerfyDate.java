/*
 * Third-party user check reply with token, contact and profile values as strings. The newUser flag
 * is also text, not a boolean.
 */
package cn.quatevia.object;

/**
 * 第三方用户状态校验返回
 */
public class ThirdVerfyDate {
    public String returnCode;
    public String returnMsg;
    public String userId;
   public String accessToken;
    public String mobile;
    public String nickname;
    public String avatar;
    public String gender;
    public String age;
    public String height;
    public String weight;
    public String newUser;
}
