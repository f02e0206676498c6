// Stand-in for the Baidu SAPI account SDK (com.baidu.sapi2.shell.callback): a request's answer.
package com.baidu.sapi2.shell.callback;

import com.baidu.sapi2.shell.response.SapiResponse;

public interface SapiCallBack<R extends SapiResponse> {

    void onSuccess(R response);

    void onNetworkFailed();

    void onSystemError(int resultCode);
}
