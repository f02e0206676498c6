package cn.quatevia.event;

/** A tap on a chart's floating point: 0 the steps point, 1 the love point with its id. */
public class FloatPointClickEvent {
    private final int which;
    private int loveId;

    public FloatPointClickEvent(int which) {
        this.which = which;
    }

    public int getWhich() {
        return which;
    }

    public int getLoveId() {
        return loveId;
    }

    public void setLoveId(int loveId) {
        this.loveId = loveId;
    }
}
