/*
 * Builds the Weibo user-info request URL by joining the API base, the endpoint path, and the token
 * and uid query parameters.
 */
package cn.quatevia.weibo;

public class WBAPI {
    private static String WB_URL_BASE = "https://api.weibo.com/2";
    public static String WB_USER_INFO = "/users/show.json";


    public static String wbUserInfo(String token,String uid){
        return String.format(WB_URL_BASE+WB_USER_INFO+"?access_token=%s&uid=%s",
                token,uid);
    }


}
