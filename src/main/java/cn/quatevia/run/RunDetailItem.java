package cn.quatevia.run;

/**
 * One row of the day timeline: consecutive slots of one activity type merged together.
 */
public class RunDetailItem {
    private int activityType;
    private String startTime;
    /** minutes */
    private int lastPeriod;
    private int distance;

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getLastPeriod() {
        return lastPeriod;
    }

    public void setLastPeriod(int lastPeriod) {
        this.lastPeriod = lastPeriod;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
