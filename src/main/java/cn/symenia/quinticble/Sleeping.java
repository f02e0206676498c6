package cn.symenia.quinticble;

import java.util.Date;

/**
 * 一段睡眠：起止时间和睡眠等级
 */
public class Sleeping {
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
