package cn.symenia.quinticble;

import java.util.Date;

/**
 * 设备上次与app同步的时间
 */
public class AppSyncInfo {
    private Date syncTime;

    public Date getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(Date syncTime) {
        this.syncTime = syncTime;
    }
}
