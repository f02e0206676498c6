package cn.quatevia.mine;

/**
 * One entry of the smart-alert grid: its label, icon and the id that the click dispatches on.
 */
public class SmartInfo {
    public String name;
    public int resId;
    public int id;

    public SmartInfo(String name, int resId, int id) {
        this.name = name;
        this.resId = resId;
        this.id = id;
    }

    public String getName() {
        return name;
    }
}
