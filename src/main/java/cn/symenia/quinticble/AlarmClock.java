/*
 * Plain mutable holder for one alarm: text, mark, id, enabled flag, time as a minute-of-day value
 * and a weekday array; setters store any value without checks.
 */
package cn.symenia.quinticble;

public class AlarmClock {
	
	private String clockContent;
	private int clockMark;
	private int clockId;
	private boolean enabled;
	private int alarmMinuteOfDay;
	private int[] daysOfWeek;
	
	public String getClockContent() {
		return clockContent;
	}
	public void setClockContent(String clockContent) {
		this.clockContent = clockContent;
	}
	public int getClockMark() {
		return clockMark;
	}
	public void setClockMark(int clockMark) {
		this.clockMark = clockMark;
	}
	public int getClockId() {
		return clockId;
	}
	public void setClockId(int clockId) {
		this.clockId = clockId;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public int getAlarmMinuteOfDay() {
		return alarmMinuteOfDay;
	}
	public void setAlarmMinuteOfDay(int alarmMinuteOfDay) {
		this.alarmMinuteOfDay = alarmMinuteOfDay;
	}
	/**
	 * Returns the same array reference that was set, so a caller that changes its elements changes
	 * this alarm too.
	 */
	public int[] getDaysOfWeek() {
		return daysOfWeek;
	}
	/**
	 * Keeps the caller's array as is, without copying; null is accepted and later returned
	 * unchanged.
	 */
	public void setDaysOfWeek(int[] daysOfWeek) {
		this.daysOfWeek = daysOfWeek;
	}
	
	 
}
