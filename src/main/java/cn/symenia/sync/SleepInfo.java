package cn.symenia.sync;

import java.util.Date;

/**
 * One sleep period for putSyncData: start, end and the level code.
 */
public class SleepInfo {
	private Date startTime;
	private Date endTime;
	private Integer level;

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}
}
