package cn.quatevia.component;

/**
 * A point of a chart curve, in view pixels.
 */
public class SSPoint {
    public float x;
    public float y;

    public SSPoint() {
    }

    public SSPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
