/*
 * Holds one row of step, sleep or sitting data with its display text, and also serves as a
 * Comparator that orders such rows by their index. Readings are boxed Doubles or Integers set
 * through plain setters. Sleep totals, per-session walk figures and sit times each have their own
 * fields rather than one shared set. Because compare reads only index, every bean in a list being
 * sorted must have index set. Any instance, even an empty one, can be passed as the comparator to
 * a sort call.
 */
package com.callavo.flyfuring.model;

import java.util.Comparator;

//实时 计步   实时睡眠   ，，，按 index 排序
public class WalkDataBean implements Comparator {
	private Double goalData;   //目标数据   这里 还是 总的目标 ， 为了展示

	private Integer onceSitTime;//每次久坐时长
	private Integer totalSitTime;//久坐总时长


	/**
	 * totalData and totalData_sleep are independent, so setting one never updates the other.
	 */
	private Double totalData;   //总数据   --  总步数 ，总睡眠时间  ，  久坐时间，， 总的 坐卧数

	private Double totalData_sleep; //总数据  ：总睡眠时间  ，  久坐时间
	/**
	 * The three generic params change meaning with the kind of row, so the row's type must be
	 * known before reading them.
	 */
	private Double paramData1;  //参数1 每次步数	参数1：每次睡眠时长  ,  久坐的参数1
	private Double paramData2;  //参数2  	公里 	多少分钟
	private Double paramData3;  	//卡路里     		 	多少分钟


	private String nameStr;  //标题：运动或者睡眠

	private String startSleepTime; //每次睡眠      开始 时间
	private String endSleepTime;  	//每次睡眠		结束时间

	private Double paramData1_down_sleep;	//睡眠的参数1     浅睡眠
	private Double paramData2_depth_sleep; //睡眠的参数2      深睡眠
	private Double paramData3_total_sleep;	//睡眠的参数3      醒着的时间

	private Double every_walkorsleep_sum; // 每次睡眠、走路的次数
	private Double every_walk_distance; // 运动里程 每行结束有
	private Double every_walk_speed; // 运动速度 每行结束有
	private Double every_walk_kcal; // 运动的卡路里 消耗热量（卡路里），每行结束有
	private String every_sleep_time; // 每次睡眠 时长

	private String timeStr;  //运动或者睡眠   的 对应的时间

	private String iconStr;  	//图标字符串
	
	/**
	 * A string code, so each kind is held as text such as "4" rather than as an int.
	 */
	private String type;  //运动或者睡眠   0跑步 1走路 2行走 3屏幕解锁4睡眠

    /**
     * Sort key read by compare. It starts null, and sorting a row whose index was never set throws
     * NullPointerException.
     */
    private Integer index;

    /**
     * Starts at 0, so getTypeCommonTime() + 1 works without a null check. typeCommonWalkNum, by
     * contrast, starts null.
     */
    private Integer typeCommonTime = 0;		//每小时+1 默认0

    private Integer typeCommonWalkNum; //  每5分钟 + 1

	public Double getGoalData() {
		return goalData;
	}

	public void setGoalData(Double goalData) {
		this.goalData = goalData;
	}

	public Double getTotalData() {
		return totalData;
	}

	public void setTotalData(Double totalData) {
		this.totalData = totalData;
	}

	public Double getParamData1() {
		return paramData1;
	}

	public void setParamData1(Double paramData1) {
		this.paramData1 = paramData1;
	}

	public Double getParamData2() {
		return paramData2;
	}

	public void setParamData2(Double paramData2) {
		this.paramData2 = paramData2;
	}

	public Double getParamData3() {
		return paramData3;
	}

	public void setParamData3(Double paramData3) {
		this.paramData3 = paramData3;
	}

	public String getStartSleepTime() {
		return startSleepTime;
	}

	public void setStartSleepTime(String startSleepTime) {
		this.startSleepTime = startSleepTime;
	}

	public String getEndSleepTime() {
		return endSleepTime;
	}

	public void setEndSleepTime(String endSleepTime) {
		this.endSleepTime = endSleepTime;
	}

	public Double getParamData1_down_sleep() {
		return paramData1_down_sleep;
	}

	public void setParamData1_down_sleep(Double paramData1_down_sleep) {
		this.paramData1_down_sleep = paramData1_down_sleep;
	}

	public Double getParamData2_depth_sleep() {
		return paramData2_depth_sleep;
	}

	public void setParamData2_depth_sleep(Double paramData2_depth_sleep) {
		this.paramData2_depth_sleep = paramData2_depth_sleep;
	}

	public Double getParamData3_total_sleep() {
		return paramData3_total_sleep;
	}

	public void setParamData3_total_sleep(Double paramData3_total_sleep) {
		this.paramData3_total_sleep = paramData3_total_sleep;
	}

	public String getNameStr() {
		return nameStr;
	}

	public void setNameStr(String nameStr) {
		this.nameStr = nameStr;
	}

	public String getTimeStr() {
		return timeStr;
	}

	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}

	public String getIconStr() {
		return iconStr;
	}

	public void setIconStr(String iconStr) {
		this.iconStr = iconStr;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Double getTotalData_sleep() {
		return totalData_sleep;
	}

	public void setTotalData_sleep(Double totalData_sleep) {
		this.totalData_sleep = totalData_sleep;
	}

	public Double getEvery_walkorsleep_sum() {
		return every_walkorsleep_sum;
	}

	public void setEvery_walkorsleep_sum(Double every_walkorsleep_sum) {
		this.every_walkorsleep_sum = every_walkorsleep_sum;
	}

	public Double getEvery_walk_distance() {
		return every_walk_distance;
	}

	public void setEvery_walk_distance(Double every_walk_distance) {
		this.every_walk_distance = every_walk_distance;
	}

	public Double getEvery_walk_speed() {
		return every_walk_speed;
	}

	public void setEvery_walk_speed(Double every_walk_speed) {
		this.every_walk_speed = every_walk_speed;
	}

	public Double getEvery_walk_kcal() {
		return every_walk_kcal;
	}

	public void setEvery_walk_kcal(Double every_walk_kcal) {
		this.every_walk_kcal = every_walk_kcal;
	}

	public String getEvery_sleep_time() {
		return every_sleep_time;
	}

	public void setEvery_sleep_time(String every_sleep_time) {
		this.every_sleep_time = every_sleep_time;
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		WalkDataBean user0 = (WalkDataBean) arg0;
		WalkDataBean user1 = (WalkDataBean) arg1;

		// 按照 index 排序
		int flag = user0.getIndex().compareTo(user1.getIndex());
		return flag;
	}

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    /**
     * Not null unless explicitly set to null, because of the 0 initialiser.
     */
    public Integer getTypeCommonTime() {
        return typeCommonTime;
    }

    public void setTypeCommonTime(Integer typeCommonTime) {
        this.typeCommonTime = typeCommonTime;
    }

    /**
     * Returns null until set, since this counter has no initialiser.
     */
    public Integer getTypeCommonWalkNum() {
        return typeCommonWalkNum;
    }

    public void setTypeCommonWalkNum(Integer typeCommonWalkNum) {
        this.typeCommonWalkNum = typeCommonWalkNum;
    }

	/**
	 * Sit times are Integers with no default, so they read null until set.
	 */
	public Integer getOnceSitTime() {
		return onceSitTime;
	}

	public void setOnceSitTime(Integer onceSitTime) {
		this.onceSitTime = onceSitTime;
	}

	public Integer getTotalSitTime() {
		return totalSitTime;
	}

	public void setTotalSitTime(Integer totalSitTime) {
		this.totalSitTime = totalSitTime;
	}
}
