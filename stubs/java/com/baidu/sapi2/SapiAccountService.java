// Stand-in for the Baidu SAPI account SDK (com.baidu.sapi2): the account service. The passport
// server cannot be reached here: a QR login reports a network failure, and a device login does not
// start (false).
package com.baidu.sapi2;

import com.baidu.sapi2.shell.callback.QrAppLoginCallBack;
import com.baidu.sapi2.shell.callback.SapiCallBack;
import com.baidu.sapi2.shell.response.SapiResponse;

public class SapiAccountService {

    public void qrAppLogin(QrAppLoginCallBack callBack, String sign, String action) {
        callBack.onNetworkFailed();
        callBack.onFinish();
    }

    public boolean deviceLogin(SapiCallBack<SapiResponse> callBack) {
        return false;
    }
}
