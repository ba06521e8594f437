// Stand-in for AMap location (com.amap.api.location): one location result (error code 0 = ok) with the city of the nearest shipped place.
package com.amap.api.location;

public class AMapLocation {

    private final int errorCode;
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String cityCode;

    AMapLocation(int errorCode, double latitude, double longitude, String city, String cityCode) {
        this.errorCode = errorCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.cityCode = cityCode;
    }

    /** 0 when the position is known, non-zero otherwise. */
    public int getErrorCode() {
        return errorCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** e.g. "杭州市"; "" when unknown. */
    public String getCity() {
        return city;
    }

    /** e.g. "0571"; "" when unknown. */
    public String getCityCode() {
        return cityCode;
    }
}
