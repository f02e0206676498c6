package cn.quatevia.prefs;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(mode = 4,value=SharedPref.Scope.UNIQUE)
public interface UserPref {
    @DefaultString("")
    String username();


    @DefaultString("")
    String password();


    @DefaultString("")
    String accessToken();


    @DefaultString("")
    String height();


    @DefaultString("")
    String regDT();


    @DefaultString("")
    String weight();


    @DefaultString("")
    String gender();


    @DefaultString("")
    String avatar();


    @DefaultString("")
    String district();


    @DefaultString("")
    String province();


    @DefaultString("")
    String city();


    @DefaultString("")
    String county();


    @DefaultString("")
    String nickname();


    @DefaultString("")
    String age();


    @DefaultString("")
    String birthday();


    @DefaultString("")
    String realName();


    @DefaultString("")
    String corporation();


    @DefaultString("")
    String department();


    @DefaultString("22.5")
    String bmi();


    @DefaultString("")
    String mobile();


    @DefaultString("")
    String sleepTime();

    @DefaultString("3000")
    String sportNum();


    @DefaultString("")
    String userId();

    @DefaultBoolean(false)
    boolean isHaveMessage();

    //qq登录后返回的token
    @DefaultString("")
    String qqToken();

    //qq登录后openid
    @DefaultString("")
    String qqOpenid();





}
