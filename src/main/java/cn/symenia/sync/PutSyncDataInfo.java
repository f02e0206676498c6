/*
 * Holds one day of device data to be uploaded through SyncDataFactory.putSyncData or
 * putSyncDataWithWallet. Those methods silently drop an item whose date or deviceCode is empty,
 * whose walkInterval is not positive or whose walkSteps is null or empty. The remaining fields are
 * optional. The setters store the given arrays and list by reference.
 */
package cn.symenia.sync;

import java.util.List;

/**
 * syncState is sent as the item's state without any check, so it may be null.
 */
public class PutSyncDataInfo {
	
	/**
	 * tasktimeSystem parses this as yyyyMMdd into local-midnight milliseconds. An unparseable
	 * value makes the upload method throw on the caller's thread.
	 */
	private String date;                      // 数据归属日期,格式: 20150805
	private String deviceCode;                // 设备编码
	private int walkInterval;                 // 多久产生一条计步数据
	private Integer[] walkSteps;              // 步数数据
	/**
	 * Sent as the item's status only when non-empty; sleepList entries with a null start or end,
	 * or a level of 0 or less, are skipped.
	 */
	private Integer[] walkModels;             // 产生数据时,计步模式

    private String syncState;                 // 同步状态
	
	/**
	 * 睡眠数据
	 */
	private List<SleepInfo> sleepList;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDeviceCode() {
		return deviceCode;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public int getWalkInterval() {
		return walkInterval;
	}

	public void setWalkInterval(int walkInterval) {
		this.walkInterval = walkInterval;
	}

	public Integer[] getWalkSteps() {
		return walkSteps;
	}

	public void setWalkSteps(Integer[] walkSteps) {
		this.walkSteps = walkSteps;
	}

	public Integer[] getWalkModels() {
		return walkModels;
	}

	public void setWalkModels(Integer[] walkModels) {
		this.walkModels = walkModels;
	}

	public List<SleepInfo> getSleepList() {
		return sleepList;
	}

	public void setSleepList(List<SleepInfo> sleepList) {
		this.sleepList = sleepList;
	}

	public String getSyncState() {
		return syncState;
	}

	public void setSyncState(String syncState) {
		this.syncState = syncState;
	}
}
