package cn.quatevia.event;

/**
 * Mutable event whose fields can be changed after posting through the setters.
 */
public class NewPositionEvent {
    private int activityType;//运动类型id
    private  float distance;//运动距离
    private int lovedCnt;
    private int stepCnt;//步数
    private String time;//时间
    private float loveY;
    private boolean show;
    private float stepY;
    private float totalHeight;//界面总高度
    private int fatCnt;

    public int getFatCnt() {
        return fatCnt;
    }

    public void setFatCnt(int fatCnt) {
        this.fatCnt = fatCnt;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getLovedCnt() {
        return lovedCnt;
    }

    public void setLovedCnt(int lovedCnt) {
        this.lovedCnt = lovedCnt;
    }

    public int getStepCnt() {
        return stepCnt;
    }

    public void setStepCnt(int stepCnt) {
        this.stepCnt = stepCnt;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Sets only show, stepY, loveY and totalHeight. activityType, distance, lovedCnt, stepCnt and
     * fatCnt stay 0, and time stays null, until their setters are called.
     */
    public NewPositionEvent(boolean show, float stepY, float loveY, float totalHeight){
        this.loveY = loveY;
        this.show = show;
        this.stepY = stepY;
        this.totalHeight = totalHeight;
    }
    public float getLoveY() {
        return loveY;
    }

    public void setLoveY(float loveY) {
        this.loveY = loveY;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public float getStepY() {
        return stepY;
    }

    public void setStepY(float stepY) {
        this.stepY = stepY;
    }

    public float getTotalHeight() {
        return totalHeight;
    }

    public void setTotalHeight(float totalHeight) {
        this.totalHeight = totalHeight;
    }
}
