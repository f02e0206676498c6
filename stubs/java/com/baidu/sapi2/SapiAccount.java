// Stand-in for the Baidu SAPI account SDK (com.baidu.sapi2): a signed-in account. None is ever made
// here (see SapiAccountManager).
package com.baidu.sapi2;

public class SapiAccount {

    public String displayname;
}
