/*
 * Longitude and latitude pair whose boxed Double fields start at 0.0 rather than null.
 */
package cn.quatevia.object;

public class LocationInfo {
    public Double longitude=0.0;//经度
    public Double latitude=0.0;//纬度
}
