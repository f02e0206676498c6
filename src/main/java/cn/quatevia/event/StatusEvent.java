package cn.quatevia.event;

public class StatusEvent {
    public int witch;
    public String status_str;
    public String toUrl;
    public double balance;

    /**
     * This constructor leaves balance at 0.0, which cannot be told apart from a real zero balance.
     */
    public StatusEvent(int witch, String status_str, String toUrl) {
        this.witch = witch;
        this.status_str = status_str;
        this.toUrl = toUrl;
    }
    public StatusEvent(int witch, String status_str, String toUrl, double balance) {
        this.witch = witch;
        this.status_str = status_str;
        this.toUrl = toUrl;
        this.balance=balance;
    }
}
