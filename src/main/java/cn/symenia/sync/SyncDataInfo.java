/*
 * Holds one day's sync result: walking, sleep and sitting totals plus the item lists.
 * SyncDataFactory fills it from the server response in getAsyncData and getSyncData, stores it as
 * JSON content in the local cache and rebuilds it from that JSON on later cache hits.
 */
package cn.symenia.sync;

import java.util.ArrayList;
import java.util.List;

public class SyncDataInfo {

	/**
	 * Copied from the response's startTime in both fetch methods.
	 */
	private long startTime;                  // 起始时间
	private int interval;                    //分包间隔
	private String date;                     // 数据归属日期,格式: 20150805
	/**
	 * Filled from the response's steps field, while walkTotal below is filled from its wt field.
	 */
	private int walkSteps;                   // 步数
	private int walkTotal;
	private float walkDistance;               // 行走的距离
	private float walkCalori;                 // 消耗的热量
	
	private int sleepLen;                    // 睡眠时长
	private int sleepDeepLen;                // 深睡时长
	private int sleepLightLen;               // 浅睡时长

	/**
	 * Filled from the response's sitLen, alongside sitLongLen from sitLongLen.
	 */
	private int sitLen;
	private int sitLongLen;                  // 久坐时长
	
	/**
	 * Starts as an empty list so it is non-null until setItems is called. The fetch methods
	 * replace it with the response's dl list, which may be null.
	 */
	private List<SyncDataItemInfo> items = new ArrayList<SyncDataItemInfo>();
	/**
	 * Only getAsyncData copies the response's oldDl list into this field. Results built by
	 * getSyncData keep this initial empty list.
	 */
	private List<SyncDataItemInfo> oldItems = new ArrayList<SyncDataItemInfo>();   //老数据

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getWalkSteps() {
		return walkSteps;
	}

	public void setWalkSteps(int walkSteps) {
		this.walkSteps = walkSteps;
	}

	public int getWalkTotal() {
		return walkTotal;
	}

	public void setWalkTotal(int walkTotal) {
		this.walkTotal = walkTotal;
	}

	public float getWalkDistance() {
		return walkDistance;
	}

	public void setWalkDistance(float walkDistance) {
		this.walkDistance = walkDistance;
	}
	
	public float getWalkCalori() {
		return walkCalori;
	}

	public void setWalkCalori(float walkCalori) {
		this.walkCalori = walkCalori;
	}

	public int getSleepLen() {
		return sleepLen;
	}

	public void setSleepLen(int sleepLen) {
		this.sleepLen = sleepLen;
	}

	public int getSleepDeepLen() {
		return sleepDeepLen;
	}

	public void setSleepDeepLen(int sleepDeepLen) {
		this.sleepDeepLen = sleepDeepLen;
	}

	public int getSleepLightLen() {
		return sleepLightLen;
	}

	public void setSleepLightLen(int sleepLightLen) {
		this.sleepLightLen = sleepLightLen;
	}

	public int getSitLen() {
		return sitLen;
	}

	public void setSitLen(int sitLen) {
		this.sitLen = sitLen;
	}

	public int getSitLongLen() {
		return sitLongLen;
	}

	public void setSitLongLen(int sitLongLen) {
		this.sitLongLen = sitLongLen;
	}

	public List<SyncDataItemInfo> getItems() {
		return items;
	}

	public void setItems(List<SyncDataItemInfo> items) {
		this.items = items;
	}

	public List<SyncDataItemInfo> getOldItems() {
		return oldItems;
	}

	public void setOldItems(List<SyncDataItemInfo> items) {
		this.oldItems = items;
	}
	
	
	
}
