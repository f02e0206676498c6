// Stand-in for the Baidu SAPI account SDK (com.baidu.sapi2.shell.listener): the login page's outcome.
package com.baidu.sapi2.shell.listener;

public interface AuthorizationListener {

    void onSuccess();

    void onFailed(int errorNo, String errorMsg);

    boolean onForgetPwd();
}
