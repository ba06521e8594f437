// Stand-in for AMap services (com.amap.api.services): one place of the shipped places file (Parcelable, so it travels in an Intent); toString() is its title.
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiItem implements Parcelable {

    private final String title;
    private final String provinceName;
    private final String cityName;
    private final String adName;
    private final String snippet;
    private final String cityCode;
    private final LatLonPoint latLonPoint;

    /**
     * This constructor takes the province, city, district, city code and point directly, unlike
     * AMap's PoiItem, whose public constructor takes an id, a point, a title and a snippet and
     * leaves the rest to setters.
     */
    public PoiItem(String title, String provinceName, String cityName, String adName, String snippet,
            String cityCode, LatLonPoint latLonPoint) {
        this.title = title;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
        this.snippet = snippet;
        this.cityCode = cityCode;
        this.latLonPoint = latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    /** The district. */
    public String getAdName() {
        return adName;
    }

    /** The street address. */
    public String getSnippet() {
        return snippet;
    }

    public String getCityCode() {
        return cityCode;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(provinceName);
        dest.writeString(cityName);
        dest.writeString(adName);
        dest.writeString(snippet);
        dest.writeString(cityCode);
        dest.writeInt(latLonPoint == null ? 0 : 1);
        if (latLonPoint != null) {
            dest.writeDouble(latLonPoint.getLatitude());
            dest.writeDouble(latLonPoint.getLongitude());
        }
    }

    public static final Parcelable.Creator<PoiItem> CREATOR = new Parcelable.Creator<PoiItem>() {
        @Override
        public PoiItem createFromParcel(Parcel in) {
            String title = in.readString();
            String province = in.readString();
            String city = in.readString();
            String adName = in.readString();
            String snippet = in.readString();
            String cityCode = in.readString();
            LatLonPoint point = null;
            if (in.readInt() == 1) {
                double lat = in.readDouble();
                double lon = in.readDouble();
                point = new LatLonPoint(lat, lon);
            }
            return new PoiItem(title, province, city, adName, snippet, cityCode, point);
        }

        @Override
        public PoiItem[] newArray(int size) {
            return new PoiItem[size];
        }
    };
}
