package cn.quatevia.event;

/** The time of day, for the main page to blend its background to. */
public class MainPageChangeBgEvent {
    private final int hour;
    private final int minute;

    public MainPageChangeBgEvent(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
