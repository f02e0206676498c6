package cn.symenia.quinticble;

/**
 * 手腕翻转亮屏设置
 */
public class TurnWristInfo {
    private boolean boolOpen;
    private int position;

    public boolean isBoolOpen() {
        return boolOpen;
    }

    public void setBoolOpen(boolean boolOpen) {
        this.boolOpen = boolOpen;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
