// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry reached here).
// A location answer: its type says whether it holds a fix.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    /** The location service could not locate the device: no fix. */
    public static final int TypeServerError = 167;

    private int locType;
    private double latitude;
    private double longitude;

    public BDLocation(int locType) {
        this.locType = locType;
    }

    public BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
