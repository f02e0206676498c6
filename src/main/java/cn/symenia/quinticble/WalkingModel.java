/*
 * Holds one day's activity record: an interval and an array of activity codes drawn from the
 * constants INVALID through RUN (0 to 7).
 */
package cn.symenia.quinticble;

import java.util.Date;

public class WalkingModel {
	public final static int INVALID = 0;
	public final static int NOWEAR = 1;  					//没戴
	public final static int DEEPSLEEP = 2; 					//深度睡眠
	public final static int LIGHTSLEEP = 3; 				//浅度睡眠
	public final static int QUIET = 4; 						//安静
	public final static int WALK = 5; 	   					//走
	public final static int JOG = 6; 		   				//慢跑
	public final static int RUN = 7; 	   					//快跑

	private int interval;
	private Integer[] models;
	private Date day;

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public Integer[] getModels() {
		return models;
	}

	public void setModels(Integer[] models) {
		this.models = models;
	}

	public Date getDay() {
		return day;
	}

	public void setDay(Date day) {
		this.day = day;
	}

	/**
	 * Treats the record as empty when the first slot is null; models must already be set and hold
	 * at least one element.
	 */
	public boolean isEmpty(){
		return this.models[0]==null;
	}

}
