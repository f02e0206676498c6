package cn.symenia.quinticble;

/**
 * 扫描回调
 */
public interface QuinticScanCallback {
    /**
     * 开始扫描成功
     */
    void onStart();

    /**
     * 发现蓝牙设备
     * @param result 蓝牙设备
     */
    void onScan(QuinticScanResult result);

    /**
     * 扫描结束
     */
    void onStop();

    /**
     * 错误
     * @param ex 错误
     */
    void onError(QuinticException ex);
}
