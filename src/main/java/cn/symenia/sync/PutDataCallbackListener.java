/*
 * Callback for an upload: onFinish gets the server return code plus the recommendation flag, uid
 * and optional URL parsed from the response.
 */
package cn.symenia.sync;

import cn.symenia.sync.exception.SyncException;

public interface PutDataCallbackListener {

    /**
     * 上传数据创建成功调用的方法
     *
     */
    void onFinish(String returnCode, int statusEvent, String uidStr, String toUrl);

    /**
     * 上传数据创建失败调用的方法
     * @param error 异常信息
     *
     */
    void onError(SyncException error);

}
