// Stand-in for AMap location (com.amap.api.location): reports the device position from the JVM property andthecow.location ("lat,lon"), with the city of the nearest shipped place; one result, later, on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PoiItem;

public class AMapLocationClient {

    /** The error code when no position is set (andthecow.location unset or not "lat,lon"). */
    static final int ERROR_NO_POSITION = 12;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean destroyed;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        final AMapLocation location = locate();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AMapLocationListener l = listener;
                if (!destroyed && l != null) {
                    l.onLocationChanged(location);
                }
            }
        });
    }

    /** Stops for good: a result not yet delivered is dropped. */
    public void onDestroy() {
        destroyed = true;
        listener = null;
    }

    private static AMapLocation locate() {
        String setting = System.getProperty("andthecow.location");
        LatLonPoint point = parse(setting);
        if (point == null) {
            return new AMapLocation(ERROR_NO_POSITION, 0, 0, "", "");
        }
        PoiItem nearest = PlaceTable.nearest(point);
        String city = nearest == null ? "" : nearest.getCityName();
        String cityCode = nearest == null ? "" : nearest.getCityCode();
        return new AMapLocation(0, point.getLatitude(), point.getLongitude(), city, cityCode);
    }

    private static LatLonPoint parse(String setting) {
        if (setting == null) {
            return null;
        }
        String[] parts = setting.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new LatLonPoint(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
