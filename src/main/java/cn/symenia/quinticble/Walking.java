package cn.symenia.quinticble;

import java.util.Date;

/**
 * 某日的计步数据：steps为每interval分钟一格的步数（半小时一格，共48格）
 */
public class Walking {
    private Date day;
    private int interval;
    private Integer[] steps;

    public Date getDay() {
        return day;
    }

    public void setDay(Date day) {
        this.day = day;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public Integer[] getSteps() {
        return steps;
    }

    public void setSteps(Integer[] steps) {
        this.steps = steps;
    }

    /**
     * 没有数据或每格步数都是0
     */
    public boolean isEmpty() {
        if (steps == null) {
            return true;
        }
        for (Integer step : steps) {
            if (step != null && step > 0) {
                return false;
            }
        }
        return true;
    }
}
