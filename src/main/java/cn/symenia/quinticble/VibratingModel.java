/*
 * Pairs a device event, identified by one of the EVENT_ constants numbered 0 to 18, with a
 * vibration mode and a 振动梯度 value. All three are plain ints whose setters store any value
 * unchecked, so keeping eventModelId within the constant range is the caller's job.
 */
package cn.symenia.quinticble;

public class VibratingModel {
	public static final int EVENT_NULL_ID = 0;//无作用
	public static final int EVENT_PHONE_ID = 1;//来电
	public static final int EVENT_MESSAGE_ID = 2;//短消息
	public static final int EVENT_QQ_MESSAGE_ID = 3;//QQ消息
	public static final int EVENT_WEIXIN_MESSAGE_ID = 4;//微信消息
	public static final int EVENT_BLIND_ID = 5;//盲人振动
	public static final int EVENT_FINISH_TARGET_ID = 6;//达到目标振动
	public static final int EVENT_SIT_LONGERTIME_ID = 7;//久坐振动
	public static final int EVENT_NORAML_ALARM_ID = 8;//普通日程振动
	public static final int EVENT_EAT_ALARM_ID = 9;//吃饭日程振动
	public static final int EVENT_EAT_MEDICINE_ALARM_ID = 10;//吃药日程振动
	public static final int EVENT_LOST_ID = 11;//防丢振动
	public static final int EVENT_FINISH_CHARGE_ID = 12;//充电完成振动
	public static final int EVENT_INSERT_CHARGE_ID = 13;//电量不足时，充电振动
	public static final int EVENT_OUT_CHARGE_ID = 14;//电移出充电振动
	public static final int EVENT_CHARGE_LOWER_ID = 15;//电量不足，馈电振动
	public static final int EVENT_SYNC_DATA_ID = 16;//同步开始第一次振动
	public static final int EVENT_FLASH_DATA_ID = 17;//同步结束，读flash第二次结束振动
    public static final int EVENT_ANCS_ID = 18;//ANCS信息

	/**
	 * These fields are primitives, so a new instance reads 0 for each; an eventModelId of 0 equals
	 * EVENT_NULL_ID.
	 */
	private int eventModelId;//事件模式编号
	private int vibratingModel;//振动模式
	private int vibratingTimes;//振动梯度

	public int getEventModelId() {
		return eventModelId;
	}

    public void setEventModelId(int eventModelId) {
        this.eventModelId = eventModelId;
    }

	public int getVibratingModel() {
		return vibratingModel;
	}

	public void setVibratingModel(int vibratingModel) {
		this.vibratingModel = vibratingModel;
	}

	public int getVibratingTimes() {
		return vibratingTimes;
	}

    public void setVibratingTimes(int vibratingTimes) {
        this.vibratingTimes = vibratingTimes;
    }
}
