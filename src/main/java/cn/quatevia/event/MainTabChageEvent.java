package cn.quatevia.event;

public class MainTabChageEvent {
    /**
     * Set once by the constructor; outside the package, readable only through getTab.
     */
    int tab;
    public MainTabChageEvent(int tab){
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }
}
