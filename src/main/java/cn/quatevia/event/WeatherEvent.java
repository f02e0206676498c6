package cn.quatevia.event;

public class WeatherEvent {
    public String temperature;
    public String weather;

    /**
     * Both values are stored as given strings, without any parsing.
     */
    public WeatherEvent(String temperature, String weather){
        this.temperature = temperature;
        this.weather = weather;

    }

}
