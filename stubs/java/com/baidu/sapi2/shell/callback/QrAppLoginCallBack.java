// Stand-in for the Baidu SAPI account SDK (com.baidu.sapi2.shell.callback): a QR code login's answer.
package com.baidu.sapi2.shell.callback;

import com.baidu.sapi2.shell.response.QrAppLoginResponse;

public interface QrAppLoginCallBack extends SapiCallBack<QrAppLoginResponse> {

    void onFinish();

    void onQrCodeInvalid();

    void onBdussInvalid();

    void onUserNotNormalized();
}
