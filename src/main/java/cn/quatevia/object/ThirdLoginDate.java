package cn.quatevia.object;

/**
 * 三方用户登录返回
 */
public class ThirdLoginDate {

    public String returnCode;
    public String returnMsg;
    public String userId;
    public String mobile;
    public String accessToken;
    public String nickname;//昵称 	String
    public String avatar;//头像地址 	String
    public String gender;//性别 	String
    /**
     * The birthday stays a string in YYYY-MM-DD form. Parse it before computing anything such as
     * age.
     */
    public String birthday;//生日 	String（YYYY-MM-DD）
    public String age;//年龄 	String
    public String height;//身高 	String
    public String weight;//体重 	String
    public String createtime;//创建时间 	String
    public String firstLogin;
}
