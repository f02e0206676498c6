// Stand-in for the Baidu wallet SDK's login glue (com.baidu.paysdk.demo.login): holds the Login
// that the app gives it.
package com.baidu.paysdk.demo.login;

public class InterfaceUtil {

    private static final InterfaceUtil INSTANCE = new InterfaceUtil();

    public static InterfaceUtil getInstance() {
        return INSTANCE;
    }

    public void setmLogin(Login login) {
    }
}
