/*
 * Holds one task or challenge entry: identifiers, date strings, rule numbers, progress figures,
 * award state and display text, all set and read through getters and setters. Most getters return
 * the field as stored, so unset fields come back null. Only getMoneyNums, getJoinPersonNums,
 * getFinishRate and getHaveDays turn null into zero. Status is held twice, as the string
 * taskStatus and the Integer taskStatusInt, and nothing here keeps the two in step, so whoever
 * fills the bean must set each one.
 */
package com.callavo.flyfuring.model;

/** 
 * 任务列表
 */
public class TaskDataBean {
	/**
	 * Three separate identifiers are kept: id, actId and myActId. None is derived from another, so
	 * each must be set on its own.
	 */
	private String id;	//查看 任务是否 已经选中了， 给领取奖品用的 的id
	private String actId;//任务 id
	private String startDateStr; //活动开始时间
	private String endDateStr;  //    活动结束 时间
	/**
	 * A string code, unlike the Integer awardStatus below, so a check against it compares text
	 * such as "1" rather than numbers.
	 */
	private String completeStatus; //是否完成结束 0：未结束 ， 1：完成结束  ，领奖时候用到
	private String startDate;
	/**
	 * The rule fields are boxed Integers with no defaults, so unboxing one that was never set to
	 * int throws NullPointerException.
	 */
	private Integer actRuleNum;	  //目标步数
	private Integer actRuleInterval;   //打卡频次
	private Integer actRuleDay;


	private String actImgUrl;   //背景图片
	private String actDTStart;//任务开始时间
	private String taskTitle;//任务标题
	private String taskStatus;//完成状态
	private String myActId;//个人任务 id
	
	private Integer awardStatus;  //任务是否领过 0 没领取过 ，1是 已经领取
	private String remainingDays;	//任务剩余多少天
	/**
	 * Public field that is also reachable through getIsActCode and setIsActCode, so it can be
	 * changed either way.
	 */
	public String isActCode;
	private String startMessage; // 活动状态描述

	/**
	 * Progress figures start null; finishDay, totalDay, todayWalkSum and todayGoalSum are returned
	 * raw by their getters.
	 */
	private Double finishRate;//完成率
	private Integer finishDay;//完成天数
	private Integer totalDay;//总天数
	private Integer todayWalkSum;//今日步数
	private Integer todayGoalSum;//目标步数
	private Integer moneyNums;//奖金
	private Integer joinPersonNums;//参赛总人数
	private String actAwardText;//领取奖品之后 ， 任务右上方按钮的文字

	//所有任务已完成 才有的
	private Integer haveDays; //已参加的天数
	private Double avgFinishRate;  //平均完成率

	private Integer taskStatusInt; //任务状态    0 ：没有任务           1：完成失败   2：正在进行  3：完成成功

	private String shareLogo;//分享 图标

	public String getShareLogo() {
		return shareLogo;
	}

	public void setShareLogo(String shareLogo) {
		this.shareLogo = shareLogo;
	}

	public String getIsActCode() {
		return isActCode;
	}

	public void setIsActCode(String isActCode) {
		this.isActCode = isActCode;
	}

	public String getRemainingDays() {
		return remainingDays;
	}

	public void setRemainingDays(String remainingDays) {
		this.remainingDays = remainingDays;
	}

	public String getActAwardText() {
		return actAwardText;
	}

	public void setActAwardText(String actAwardText) {
		this.actAwardText = actAwardText;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getCompleteStatus() {
		return completeStatus;
	}

	public void setCompleteStatus(String completeStatus) {
		this.completeStatus = completeStatus;
	}

	public String getEndDateStr() {
		return endDateStr;
	}

	public void setEndDateStr(String endDateStr) {
		this.endDateStr = endDateStr;
	}

	public String getStartDateStr() {
		return startDateStr;
	}

	public void setStartDateStr(String startDateStr) {
		this.startDateStr = startDateStr;
	}

	public Integer getActRuleNum() {
		return actRuleNum;
	}

	public void setActRuleNum(Integer actRuleNum) {
		this.actRuleNum = actRuleNum;
	}

	public Integer getActRuleInterval() {
		return actRuleInterval;
	}

	public void setActRuleInterval(Integer actRuleInterval) {
		this.actRuleInterval = actRuleInterval;
	}

	public Integer getActRuleDay() {
		return actRuleDay;
	}

	public void setActRuleDay(Integer actRuleDay) {
		this.actRuleDay = actRuleDay;
	}

	public Integer getAwardStatus() {
		return awardStatus;
	}

	public void setAwardStatus(Integer awardStatus) {
		this.awardStatus = awardStatus;
	}

	public String getMyActId() {
		return myActId;
	}

	public void setMyActId(String myActId) {
		this.myActId = myActId;
	}

	public String getActId() {
		return actId;
	}

	public void setActId(String actId) {
		this.actId = actId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getActDTStart() {
		return actDTStart;
	}

	public void setActDTStart(String actDTStart) {
		this.actDTStart = actDTStart;
	}

	public String getTaskTitle() {
		return taskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	public String getActImgUrl() {
		return actImgUrl;
	}

	public void setActImgUrl(String actImgUrl) {
		this.actImgUrl = actImgUrl;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public Integer getFinishDay() {
		return finishDay;
	}

	public void setFinishDay(Integer finishDay) {
		this.finishDay = finishDay;
	}

	public Integer getTotalDay() {
		return totalDay;
	}

	public void setTotalDay(Integer totalDay) {
		this.totalDay = totalDay;
	}

	public Integer getTodayWalkSum() {
		return todayWalkSum;
	}

	public void setTodayWalkSum(Integer todayWalkSum) {
		this.todayWalkSum = todayWalkSum;
	}

	public Integer getTodayGoalSum() {
		return todayGoalSum;
	}

	public void setTodayGoalSum(Integer todayGoalSum) {
		this.todayGoalSum = todayGoalSum;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

	/**
	 * Returns 0 when unset, so a missing prize amount reads as zero rather than null.
	 */
	public Integer getMoneyNums() {
		return moneyNums==null?0:moneyNums;
	}

	public void setMoneyNums(Integer moneyNums) {
		this.moneyNums = moneyNums;
	}

	public Integer getJoinPersonNums() {
		return joinPersonNums==null?0:joinPersonNums;
	}

	public void setJoinPersonNums(Integer joinPersonNums) {
		this.joinPersonNums = joinPersonNums;
	}

	/**
	 * The ternary mixes int 0 with Double, so the result is promoted to double. A null rate
	 * becomes 0.0, and a set rate such as 0.75 comes back unchanged.
	 */
	public Double getFinishRate() {
		return finishRate==null?0:finishRate;
	}

	public void setFinishRate(Double finishRate) {
		this.finishRate = finishRate;
	}

	public String getStartMessage() {
		return startMessage;
	}

	public void setStartMessage(String startMessage) {
		this.startMessage = startMessage;
	}

	/**
	 * Null maps to 0, the same as the prize and participant counts.
	 */
	public Integer getHaveDays() {
		return haveDays==null?0:haveDays;
	}

	public void setHaveDays(Integer haveDays) {
		this.haveDays = haveDays;
	}

	/**
	 * Unlike getFinishRate, a missing average is returned as null, so a caller that unboxes it
	 * must check first.
	 */
	public Double getAvgFinishRate() {
		return avgFinishRate;
	}

	public void setAvgFinishRate(Double avgFinishRate) {
		this.avgFinishRate = avgFinishRate;
	}

	/**
	 * Returned raw, so a bean with no status gives null here rather than the 0 code.
	 */
	public Integer getTaskStatusInt() {
		return taskStatusInt;
	}

	public void setTaskStatusInt(Integer taskStatusInt) {
		this.taskStatusInt = taskStatusInt;
	}
}
