package cn.quatevia.event;

public class SportEvent {
    public int witch;
    /**
     * The two witch codes declared here; the constructor accepts any int.
     */
    public static final int WX_SPORT = 0X2001;
    public static final int QQ_HEALTH = 0X2002;
    public String qrticket;
    public String deviceId;
    public String deviceType;



    public SportEvent(int witch, String qrticket, String deviceId, String deviceType) {
        this.witch = witch;
        this.qrticket = qrticket;
        this.deviceId = deviceId;
        this.deviceType=deviceType;
    }
}
