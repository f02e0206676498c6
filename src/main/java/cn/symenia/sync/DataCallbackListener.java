package cn.symenia.sync;

import cn.symenia.sync.exception.SyncException;

/**
 * Callbacks for getAsyncData; they may fire on the caller's thread or on a worker thread.
 */
public interface DataCallbackListener {

    /**
     * 数据获取成功调用的方法
     * @param syncInfo
     */
    void onFinish(SyncDataInfo syncInfo);

    /**
     * 数据获取失败调用的方法
     * @param error 异常信息
     *
     */
    void onError(SyncException error);

}
