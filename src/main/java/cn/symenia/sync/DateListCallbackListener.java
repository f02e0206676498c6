package cn.symenia.sync;

import cn.symenia.sync.exception.SyncException;

/**
 * Callbacks for getSyncDateList; early input and network errors fire on the caller's thread.
 */
public interface DateListCallbackListener {

    /**
     * 日期列表获取成功调用的方法
     * @param dateListInfo
     */
    void onFinish(SyncDataDTListInfo dateListInfo);

    /**
     * 日期列表获取失败调用的方法
     * @param error 异常信息
     *
     */
    void onError(SyncException error);

}
