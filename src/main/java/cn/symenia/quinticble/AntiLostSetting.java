package cn.symenia.quinticble;

/**
 * 防丢器设置：开关和距离（1近 2中 3远）
 */
public class AntiLostSetting {
    private boolean enabled;
    private int distance;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
