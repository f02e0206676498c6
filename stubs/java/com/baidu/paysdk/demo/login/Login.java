// Stand-in for the Baidu wallet SDK's login glue (com.baidu.paysdk.demo.login, not served by any
// registry reached here): the app's login as handed to the wallet. No account signs in here.
package com.baidu.paysdk.demo.login;

import android.content.Context;

public class Login {

    public Login(Context context) {
    }
}
