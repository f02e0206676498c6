package cn.symenia.quinticble;

/**
 * 开启提醒的事件编号（1来电，2短信）和提醒延时
 */
public class EventNotice {
    private int[] eventArray;
    private int delayTime;

    public int[] getEventArray() {
        return eventArray;
    }

    public void setEventArray(int[] eventArray) {
        this.eventArray = eventArray;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }
}
