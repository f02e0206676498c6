package cn.symenia.quinticble;

/**
 * 重力传感器三轴读数
 */
public class GSensor {
    private int xAxis;
    private int yAxis;
    private int zAxis;

    public int getXAxis() {
        return xAxis;
    }

    public void setXAxis(int xAxis) {
        this.xAxis = xAxis;
    }

    public int getYAxis() {
        return yAxis;
    }

    public void setYAxis(int yAxis) {
        this.yAxis = yAxis;
    }

    public int getZAxis() {
        return zAxis;
    }

    public void setZAxis(int zAxis) {
        this.zAxis = zAxis;
    }
}
