/*
 * Mutable settings holder for a sedentary reminder: an on/off flag, days of the week, one
 * start–end window in minutes, a repeat interval and an optional second window. Setters store
 * values as given with no range checks, and the window setters are named
 * setStartMinute/setEndMinute while their getters end in MinuteOfDay.
 */
package cn.symenia.quinticble;

public class SedentaryReminder {
    private boolean enabled;
    private int daysOfWeek[];
    private int startMinuteOfDay;
    private int endMinuteOfDay;
    private int intervalMinute;
    /**
     * The second window uses Integer, so it starts as null, while the first window's int fields
     * start at 0.
     */
    private Integer startMinuteOfDay2;
    private Integer endMinuteOfDay2;

    public int[] getDaysOfWeek() {
        return daysOfWeek;
    }

    /**
     * Keeps the caller's array itself, so later edits to that array show up here.
     */
    public void setDaysOfWeek(int[] daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getStartMinuteOfDay() {
        return startMinuteOfDay;
    }

    public void setStartMinute(int startMinuteOfDay) {
        this.startMinuteOfDay = startMinuteOfDay;
    }

    public int getEndMinuteOfDay() {
        return endMinuteOfDay;
    }

    public void setEndMinute(int endMinuteOfDay) {
        this.endMinuteOfDay = endMinuteOfDay;
    }

    public int getIntervalMinute() {
        return intervalMinute;
    }

    public void setIntervalMinute(int intervalMinute) {
        this.intervalMinute = intervalMinute;
    }

    public Integer getStartMinuteOfDay2() {
        return startMinuteOfDay2;
    }

    public void setStartMinute2(Integer startMinuteOfDay2) {
        this.startMinuteOfDay2 = startMinuteOfDay2;
    }

    public Integer getEndMinuteOfDay2() {
        return endMinuteOfDay2;
    }

    public void setEndMinute2(Integer endMinuteOfDay2) {
        this.endMinuteOfDay2 = endMinuteOfDay2;
    }
}
