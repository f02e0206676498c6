/*
 * Holds a fetched sync response: a return code and message, current and older lists of item data,
 * daily totals for steps, sitting, walking, calories and sleep, and timing fields for the sync.
 * Several pairs of accessors share one field, for example getDl and getDatas both read datas, and
 * getWt and getWalkTime both read walkTime, so setting through either name changes what both
 * return.
 */
package cn.symenia.sync.resp;

import cn.symenia.sync.SyncDataItemInfo;

import java.util.ArrayList;
import java.util.List;

public class SyncDataGetResp {
    private String returnCode;
    private String returnMsg;
    /**
     * Both lists start empty, so reading them before any setter runs gives an empty list rather
     * than null.
     */
    private List<SyncDataItemInfo> datas = new ArrayList<SyncDataItemInfo>();
    private List<SyncDataItemInfo> olddatas = new ArrayList<SyncDataItemInfo>();
    /**
     * Totals are primitives, so an unset one reads as 0 and cannot be told apart from a real zero.
     */
    private int steps;
    private int sitLen;
    private int sitLongLen;
    private int walkTime;
    private float walkDistance;
    private float calorie;
    private int sleepLen;
    private int sdLen;
    private int ssLen;
    private String syncTime;
    private String rType;  //    包l类型          0  为之前定制的（睡眠长度，深睡长度，浅睡长度），1为详细包l，之前的版本是每个小时的数据          时间长度从 dataDate 的24点 - 9点
    private String isWhole;//  是否包j同步前所有数据 0 否 1 是
    private String dataDate;
    private long startTime;   //   同步数振：本次同步的数振开始时间
    private int interval;   //   同步数振：同步数振包l每个d分钟  值为花括
    

    public String getSyncTime() {
		return syncTime;
	}
	public void setSyncTime(String syncTime) {
		this.syncTime = syncTime;
	}
	public String getDataDate() {
        return dataDate;
    }
    /**
	 * @param dataDate the dataDate to set
	 */
	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}

	public int getWalkTime() {
        return walkTime;
    }
    public void setWalkTime(int walkTime) {
        this.walkTime = walkTime;
    }
    public float getWalkDistance() {
        return walkDistance;
    }
    public void setWalkDistance(float walkDistance) {
        this.walkDistance = walkDistance;
    }
    public float getCalorie() {
        return calorie;
    }
    public void setCalorie(float calorie) {
        this.calorie = calorie;
    }
    public int getSleepLen() {
        return sleepLen;
    }
    public void setSleepLen(int sleepLen) {
        this.sleepLen = sleepLen;
    }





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





	public List<SyncDataItemInfo> getDatas() {
		return datas;
	}
	public void setDatas(List<SyncDataItemInfo> datas) {
		this.datas = datas;
	}
	/**
	 * Alias for dataDate: setDd and setDataDate overwrite the same value.
	 */
	public String getDd() {
		return this.dataDate;
	}
	public void setDd(String dd) {
		this.dataDate = dd;
	}
    public String getReturnCode() {
        return returnCode;
    }
    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }
    public String getReturnMsg() {
        return returnMsg;
    }
    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }
	/**
	 * Returns the same list object as getDatas, not a copy, so changes through either are visible
	 * to both.
	 */
	public List<SyncDataItemInfo> getDl() {
		return datas;
	}
	public void setDl(List<SyncDataItemInfo> dl) {
		this.datas = dl;
	}
	
	/**
	 * Only accessor pair for olddatas; unlike datas it has no second name.
	 */
	public List<SyncDataItemInfo> getOldDl() {
		return olddatas;
	}
	public void setOldDl(List<SyncDataItemInfo> dl) {
		this.olddatas = dl;
	}
	
	/**
	 * @return the steps
	 */
	public int getSteps() {
		return steps;
	}
	/**
	 * @param steps the steps to set
	 */
	public void setSteps(int steps) {
		this.steps = steps;
	}
	/**
	 * Wt, Wd and Wc are short aliases for walkTime, walkDistance and calorie.
	 */
	public int getWt() {
		return walkTime;
	}
	public void setWt(int wt) {
		this.walkTime = wt;
	}
	public float getWd() {
		return walkDistance;
	}
	public void setWd(float wd) {
		this.walkDistance = wd;
	}
	public float getWc() {
		return calorie;
	}
	public void setWc(float wc) {
		this.calorie = wc;
	}
	/**
	 * Alias for sleepLen; setsLen and setSleepLen write the same field.
	 */
	public int getsLen() {
		return sleepLen;
	}
	public void setsLen(int sLen) {
		this.sleepLen = sLen;
	}
	/**
	 * sdLen and ssLen have only these single accessors, unlike sleepLen.
	 */
	public int getSdLen() {
		return sdLen;
	}
	public void setSdLen(int sdLen) {
		this.sdLen = sdLen;
	}
	public int getSsLen() {
		return ssLen;
	}
	public void setSsLen(int ssLen) {
		this.ssLen = ssLen;
	}
	/**
	 * Alias for syncTime, shared with getSyncTime and setSyncTime.
	 */
	public String getSyncDT() {
		return this.syncTime;
	}
	public void setSyncDT(String syncDT) {
		this.syncTime = syncDT;
	}
	public String getrType() {
		return rType;
	}
	public void setrType(String rType) {
		this.rType = rType;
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
	/**
	 * @return the isWhole
	 */
	public String getIsWhole() {
		// Held as a string, so "0" and "1" are compared as text; it is null when never set.
		return isWhole;
	}
	/**
	 * @param isWhole the isWhole to set
	 */
	public void setIsWhole(String isWhole) {
		this.isWhole = isWhole;
	}

}
