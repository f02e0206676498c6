/*
 * City entry for a selectable list: a name, a chosen flag that starts false, and an int next. Each
 * field has a plain getter and setter.
 */
package cn.quatevia.object;

public class Citys {
    private String cityname;
    private boolean isChoose = false;
    private int next;

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }

    public int getNext() {
        return next;
    }

    public void setNext(int next) {
        this.next = next;
    }
}
