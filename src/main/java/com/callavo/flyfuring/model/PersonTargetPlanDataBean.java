/*
 * Carries one personal step-goal plan as plain strings: start time, step count, icon, reminder and
 * period code. Each is read and written through its own getter and setter, with no parsing,
 * checking or defaults.
 */
package com.callavo.flyfuring.model;

//计划
public class PersonTargetPlanDataBean {
	private String startPlanTime;   //开始时间
	private String planWalkNum;     //步数
	private String iconPic;    		//计划图标
	private String repeatTime;     //提醒
    /**
     * Kept as a string rather than a number, so the period code arrives and leaves unparsed, and a
     * value that was never set stays null.
     */
    private String timeType;		//周期:0表示每周  1表示一次  2 代表每月
	
	public String getStartPlanTime() {
		return startPlanTime;
	}
	public void setStartPlanTime(String startPlanTime) {
		this.startPlanTime = startPlanTime;
	}
	public String getPlanWalkNum() {
		return planWalkNum;
	}
	public void setPlanWalkNum(String planWalkNum) {
		this.planWalkNum = planWalkNum;
	}
	public String getIconPic() {
		return iconPic;
	}
	public void setIconPic(String iconPic) {
		this.iconPic = iconPic;
	}
	public String getRepeatTime() {
		return repeatTime;
	}
	public void setRepeatTime(String repeatTime) {
		this.repeatTime = repeatTime;
	}
	public String getTimeType() {
		return timeType;
	}
	public void setTimeType(String timeType) {
		this.timeType = timeType;
	}
}
