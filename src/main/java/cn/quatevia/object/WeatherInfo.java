package cn.quatevia.object;

import java.io.Serializable;

/**
 * Serializable weather snapshot with every value, including temperatures and humidity, as a
 * string. Status comes in retCode and retMsg rather than the returnCode and returnMsg used by the
 * other replies.
 */
public class WeatherInfo implements Serializable {
    private static final long serialVersionUID = -7849379845262584262L;
    public String    city;
    public String    weather;
    public String    temp;
    public String    wind_strength;
    public String    wind_direction;
    public String    wind;
    public String    temperature;
    public String    date_y;
    public String    week;
    public String    humidity;
    public String    retCode;
    public String    retMsg;
}
