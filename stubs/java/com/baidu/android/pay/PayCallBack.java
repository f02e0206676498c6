// Stand-in for the Baidu wallet SDK (com.baidu.android.pay): the answer to BaiduWallet.doPay().
package com.baidu.android.pay;

public interface PayCallBack {

    void onPayResult(int statecode, String payDesc);

    boolean isHideLoadingDialog();
}
